package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * Command ids of a message panel: the one that closes it (7).
 */
public class DefaultIdList extends Vector {

    public DefaultIdList() {
        addElement(Integer.valueOf(7));
    }
}
