package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * Captions of the two commands of an input dialog: 7 cancel, 50 OK.
 */
public class ResourceMap extends Hashtable {

    public ResourceMap(Context context) {
        put(Integer.valueOf(7), context.getString(R.string.command_cancel));
        put(Integer.valueOf(50), context.getString(R.string.command_ok));
    }
}
