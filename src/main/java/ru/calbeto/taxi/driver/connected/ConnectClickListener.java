/*
 * A tap on the connect view only calls the login fragment's saveLogin; no field is checked here.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
    final LoginFragment owner;

    ConnectClickListener(LoginFragment ownerFragment) {
        this.owner = ownerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.saveLogin();
    }
}
