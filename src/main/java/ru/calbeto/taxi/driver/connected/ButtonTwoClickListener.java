package ru.calbeto.taxi.driver.connected;

import android.view.View;

/**
 * Runs the panel command shown on button 1 (0 is the first button).
 */
class ButtonTwoClickListener implements View.OnClickListener {
    final CommandListScreen owner;

    ButtonTwoClickListener(CommandListScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.runCommand(1);
    }
}
