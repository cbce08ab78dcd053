/*
 * Creates the SQLite database "tables", which holds the list of tables with their hashes and the
 * rows of each table.
 */
package ru.calbeto.taxi.driver.tablecache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TableDatabaseHelper extends SQLiteOpenHelper {
    final TableStorage storage;

    TableDatabaseHelper(TableStorage storage, Context context) {
        super(context, "tables", null, 1);
        this.storage = storage;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table table_items (id integer primary key, name text, table_hash integer);");
        // table_rows has no key, so nothing in the schema stops duplicate rows.
        db.execSQL("create table table_rows (id_table integer, id_row text, data text, row_hash integer, tag1 integer, tag2 integer, description text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and rebuilds them, discarding every cached row.
        db.execSQL("drop table if exists table_items;");
        db.execSQL("drop table if exists table_rows;");
        onCreate(db);
    }
}
