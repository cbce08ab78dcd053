package ru.calbeto.taxi.driver.connected;

import android.view.View;

/**
 * Runs the panel command shown on button 3 (0 is the first button).
 */
class ButtonFourClickListener implements View.OnClickListener {
    final CommandListScreen owner;

    ButtonFourClickListener(CommandListScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.runCommand(3);
    }
}
