package ru.calbeto.taxi.driver.ui;

/**
 * List entry that stands for a part of a server table (table id, offset).
 */
public class SimpleItemData extends OrderData {
    final int groupId;
    final int offset;

    public SimpleItemData(int groupId, int offset) {
        super("", "", 0, 0, 0, "", 0);
        this.groupId = groupId;
        this.offset = offset;
    }

    @Override
    public ListItem toListItem() {
        return new AddressOrder(groupId, offset);
    }
}
