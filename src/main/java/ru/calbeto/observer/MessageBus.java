package ru.calbeto.observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

/**
 * Application bus: hands each BusMessage to every registered Handler as the obj of an
 * android.os.Message.
 */
public class MessageBus {
    static final Vector<Handler> handlers = new Vector<Handler>();

    public static void register(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.addElement(handler);
        }
    }

    public static void unregister(Handler handler) {
        handlers.removeElement(handler);
    }

    /**
     * Delivers at once to the handlers of the calling thread, queues it for the others.
     */
    public static void send(BusMessage message) {
        Object[] targets = handlers.toArray();
        for (Object o : targets) {
            Handler handler = (Handler) o;
            if (handler.getLooper() == Looper.myLooper()) {
                handler.dispatchMessage(handler.obtainMessage(0, message));
            } else {
                handler.sendMessage(handler.obtainMessage(0, message));
            }
        }
    }

    /**
     * Queues the message for every handler.
     */
    public static void post(BusMessage message) {
        Object[] targets = handlers.toArray();
        for (Object o : targets) {
            Handler handler = (Handler) o;
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    }

    /**
     * Asks every screen to refresh its view (code 22).
     */
    public static void refresh() {
        post(new BusMessage(22));
    }
}
