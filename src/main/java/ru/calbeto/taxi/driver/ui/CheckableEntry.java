package ru.calbeto.taxi.driver.ui;

/**
 * Row the driver can tick; the keys of the ticked rows are sent with a command.
 */
public class CheckableEntry extends ListItem {
    public boolean checked;

    public CheckableEntry(String key, String title, String actionTarget, boolean checked) {
        super(key, title);
        this.actionTarget = actionTarget;
        this.checked = checked;
    }
}
