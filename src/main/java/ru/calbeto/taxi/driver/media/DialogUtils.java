package ru.calbeto.taxi.driver.media;

import android.app.Dialog;
import android.content.Context;

public final class DialogUtils {
    /**
     * Applied to a shown dialog: whether a touch outside it closes it.
     */
    public static void applyDialogStyle(Context context, Dialog dialog, boolean closeOnOutsideTouch) {
        dialog.setCanceledOnTouchOutside(closeOnOutsideTouch);
    }
}
