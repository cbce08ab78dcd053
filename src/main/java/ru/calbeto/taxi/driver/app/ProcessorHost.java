package ru.calbeto.taxi.driver.app;

import ru.calbeto.mms.ConnectionListener;
import ru.calbeto.packet.Packet;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.Screen;

/**
 * Host that shows and removes the photo inspection dialogs and sends packets.
 */
public interface ProcessorHost {

    /**
     * Dismiss a dialog/screen from the host.
     * @param screen The screen to dismiss
     */
    void removeDialog(Screen screen);

    /**
     * Show a dialog to the user.
     * @param dialog The dialog to show
     */
    void showDialog(CustomizableContentPanel dialog);

    /**
     * Send a request with title and text.
     * @param title The request title
     * @param text The request text
     * @param category The request category
     */
    void sendRequest(String title, String text, int category);

    /**
     * Register a connection listener.
     * @param listener The listener to register
     */
    void registerListener(ConnectionListener listener);

    /**
     * Send a message packet to the host.
     * @param packet The packet to send
     */
    void sendMessage(Packet packet);
}
