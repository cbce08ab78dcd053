package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.tablecache.CommandResult;

/**
 * Creates an item for a type, id and phone, or updates an existing one by id.
 */
public interface ItemProvider {

    CommandResult createItem(int type, String id, int phoneId);

    void updateItem(int id, int phoneId);
}
