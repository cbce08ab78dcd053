/*
 * Runs the alert panel's right action with a null view. Any exception it throws is logged with a
 * menu error message instead of reaching the click dispatcher.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

 class SecondButtonClickListener implements View.OnClickListener {

    final AlertFragment fragment;

    SecondButtonClickListener(AlertFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        try {

            fragment.order.rightListener.onClick(null);
        } catch (Exception e) {
            ErrorLogger.log("Ошибка в меню (>)", e);
        }

    }
}
