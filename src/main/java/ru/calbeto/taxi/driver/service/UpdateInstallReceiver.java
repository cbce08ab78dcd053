/*
 * Broadcast receiver that, once a download broadcast arrives, checks that the downloaded package
 * file exists and opens the system installer on it through a FileProvider content URI. It reads
 * the download id and file path from the service, reports problems through showError, and notifies
 * the service before and after starting the installer.
 */
package ru.calbeto.taxi.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.Logger;

class UpdateInstallReceiver extends BroadcastReceiver {
    final TaxiService service;

    UpdateInstallReceiver(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A zero download id means no download is being tracked, so the broadcast is ignored.
            if (service.downloadId == 0L) {
                return;
            }

            File updateFile = new File(service.updateFilePath);
            if (!updateFile.exists()) {
                service.showError("Файл с обновлением не загружен");
                return;
            }

            if (AppConfig.isDebug()) {
                Logger.info("Запускаем обновление: " + service.updateFilePath);
            }

            Intent installIntent = new Intent("android.intent.action.VIEW");
            // The authority must match the FileProvider declared for this package, otherwise
            // getUriForFile throws and the catch reports it.
            installIntent.setDataAndType(FileProvider.getUriForFile(service, service.getPackageName() + ".files", new File(service.updateFilePath)), "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a service context; the read grant lets
            // the installer open the content URI.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            service.handleMessage(new BusMessage(39));
            service.startActivity(installIntent);
            service.onUpdateInstalled();
        } catch (Exception e) {
            service.showError("Не удалось запустить обвновление: " + e.getMessage());
        }

    }
}
