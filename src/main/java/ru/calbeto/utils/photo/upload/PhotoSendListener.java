package ru.calbeto.utils.photo.upload;

/**
 * Outcome of sending a photo.
 */
public interface PhotoSendListener {

    void onPhotoSent(PhotoResult result);

    void onPhotoSendFailed(PhotoResult result, String message);
}
