package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;

/**
 * A screen the service shows: an id unique in the process, a title, the view type that picks its
 * fragment, and the command entries it offers.
 */
public abstract class Screen {
    private static long lastId = 0;

    long id;
    protected String title;
    public int viewType;
    public boolean cancelable = true;
    public boolean persistent;
    public int radius;

    boolean finished;
    boolean destroyed;
    Vector hiddenButtons = new Vector();

    String selectedKey;
    int selectedCommand;

    public Screen(String title, int viewType) {
        synchronized (Screen.class) {
            id = ++lastId;
        }
        this.title = title;
        this.viewType = viewType;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Tells the shown fragments (bus 22) to redraw.
     */
    public void refresh() {
        MessageBus.post(new BusMessage(22, this));
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Marks the screen finished and closes the activity that shows it (bus 16 with the id), once:
     * that activity answers 16 with removeDialog, which closes the screen again.
     */
    public void close() {
        if (finished) {
            return;
        }
        finished = true;
        MessageBus.post(new BusMessage(16, Long.valueOf(id)));
    }

    public void dispose() {
        destroyed = true;
        close();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isValid(Context context) {
        return true;
    }

    public String getErrorMessage(Context context) {
        return null;
    }

    public Vector buildItems(Context context) {
        return new Vector();
    }

    /**
     * The built command entries without the hidden ones.
     */
    public Vector getEntries(Context context) {
        Vector entries = buildItems(context);
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (hiddenButtons.contains(Integer.valueOf(((MenuEntry) entries.elementAt(i)).id))) {
                entries.removeElementAt(i);
            }
        }
        return entries;
    }

    public void hideButton(int id) {
        if (!hiddenButtons.contains(Integer.valueOf(id))) {
            hiddenButtons.add(Integer.valueOf(id));
        }
    }

    /**
     * The item key and command the driver chose; set by the window that shows the screen before
     * it tells the screen's listener.
     */
    public void setSelection(String key, int command) {
        selectedKey = key;
        selectedCommand = command;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public int getSelectedCommand() {
        return selectedCommand;
    }
}
