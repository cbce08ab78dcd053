/*
 * Holds one server table row; its fields mirror the columns of table_rows in TableDatabaseHelper.
 */
package ru.calbeto.taxi.driver.tablecache;

/**
 * Строка таблицы сервера.
 */
public class CommandResult {
    public int idTable;
    public String rowId;
    public String data;
    public byte rowHash;
    public int tag1;
    public int tag2;
    public String description;

    public CommandResult(int idTable, String rowId, String data, byte rowHash, int tag1, int tag2, String description) {
        this.idTable = idTable;
        this.rowId = rowId;
        this.data = data;
        this.rowHash = rowHash;
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.description = description;
    }

    /**
     * Widens the short table id and takes data and rowHash in the reverse order, then delegates to
     * the main constructor.
     */
    public CommandResult(short idTable, String rowId, byte rowHash, String data, int tag1, int tag2, String description) {
        this(idTable, rowId, data, rowHash, tag1, tag2, description);
    }
}
