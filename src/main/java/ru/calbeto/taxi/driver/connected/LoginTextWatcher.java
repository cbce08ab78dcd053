package ru.calbeto.taxi.driver.connected;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the login form buttons after every edit of a field.
 */
class LoginTextWatcher implements TextWatcher {
    final LoginFragment owner;

    LoginTextWatcher(LoginFragment owner) {
        this.owner = owner;
    }

    /**
     * Only the finished text matters, so the before and during callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change to the text, so each typed or deleted character re-checks the
        // buttons.
        owner.updateConnectButton();
    }
}
