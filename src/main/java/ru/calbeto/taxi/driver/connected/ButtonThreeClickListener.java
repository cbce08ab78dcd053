package ru.calbeto.taxi.driver.connected;

import android.view.View;

/**
 * Runs the panel command shown on button 2 (0 is the first button).
 */
class ButtonThreeClickListener implements View.OnClickListener {
    final CommandListScreen owner;

    ButtonThreeClickListener(CommandListScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.runCommand(2);
    }
}
