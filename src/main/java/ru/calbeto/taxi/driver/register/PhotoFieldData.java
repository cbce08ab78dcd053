/*
 * Extends the step position of RegisterField with what a photo step screen needs to show and
 * check, plus the picture the driver took. Every value except photo is final and comes from the
 * constructor, which passes the first five straight to RegisterField.
 */
package ru.calbeto.taxi.driver.register;

import android.graphics.Bitmap;

/**
 * A photo step: its texts, whether the gallery may be used (required), the size limits of the
 * picture, and the photo taken.
 */
public class PhotoFieldData extends RegisterField {
    private final String cancelText;
    private final String readyText;
    private final String title;
    private final String hint;
    private final boolean required;
    private final int minLength;
    private final int maxLength;
    private final int code;
    /**
     * The only mutable field: null until setPhoto is called, and setPhoto may put null back, so
     * callers of getPhoto must handle null.
     */
    private Bitmap photo;

    public PhotoFieldData(String registrationId, String login, String password, int prevStep, int nextStep,
                          String cancelText, String readyText, String title, String hint, boolean required,
                          int minLength, int maxLength, int code) {
        super(registrationId, login, password, prevStep, nextStep);
        this.cancelText = cancelText;
        this.readyText = readyText;
        this.title = title;
        this.hint = hint;
        this.required = required;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.code = code;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getReadyText() {
        return readyText;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public boolean isRequired() {
        return required;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getCode() {
        return code;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
