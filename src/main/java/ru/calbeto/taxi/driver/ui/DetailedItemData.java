package ru.calbeto.taxi.driver.ui;

/**
 * List entry that shows one row of a server table: table id, row code, flag, number and the
 * alias the server updates it by.
 */
public class DetailedItemData extends OrderData {
    final int groupId;
    final String code;
    final byte flag;
    final int number;
    final String alias;

    public DetailedItemData(int groupId, String code, byte flag, int number, String alias) {
        super(code, "", 0, 0, 0, "", 0);
        this.groupId = groupId;
        this.code = code;
        this.flag = flag;
        this.number = number;
        this.alias = alias;
    }

    @Override
    public ListItem toListItem() {
        return new ActionItem(groupId, code, number, alias);
    }
}
