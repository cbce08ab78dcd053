/*
 * A tap on the register view only calls the login fragment's sendServers; nothing else happens
 * here.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final LoginFragment owner;

    RegisterClickListener(LoginFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onClick(View v) {
        owner.sendServers();
    }
}
