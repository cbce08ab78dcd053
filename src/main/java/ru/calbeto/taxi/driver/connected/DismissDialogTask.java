/*
 * A Runnable that showWaitingDialog posts; it dismisses the dialog captured when it was built, if
 * that dialog is still showing and the fragment is not detached.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Dialog;

import ru.calbeto.taxi.driver.media.Logger;

// Закрывает диалог ожидания по истечении таймаута
class DismissDialogTask implements Runnable {
        final ConnectedFragment widget;
        final Dialog dialog;

        DismissDialogTask(ConnectedFragment waitingWidget) {
            widget = waitingWidget;
            dialog = waitingWidget.waitingDialog;
        }

        @Override
        public void run() {
            try {
                if (dialog != null && dialog.isShowing() && !widget.isDetached()) {
                    dialog.dismiss();
                    // The field is cleared only if it still holds this dialog, so a newer dialog
                    // is not lost.
                    if (widget.waitingDialog == dialog)
                        widget.waitingDialog = null;
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
