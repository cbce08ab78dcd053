package ru.calbeto.messages;

/**
 * What a module may ask of the screen it works for (implemented by ActivityBase).
 */
public interface AppContext {
    void showMessageDialog(String message);

    void showAutoClosingMessage(String title, String message, int timeout);

    void showInfoDialog(String message);

    void showErrorDialog(String message);

    void showToast(String message);

    void showMessageOnUi(String message);

    boolean isOptionsEnabled();

    void open(String target);

    void log(String text);
}
