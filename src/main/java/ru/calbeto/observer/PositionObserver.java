/*
 * Carries a labelled entry with a code, comment and level, passing 51 to the BusMessage
 * constructor. It can also hold parent and fallback ObserverFilter links and a tag, which the
 * short constructor leaves null.
 */
package ru.calbeto.observer;

public class PositionObserver extends BusMessage {
    public String label;
    public int code;
    public String comment;
    public int level;
    public ObserverFilter parent;
    public String tag;
    public ObserverFilter fallback;

    public PositionObserver(String label, int code, String comment, int level, ObserverFilter parent, String tag, ObserverFilter fallback) {
        super(51);
        this.label = label;
        this.code = code;
        this.comment = comment;
        this.level = level;
        this.parent = parent;
        this.tag = tag;
        this.fallback = fallback;
    }

    public PositionObserver(String label, int code, String comment, int level) {
        this(label, code, comment, level, null, null, null);
    }
}
