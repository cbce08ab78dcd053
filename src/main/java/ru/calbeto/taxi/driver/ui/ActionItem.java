package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.tablecache.CommandResult;

/**
 * Row whose text is one row (code) of a server table (groupId); it is resolved when the row
 * arrives. alias is the key the server updates it by.
 */
public class ActionItem extends ListItem {
    int groupId;
    String code;
    int queryParam;
    String alias;
    public CommandResult value;

    public ActionItem(int groupId, String code, int queryParam, String alias) {
        super();
        this.groupId = groupId;
        this.code = code;
        this.queryParam = queryParam;
        this.alias = alias;
        this.key = code;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getCode() {
        return code;
    }

    public int getQueryParam() {
        return queryParam;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isResolved() {
        return value != null;
    }

    /**
     * A null result (row not loaded yet) leaves the item unresolved; the cached view of the grid is dropped so the row is drawn anew.
     */
    public void apply(CommandResult result) {
        value = result;
        view = null;
        if (result != null) {
            title = result.data;
            subtitle = result.description;
        }
    }

    public String getValueText() {
        return value == null || value.description == null ? "" : value.description;
    }
}
