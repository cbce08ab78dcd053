/*
 * Fetches the network position through YandexLocatorTask, either once on demand or repeatedly on a
 * loop thread. start creates that thread only if none is running. stop interrupts the thread and
 * clears the field. The loop ends when the field no longer refers to it or when its sleep is
 * interrupted.
 */
package ru.calbeto.utils.geo.location;

import android.app.Activity;

import ru.calbeto.location.geocoder.YandexLocatorTask;

/**
 * Asks the Yandex locator for the network position every UPDATE_INTERVAL_MS on its own thread
 * while started; each answer goes to the listener.
 */
public class LocationTracker implements Runnable {
    static final long UPDATE_INTERVAL_MS = 30000;

    final Activity activity;
    final LocationResultListener listener;
    final String uuid;
    final String apiKey;
    /**
     * The current loop thread, or null when stopped; run compares it with itself to know it is
     * still wanted.
     */
    Thread thread;

    public LocationTracker(Activity activity, LocationResultListener listener, String uuid, String apiKey) {
        this.activity = activity;
        this.listener = listener;
        this.uuid = uuid;
        this.apiKey = apiKey;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "LocationTracker");
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * One request now, off the caller's thread.
     */
    public void update() {
        new Thread(newTask()).start();
    }

    YandexLocatorTask newTask() {
        YandexLocatorTask task = new YandexLocatorTask(activity, listener, uuid, apiKey);
        // prepare runs on whichever thread calls newTask: the caller's thread in update, the loop
        // thread in run.
        task.prepare();
        return task;
    }

    @Override
    public void run() {
        Thread current = Thread.currentThread();
        while (thread == current) {
            newTask().run();
            try {
                Thread.sleep(UPDATE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
