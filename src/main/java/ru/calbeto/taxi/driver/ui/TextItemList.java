package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * Items of a panel that shows one line of text.
 */
public class TextItemList extends Vector {

    public TextItemList(String text) {
        addElement(new ListItem("", text));
    }
}
