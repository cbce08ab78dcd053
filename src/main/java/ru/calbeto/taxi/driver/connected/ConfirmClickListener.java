package ru.calbeto.taxi.driver.connected;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final LoginFragment owner;

    ConfirmClickListener(LoginFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onClick(View v) {
        owner.sendServers();
    }
}
