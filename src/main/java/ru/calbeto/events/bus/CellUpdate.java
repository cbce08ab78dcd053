package ru.calbeto.events.bus;

import java.util.Vector;

/**
 * Payload of bus message 40: new values of the area grid cells.
 */
public class CellUpdate {
    public Vector cellValues;
    public boolean compact;
    public boolean blank;

    public CellUpdate(Vector cellValues, boolean compact, boolean blank) {
        this.cellValues = cellValues;
        this.compact = compact;
        this.blank = blank;
    }
}
