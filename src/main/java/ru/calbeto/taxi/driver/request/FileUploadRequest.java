/*
 * Posts the raw contents of a file as the request body, typed FILE_TYPE, to the URL given at
 * construction. Only the path is kept, and the file is opened when transform runs.
 */
package ru.calbeto.taxi.driver.request;

import java.io.File;

import okhttp3.Request;
import okhttp3.RequestBody;

import ru.calbeto.utils.network.http.BaseRequest;
import ru.calbeto.utils.network.http.HttpRequester;
import ru.calbeto.utils.network.http.RequestListener;
import ru.calbeto.utils.network.http.RequestTransform;

public class FileUploadRequest extends BaseRequest implements RequestTransform {
    private final String filePath;

    public FileUploadRequest(long id, String url, RequestListener listener, File file) {
        this(id, url, listener, file.getAbsolutePath());
    }

    public FileUploadRequest(long id, String url, RequestListener listener, String filePath) {
        super(id, url, listener);
        this.filePath = filePath;

        // Marks the request as a file upload on the base request.
        setFileUpload(true);
    }

    @Override
    public Request.Builder transform(Request.Builder builder) {
        // The file is read from its path at send time, so it must still exist then, not only when
        // the request is created.
        RequestBody body = RequestBody.create(HttpRequester.FILE_TYPE, new File(this.filePath));
        return builder.url(getUrl()).post(body);
    }
}
