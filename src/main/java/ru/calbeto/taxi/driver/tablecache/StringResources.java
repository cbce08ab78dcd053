/*
 * Looks up numbered app resources by building their name at run time, e.g. id 12 gives "s12" or
 * "i12".
 */
package ru.calbeto.taxi.driver.tablecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Нумерованные строки и изображения приложения (ресурсы "s<номер>" и "i<номер>").
 */
public final class StringResources {

    public static String get(Context context, short id) {
        int resId = context.getResources().getIdentifier("s" + id, "string", context.getPackageName());
        // getIdentifier returns 0 for a missing name, which yields an empty string here and null
        // from getBitmap.
        return resId == 0 ? "" : context.getString(resId);
    }

    public static Bitmap getBitmap(Context context, short id, ImageCallback callback) {
        int resId = context.getResources().getIdentifier("i" + id, "drawable", context.getPackageName());
        return resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
