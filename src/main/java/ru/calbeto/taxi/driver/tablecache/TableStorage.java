/*
 * Caches tables in SQLite, keeping a header per table in table_items (id, name, table_hash) and
 * its rows in table_rows, with one shared instance replaced by init. Read methods look up the
 * local copy and, when it is missing or its hash is wrong, call queueLoad, which records the id in
 * pendingIds and asks the listener to load it. saveTable writes what arrives, drops the id from
 * pendingIds and, if it was awaited, passes the content to the listener. The most recently read
 * header and row set are held in memory, guarded by contentLock together with the database writes.
 * infoLock is taken before pendingLock or contentLock, keeping a lookup and its follow-up request
 * together.
 */
package ru.calbeto.taxi.driver.tablecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.events.Callback;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.Logger;

public class TableStorage implements Callback {
    Context context;
    /**
     * Ids of tables requested from the listener and not yet saved; queueLoad keeps it free of
     * duplicates.
     */
    Vector pendingIds;
    /**
     * Guards pendingIds only; held briefly and never while calling the listener.
     */
    Object pendingLock;
    /**
     * Held across a lookup and the request it may trigger, so two readers cannot both decide to
     * request the same table.
     */
    Object infoLock;
    /**
     * Guards the two single-entry caches and the database reads and writes.
     */
    Object contentLock;
    SQLiteDatabase database;
    TableListener listener;
    /**
     * Single-entry caches of the last table read; any other id forces a database query and
     * replaces the entry.
     */
    OptionGroup cachedContent;
    TableInfo cachedInfo;
    /**
     * Time of the last request to the listener; refreshIfStale compares against it.
     */
    long lastRefreshTime;
    /**
     * Set by saveTable and read by getTableContent for its 10-second grace window.
     */
    int lastSavedId;
    long lastSaveTime;

    static TableStorage instance = null;

    protected TableStorage(Context context, TableListener listener) {
        this.pendingIds = new Vector();
        this.pendingLock = new Object();
        this.infoLock = new Object();
        this.contentLock = new Object();
        this.tableCache = new Hashtable();
        this.lastRefreshTime = 0L;

        this.context = context;

        TableDatabaseHelper dbHelper = new TableDatabaseHelper(this, this.context);
        // Opened once per instance and closed only when init replaces this instance.
        this.database = dbHelper.getWritableDatabase();
        this.listener = listener;
    }

    /**
     * Replaces any earlier instance and closes its database, so getInstance returns null until
     * this has run.
     */
    public static final synchronized void init(Context context, TableListener callback) {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }

        instance = new TableStorage(context, callback);
    }

    public static final TableStorage getInstance() {
        return instance;
    }

    private void queueLoad(int idTable) {
        synchronized (infoLock) {
            synchronized (pendingLock) {
                // An already pending id is not requested again, so repeated reads of a missing
                // table make one request until saveTable clears it.
                if (this.pendingIds.contains(Integer.valueOf(idTable))) {
                    return;
                }
                this.pendingIds.add(Integer.valueOf(idTable));
            }

            this.listener.requestLoad(idTable);
            this.lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns null whenever the table had to be (or already was) requested; bSilent suppresses the
     * listener callback on a hit. With bFindByHash false the stored copy is returned whatever its
     * hash.
     */
    public final OptionGroup getTableContent(int idTable, int checkInfoHash, boolean bFindByHash, boolean bSilent) {
        synchronized (this.infoLock)
        {
            TableInfo existingTable = loadTableInfo(idTable);
            if (existingTable != null)
            {
                boolean bHashMatch = existingTable.tableHash == checkInfoHash;
                if ((!bFindByHash) || (bHashMatch)) {
                    //Получаем контент
                    OptionGroup obj = loadTableContent(idTable);

                    if (!bSilent) {
                        this.listener.onContentLoaded(obj);
                    }
                    return obj;
                }

                //Таблица, сохранённая менее 10 секунд назад, возвращается даже при несовпадении хэша
                if ((this.lastSavedId == idTable) && (System.currentTimeMillis() - this.lastSaveTime < 10000L)) {
                    //Получаем контент
                    OptionGroup obj = loadTableContent(idTable);

                    if (!bSilent) {
                        this.listener.onContentLoaded(obj);
                    }
                    return obj;
                }

                // A stale copy is removed before the reload is queued, so later reads see no table
                // rather than the outdated one.
                deleteTable(idTable);
            }

            queueLoad(idTable);
        }

        return null;
    }

    public final ru.calbeto.taxi.driver.tablecache.CommandResult  getRowByName(int idTable, String name) {
        // Tag 0 is ignored here because compareTag is false, and silent mode means the listener is
        // not told.
        return  getRowTagged(idTable, name, (byte) 0, false, true);
    }

    public final ru.calbeto.taxi.driver.tablecache.CommandResult getRowTagged(int idTable, String name, byte tag, boolean compareTag, boolean silent)
    {
        synchronized (this.infoLock)
        {
            // A missing table, a missing row name or a tag mismatch all queue a reload of the
            // whole table; the stored copy is kept.
            boolean found = hasTable(idTable);

            if (found)
            {
                OptionGroup group = loadTableContent(idTable);

                CommandResult def = group.getRow(name);
                if ((def != null) && ((!compareTag) || (def.rowHash == tag)))
                {
                    if (!silent)
                        this.listener.onRowLoaded(def);
                    return def;
                }
            }
            queueLoad(idTable);
        }

        return null;
    }

    @Override
    public void onChanged() {
    }

    public void deleteTable(int id_table)
    {
        try {
            synchronized (this.contentLock)
            {
                // Caches are dropped first so no later read returns the removed table from memory.
                if ((this.cachedInfo != null) && (this.cachedInfo.id == id_table))
                    this.cachedInfo = null;

                if ((this.cachedContent != null) && (this.cachedContent.id == id_table))
                    this.cachedContent = null;

                // Rows and header are removed in one transaction; errors are logged and not
                // thrown, so callers carry on.
                database.beginTransaction();
                try
                {
                    database.execSQL("delete from table_rows where id_table = ?", new String[]{"" + id_table});
                    database.execSQL("delete from table_items where id = ?", new String[]{"" + id_table});

                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
            }
        }
        catch (Exception error) {
            Logger.error("Ошибка при удалении данных по таблице с id=" + id_table, error);
        }
    }

    //Запрашивает таблицу повторно, если её нет в хранилище или её хэш отличается от указанного.
    public void requestIfChanged(int idTable, int tableHash)
    {
        synchronized ((this.infoLock))
        {
            TableInfo ti = loadTableInfo(idTable);

            // Unlike getTableContent, a hash mismatch here only queues a reload and keeps the old
            // copy readable.
            if ((ti == null) || (ti.tableHash != tableHash)) {
                queueLoad(idTable);
            }
        }
    }

    @SuppressWarnings("rawtypes")
	public final void fetchTable(int idTable, int tableHash, boolean checkHash)
    {
        // A non-silent read with the given hash rule; the result is discarded, since a hit reaches
        // the listener anyway.
        getTableContent(idTable, tableHash, checkHash, false);
    }

    @SuppressWarnings("rawtypes")
	public final boolean saveTable(int idTable, int hash, String name, Vector rows) {
        boolean bResult = false;
        try {
            // Recorded before writing, so the grace window in getTableContent starts even if the
            // save later fails.
            this.lastSavedId = idTable;
            this.lastSaveTime = System.currentTimeMillis();
            synchronized ((this.contentLock)) {
                // Runs in its own transaction before the insert, so a failed save leaves no copy of
                // the table at all. Under the same lock, so no read caches the table in between.
                deleteTable(idTable);
                this.database.beginTransaction();
                try {
                    ContentValues k = new ContentValues();
                    k.put("id", Integer.valueOf(idTable));
                    k.put("name", name);
                    k.put("table_hash", Integer.valueOf(hash));

                    long tableId = this.database.insert("table_items", null, k);
                    // insert returns -1 on failure; returning inside the try skips
                    // setTransactionSuccessful, so the finally rolls the insert back and the table
                    // stays absent.
                    if(tableId== -1L)
                    {
                    	Logger.error("Не удалось сохранить данные таблицы с id="+idTable);
                    	return false;	
                    }
                    
                    // A header alone counts as success, so a table with no rows is still stored.
                    bResult = true;

                	
                    if ((rows != null) && (rows.size() > 0)) 
                    {
                        for (Iterator localIterator = rows.iterator(); localIterator.hasNext(); ) {
                        	CommandResult or = (CommandResult) localIterator.next();
                            k.clear();

                            k.put("id_table", Integer.valueOf(idTable));
                            k.put("id_row", or.rowId);
                            k.put("data", or.data);
                            k.put("row_hash", Integer.valueOf(or.rowHash));
                            k.put("tag1", Integer.valueOf(or.tag1));
                            k.put("tag2", Integer.valueOf(or.tag2));
                            k.put("description", or.description);
                            

                            long rowId = this.database.insert("table_rows", null, k);
                            // One failed row abandons the whole save: the transaction is rolled
                            // back and nothing of this table remains.
                            if (rowId==-1L)
                            {
                            	Logger.error("Не удалось сохранить строку данных (id_row="+or.rowId+") таблицы с id="+idTable);
                            	return false;
                            }
                            bResult = true;
                        }
                    }
                    
                    if(bResult)
                    	this.database.setTransactionSuccessful();
                }
                finally
                {
                    this.database.endTransaction();
                }
            }

            if(!bResult)
            	return bResult;

            // The pending entry is removed only after the data is committed, so a failed save
            // leaves the table pending for reloadPending.
            boolean bContain = false;
            Integer key = Integer.valueOf(idTable);
            synchronized ((this.pendingLock))
            {
                if (this.pendingIds.contains(key)) {
                    this.pendingIds.remove(key);
                    bContain = true;
                }
            }

            //Если таблицу ожидали, сообщаем слушателю о загруженном содержимом
            if (bContain)
            	this.listener.onContentLoaded(loadTableContent(idTable));

            return bResult;
        }
        catch (Exception eR) {
            Logger.error("Ошибка при сохранении данных таблицы с id="+idTable,eR);
            return false;
        }
    }

    /**
     * The short id is widened to int before lookup, matching the Integer keys added by queueLoad.
     */
    public boolean isPending(short idTable) {
        synchronized (this.pendingLock)
        {
            return this.pendingIds.contains(Integer.valueOf(idTable));
        }
    }

    public boolean hasTable(int idTable) {
        return loadTableInfo(idTable) != null;
    }

    @SuppressWarnings("rawtypes")
	Hashtable tableCache;
    
    public OptionGroup getContent(int idTable) {
    	return loadTableContent(idTable);
    }

    public void reloadPending()
    {
        if (AppConfig.isDebug()) {
            Logger.info("Повторим запрос таблиц после восстановления связи с сервером");
        }

        // Ids are copied under the lock so the listener is called without holding pendingLock;
        // they stay pending until saved.
        Vector ls = new Vector();
        synchronized (this.pendingLock)
        {
            if ((this.pendingIds != null) && (this.pendingIds.size() > 0))
                for (Iterator localIterator = this.pendingIds.iterator(); localIterator.hasNext();) { 
                	Integer tid = (Integer)localIterator.next();
                	ls.add(Integer.valueOf(tid.intValue()));
                }
        }

        for (Iterator localIterator = ls.iterator(); localIterator.hasNext(); ){
        	Integer tid = (Integer)localIterator.next();
        	this.listener.requestLoad(tid.intValue());}
        
        // Updated even when nothing was pending, postponing the next stale check.
        this.lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Returns the cached header on an id match without querying; otherwise queries and caches a
     * found header, and returns null without touching the cache when none is stored.
     */
    TableInfo loadTableInfo(int idTable) {
        TableInfo info;
        synchronized (this.contentLock)
        {
        	if (this.cachedInfo != null && this.cachedInfo.id == idTable)
        	{
        		//Получил информацию по этой таблице ранее, вернем ее.
        		return this.cachedInfo;
        	}
        	
            if (AppConfig.isDebug()) {
                Logger.info("TableStorage: GetTableInfo idTable=" + idTable);
            }

            Cursor ci = this.database.rawQuery("select id, name, table_hash from table_items where id = ?",new String[] { idTable+"" });
            if (ci == null) {
                return null;
            }

            try
            {
                ci.moveToFirst();
                // The result of moveToFirst is not used; the row count decides whether a header
                // was found.
                if ((ci.getColumnCount() != 0) && (ci.getCount() > 0))
                {
                    this.cachedInfo = new TableInfo(this, ci.getInt(0), ci.getString(1),ci.getInt(2));
                    return this.cachedInfo;
                }
                info=null;
            }
            finally {
                ci.close();

                if (AppConfig.isDebug())
                    Logger.info("TableStorage: GetTableInfo - complited");
            }
        }

        return info;
    }

    public void refreshIfStale()
    {
        // Example: with lastRefreshTime at 0 s, a call at 16 s re-requests every pending table,
        // while a call at 14 s does nothing.
        if (System.currentTimeMillis() - this.lastRefreshTime > 15000L)
            reloadPending();
    }

    /**
     * Reads only table_rows, so an id with no rows gives an empty OptionGroup, which is cached
     * like any other.
     */
    OptionGroup loadTableContent(int idTable)
    {
        OptionGroup result;
        synchronized (this.contentLock)
        {
            if ((this.cachedContent == null) || (this.cachedContent.id != idTable))
            {
                if (AppConfig.isDebug())
                    Logger.info("TableStorage: getTableContent idTable=" + idTable);

                Cursor ci = this.database.rawQuery("select id_row, data, row_hash, tag1, tag2, description from table_rows where id_table = ?",new String[] { idTable+"" });
                if (ci == null) {
                    result = null;
                    return result;
                }
                try
                {
                    OptionGroup content = new OptionGroup(idTable);
                    if(ci.moveToFirst())
                        do {
                        	
                        	// row_hash is stored as an int but truncated to a byte here, so a
                        	// stored 300 comes back as 44.
                        	content.addRow(idTable, ci.getString(0),ci.getString(1),(byte) ci.getInt(2),ci.getInt(3),ci.getInt(4),ci.getString(5));

                        } while (ci.moveToNext());

                    this.cachedContent = content;
                    result = this.cachedContent;
                }
                finally {
                    ci.close();

                    if (AppConfig.isDebug())
                        Logger.info("TableStorage: getTableContent - complited");
                }
            }
            else
            {
                result = this.cachedContent;
            }
        }

        return result;
    }
}
