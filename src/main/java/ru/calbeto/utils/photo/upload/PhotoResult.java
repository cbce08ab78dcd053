package ru.calbeto.utils.photo.upload;

/**
 * A sent photo, known by the id of the request that took it.
 */
public class PhotoResult {

    final long requestId;

    public PhotoResult(long requestId) {
        this.requestId = requestId;
    }

    public long getRequestId() {
        return requestId;
    }
}
