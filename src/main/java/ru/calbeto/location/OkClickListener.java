/*
 * Sends the user to the app store entry for the Maps app when the dialog button is pressed.
 */
package ru.calbeto.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of Google Maps.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    final Context context;

    OkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
        // The flag is needed because the stored context may not be an Activity, and starting an
        // activity from another context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
