package ru.calbeto.taxi.driver.connected;

import android.view.View;

class OpenDialogClickListener implements View.OnClickListener {
    final LoginFragment owner;

    OpenDialogClickListener(LoginFragment ownerFragment) {
        this.owner = ownerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.saveLogin();
    }
}
