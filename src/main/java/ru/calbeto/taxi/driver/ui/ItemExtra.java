package ru.calbeto.taxi.driver.ui;

import android.view.View;

/**
 * Extra data the server attaches to a list row by key; it draws its own row.
 */
public interface ItemExtra {
    String getKey();

    byte getType();

    void setValue(Object value);

    int getViewType();

    int getLayoutId();

    void bindView(View view);
}
