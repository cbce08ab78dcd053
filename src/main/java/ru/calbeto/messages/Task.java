package ru.calbeto.messages;

/**
 * Unit of work run by EventBus on the main thread, once after its interval or, when posted as
 * repeating, every interval until cancelled.
 */
public abstract class Task implements Runnable {
    final int interval;
    volatile boolean cancelled;
    boolean repeat;

    public Task(int interval) {
        this.interval = interval;
    }

    protected abstract void execute();

    public void cancel() {
        cancelled = true;
        EventBus.getInstance().handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            execute();
        } finally {
            if (repeat && !cancelled) {
                EventBus.getInstance().handler.postDelayed(this, EventBus.period(interval));
            }
        }
    }
}
