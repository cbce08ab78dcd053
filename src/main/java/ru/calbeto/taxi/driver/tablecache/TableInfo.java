/*
 * Holds the id, name and hash of one stored table, together with the storage it belongs to.
 */
package ru.calbeto.taxi.driver.tablecache;

/**
 * Сведения о сохранённой таблице.
 */
class TableInfo {
    final TableStorage storage;
    int id;
    String name;
    int tableHash;

    TableInfo(TableStorage storage, int id, String name, int tableHash) {
        this.storage = storage;
        this.id = id;
        this.name = name;
        this.tableHash = tableHash;
    }
}
