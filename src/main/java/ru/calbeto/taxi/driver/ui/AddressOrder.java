package ru.calbeto.taxi.driver.ui;

/**
 * Placeholder row for a part (offset) of a server table (groupId); the rows of the table replace
 * it once they arrive.
 */
public class AddressOrder extends ListItem {
    int groupId;
    int offset;

    public AddressOrder(int groupId, int offset) {
        super();
        this.groupId = groupId;
        this.offset = offset;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getOffset() {
        return offset;
    }
}
