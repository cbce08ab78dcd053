package ru.calbeto.messages;

/**
 * Periodic listener run by EventBus: onTimer every getIntervalMs() ms until isFinished().
 */
public interface DataChangeListener {
    void onTimer();

    boolean isFinished();

    int getIntervalMs();
}
