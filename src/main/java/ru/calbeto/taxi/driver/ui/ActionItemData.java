package ru.calbeto.taxi.driver.ui;

/**
 * List entry the driver can tick: label, the target it opens, and whether it starts ticked.
 */
public class ActionItemData extends OrderData {
    final String label;
    final String actionId;
    final boolean checked;

    public ActionItemData(String label, String actionId, boolean checked) {
        super(label, label, 0, 0, 0, "", 0);
        this.label = label;
        this.actionId = actionId;
        this.checked = checked;
    }

    @Override
    public ListItem toListItem() {
        return new CheckableEntry(label, label, actionId, checked);
    }
}
