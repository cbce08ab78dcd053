package ru.calbeto.taxi.driver.connected;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.network.http.BaseRequest;

/**
 * Runs on the UI thread after a download finishes. It replaces the photo file named by photoFileName
 * and shows the new image.
 */
class PhotoLoadRunnable implements Runnable
{

    final BaseRequest result;

    PhotoLoadRunnable(DriverInfoFragment host, BaseRequest result)
    {
        this.host = host;
        this.result = result;
    }

    final DriverInfoFragment host;

    @Override
    public void run()
    {
        try
        {
            host.suspendBusy();
            final String localPhotoFileName = ServerConfig.getInstance().photoFileName;

            // Without a configured file name, the downloaded data is discarded.
            if(!TextFormat.isEmptyString(localPhotoFileName))
            {
                File localPhotoFile = host.getActivity().getFileStreamPath(localPhotoFileName);

                byte[] data = result.getResponseData();
                // An undecodable body decodes to null and leaves the file as it was. Any exception
                // is only logged, so the user sees no error.
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if(bmp != null)
                {
                    if(localPhotoFile.exists())
                        localPhotoFile.delete();
                    ImageUtils.saveBitmap(bmp, localPhotoFile.getAbsolutePath(), false);
                }
                host.showPhoto(bmp);
            }
        }
        catch(Exception ex)
        {
            Logger.log(ex);
        }
    }
}
