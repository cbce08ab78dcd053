/*
 * Runs the alert panel's left action with a null view. Any exception it throws is logged with a
 * menu error message instead of reaching the click dispatcher.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

 class FirstButtonClickListener implements View.OnClickListener {

    final AlertFragment fragment;

    FirstButtonClickListener(AlertFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        try {

            fragment.order.leftListener.onClick(null);
        } catch (Exception e) {
            ErrorLogger.log("Ошибка в меню (<)", e);
        }
    }
}
