package ru.calbeto.mms;

/**
 * Told when the connection to the server goes up or down, while it reports itself active.
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean connected);

    boolean isListenerActive();
}
