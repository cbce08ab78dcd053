package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.tablecache.StringResources;

/**
 * Label overrides of a ModeSwitchItem that start with the caption of its normal mode.
 */
public class LabelCache extends Hashtable {
    final ModeSwitchItem owner;

    public LabelCache(ModeSwitchItem owner, Integer mode, Context context) {
        this.owner = owner;
        put(mode, StringResources.get(context, (short) 151));
    }
}
