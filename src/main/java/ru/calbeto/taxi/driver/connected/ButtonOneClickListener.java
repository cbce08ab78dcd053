package ru.calbeto.taxi.driver.connected;

import android.view.View;

/**
 * Runs the panel command shown on button 0 (0 is the first button).
 */
class ButtonOneClickListener implements View.OnClickListener {
    final CommandListScreen owner;

    ButtonOneClickListener(CommandListScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.runCommand(0);
    }
}
