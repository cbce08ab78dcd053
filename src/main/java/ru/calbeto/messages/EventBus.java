package ru.calbeto.messages;

import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

import ru.calbeto.taxi.driver.media.ErrorLogger;

/**
 * Timer of the application: runs Tasks and DataChangeListeners on the main thread.
 */
public class EventBus {
    static final int DEFAULT_PERIOD = 1000;
    static EventBus instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    final Hashtable<DataChangeListener, Runnable> listeners = new Hashtable<DataChangeListener, Runnable>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    static int period(int interval) {
        return interval > 0 ? interval : DEFAULT_PERIOD;
    }

    /**
     * Runs the task once, after its interval.
     */
    public void post(Task task) {
        post(task, false);
    }

    /**
     * Runs the task after its interval and, if repeat is set, again every interval (every second
     * for an interval of 0) until it is cancelled.
     */
    public void post(Task task, boolean repeat) {
        task.repeat = repeat;
        task.cancelled = false;
        handler.removeCallbacks(task);
        handler.postDelayed(task, repeat ? period(task.interval) : Math.max(task.interval, 0));
    }

    public void register(DataChangeListener listener) {
        register(listener, false);
    }

    /**
     * Calls listener.onTimer every getIntervalMs() ms (at once first if immediate) until it
     * reports isFinished() or is unregistered.
     */
    public void register(final DataChangeListener listener, boolean immediate) {
        unregister(listener);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (listeners.get(listener) != this) {
                    return;
                }
                if (listener.isFinished()) {
                    listeners.remove(listener);
                    return;
                }
                try {
                    listener.onTimer();
                } catch (Exception e) {
                    ErrorLogger.log("EventBus: " + listener, e);
                }
                if (listeners.get(listener) == this) {
                    handler.postDelayed(this, period(listener.getIntervalMs()));
                }
            }
        };
        listeners.put(listener, tick);
        handler.postDelayed(tick, immediate ? 0 : period(listener.getIntervalMs()));
    }

    public void unregister(DataChangeListener listener) {
        Runnable tick = listener == null ? null : listeners.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }
}
