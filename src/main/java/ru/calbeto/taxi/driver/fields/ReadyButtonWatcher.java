package ru.calbeto.taxi.driver.fields;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the ready button only while the field holds some text.
 */
class ReadyButtonWatcher implements TextWatcher {
  final ValueInputFragment owner;

  ReadyButtonWatcher(ValueInputFragment owner) {
    this.owner = owner;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // If readyButton is unset, edits are ignored. Any character, a space included, enables the
    // button: a length of 1 enables it, and deleting that character disables it.
    if (owner.readyButton != null) {
      owner.readyButton.setEnabled(s.length() > 0);
    }
  }
}
