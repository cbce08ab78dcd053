/*
 * Sends a bitmap as JPEG at quality 100, Base64-encoded under the photo key, using the sr_photo
 * method. With a null photo only the base fields are sent.
 */
package ru.calbeto.taxi.driver.request;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.network.http.RequestListener;

public class PhotoRequest extends ApiRequest {
    Bitmap photo;

    public PhotoRequest(long id, String uid, int process, int step, int action, Bitmap photo, RequestListener listener) {
        super(id, uid, process, step, action, listener);

        this.photo = photo;
    }

    @Override
    protected void appendParams(StringBuilder builder) {
        if(photo != null){
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The compressed bytes are collected in memory before encoding, so the full image is
            // held twice.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            builder.append("photo=");
            // Base64.DEFAULT breaks the encoded text into lines, and the result goes through
            // escapeLines before being added as the photo entry.
            builder.append(TextFormat.escapeLines(Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)));
            builder.append("\n");
        }
    }

    @Override
    protected String getMethodName() {
        return "sr_photo";
    }
}
