package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.tablecache.CommandResult;

/**
 * Gives the row (code) of a server table (groupId) for an ActionItem, or asks for a part (offset) of a table.
 */
public interface ItemProvider {

    CommandResult createItem(int groupId, String code, int queryParam);

    void updateItem(int groupId, int offset);
}
