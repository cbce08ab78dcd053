/*
 * Keeps the journal of one order in memory and mirrors it to two SQLite tables. One shared
 * instance is made by init or lazily by getInstance(Context). setOrderId switches orders by
 * clearing every field and reloading the saved row; the setters then change fields in memory only,
 * and nothing reaches the database until save. save writes the journal row and replaces the
 * order's service rows in one transaction; reload reads back the journal row only, so
 * selectedItems stays null after a switch until setSelectedItems is called.
 */
package ru.calbeto.taxi.driver.app.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>Журнал текущего заказа.</b>
 * 
 * Время каждого шага заказа, итоговые суммы и данные таксометра,
 * а также выбранные водителем услуги; хранится в таблицах
 * table_order_journal и table_order_journal_manual_added_margins базы db_tx.
 */
public class OrderJournal
{
    /**
     * Shared by all callers; each init call replaces it, dropping unsaved state of the old one.
     */
    static OrderJournal instance;
    
    /**
     * When null, save and reload return at once and the journal lives in memory only.
     */
    SQLiteDatabase database;
    DbHelper dbHelper;
    
    String orderId = "";
    /**
     * Step times; 0 means the step was not reached, and putStep writes its flags from that.
     */
    long tookTime;
    long leftTime;
    long arrivedTime;
    long withClientTime;
    long paymentTime;
    long completedTime;
    /**
     * Stored as set_complite_info, while closed is stored as saved_complite_info.
     */
    boolean isFinal;
    boolean closed;
    boolean priceFixed;
    double fixedPrice;
    double total;
    double payment;
    double waitingCost;
    int waitingMinutes;
    int waitingLimit;
    boolean hasOrder;
    double taxometerCost;
    int idle;
    int idleMinutes;
    double taxoTime;
    double taxoDistance;
    double taxoIdle;
    double basePrice;
    /**
     * Null means no tariff zone calculation; save stores the flag and the name together.
     */
    String zoneName;
    /**
     * Charge objects; save casts every element to Charge.
     */
    Vector selectedItems;
    
    OrderJournal( SQLiteDatabase database, DbHelper dbHelper )
    {
	this.database = database;
	this.dbHelper = dbHelper;
    }
    
    public static void init( Context context, SQLiteDatabase database, DbHelper dbHelper )
    {
	// The context argument is not used; only the database and helper are kept.
	instance = new OrderJournal( database, dbHelper );
    }
    
    public static OrderJournal getInstance()
    {
	return instance;
    }
    
    /**
     * Opens the journal database itself when the taxometer has not done it yet.
     */
    public static OrderJournal getInstance( Context context )
    {
	// The helper and a writable database are created only when neither init nor an earlier call
	// made the instance.
	if( instance == null )
	{
	    DbHelper helper = new DbHelper( context );
	    init( context, helper.getWritableDatabase(), helper );
	}
	return instance;
    }
    
    /**
     * A new order id starts an empty journal and loads what was saved for that order before.
     */
    public void setOrderId( String id )
    {
	// Null or the current id returns without clearing, so repeated calls keep unsaved values in
	// memory.
	if( id == null || id.equals( orderId ) )
	{
	    return;
	}
	// Must run before reload, because reload returns early when no row exists and would otherwise
	// leave the previous order's values in place.
	clear();
	orderId = id;
	reload();
    }
    
    void clear()
    {
	tookTime = leftTime = arrivedTime = withClientTime = paymentTime = completedTime = 0;
	isFinal = closed = priceFixed = hasOrder = false;
	fixedPrice = total = payment = waitingCost = taxometerCost = taxoTime = taxoDistance = taxoIdle = basePrice = 0;
	waitingMinutes = waitingLimit = idle = idleMinutes = 0;
	zoneName = null;
	selectedItems = null;
    }
    
    public void setTookTime( long time ) { tookTime = time; }
    public void setLeftTime( long time ) { leftTime = time; }
    public void setArrivedTime( Context context, long time ) { arrivedTime = time; }
    public void setWithClientTime( long time ) { withClientTime = time; }
    public void setPaymentTime( long time ) { paymentTime = time; }
    public void setCompletedTime( long time ) { completedTime = time; }
    public void setFinal( boolean value ) { isFinal = value; }
    public void setClosed( boolean value ) { closed = value; }
    public boolean isClosed() { return closed; }
    public void setPriceFixed( boolean value ) { priceFixed = value; }
    public boolean isPriceFixed() { return priceFixed; }
    public void setFixedPrice( double value ) { fixedPrice = value; }
    public double getFixedPrice() { return fixedPrice; }
    public void setTotal( double value ) { total = value; }
    public void setPayment( double value ) { payment = value; }
    public void setWaitingCost( double value ) { waitingCost = value; }
    public void setWaitingMinutes( int value ) { waitingMinutes = value; }
    public void setWaitingLimit( int value ) { waitingLimit = value; }
    public void setHasOrder( boolean value ) { hasOrder = value; }
    public void setTaxometerCost( double value ) { taxometerCost = value; }
    public void setIdle( int value ) { idle = value; }
    public void setIdleMinutes( int value ) { idleMinutes = value; }
    public void setTaxoTime( double value ) { taxoTime = value; }
    public void setTaxoDistance( double value ) { taxoDistance = value; }
    public void setTaxoIdle( double value ) { taxoIdle = value; }
    public void setBasePrice( double value ) { basePrice = value; }
    public void setZoneName( String value ) { zoneName = value; }
    /**
     * The Vector is copied, so later adds or removes by the caller do not change what save writes;
     * the Charge objects inside are still shared.
     */
    public void setSelectedItems( Vector items ) { selectedItems = items == null ? null : new Vector( items ); }
    
    /**
     * Writes the journal row of the current order and its selected services.
     */
    public void save()
    {
	if( database == null )
	{
	    return;
	}
	ContentValues values = new ContentValues();
	values.put( "id_order", orderId );
	// For example, tookTime 0 writes took_order 0 with both flags 0, while tookTime 1500 writes
	// 1500 with both flags 1.
	putStep( values, "took_order", "set_took_order", "saved_took_order", tookTime );
	putStep( values, "has_left", "set_has_left", "saved_has_left", leftTime );
	putStep( values, "waiting_client", "set_waiting_client", "saved_waiting_client", arrivedTime );
	putStep( values, "with_client", "set_with_client", "saved_with_client", withClientTime );
	putStep( values, "not_paid", "set_not_paid", "saved_not_paid", paymentTime );
	putStep( values, "order_comlited", "set_order_complited", "saved_order_complited", completedTime );
	values.put( "set_complite_info", Integer.valueOf( isFinal ? 1 : 0 ) );
	values.put( "saved_complite_info", Integer.valueOf( closed ? 1 : 0 ) );
	values.put( "total_cost", Double.valueOf( total ) );
	values.put( "wait_cost", Double.valueOf( waitingCost ) );
	values.put( "wait_free_minutes", Integer.valueOf( waitingLimit ) );
	values.put( "wait_minutes", Integer.valueOf( waitingMinutes ) );
	values.put( "is_taxometer", Integer.valueOf( hasOrder ? 1 : 0 ) );
	values.put( "taxometer_cost", Double.valueOf( taxometerCost ) );
	values.put( "taxometer_time", Double.valueOf( taxoTime ) );
	values.put( "taxometer_distance", Double.valueOf( taxoDistance ) );
	values.put( "taxometer_idle", Double.valueOf( taxoIdle ) );
	// reload reads these same column names, so a rename has to be made here, in reload and in the
	// table.
	values.put( "\u0441ost_from_server", Double.valueOf( basePrice ) );
	values.put( "payment_wait_minutes", Integer.valueOf( idle ) );
	values.put( "time_minutes", Integer.valueOf( idleMinutes ) );
	values.put( "driver_set_cost_manual", Integer.valueOf( priceFixed ? 1 : 0 ) );
	values.put( "driver_manual_cost", Double.valueOf( fixedPrice ) );
	values.put( "win_tripDiscount", Double.valueOf( payment ) );
	values.put( "has_tariff_zones_calculation", Integer.valueOf( zoneName != null ? 1 : 0 ) );
	values.put( "tariff_zones_calculation", zoneName );
	// Groups the journal row and the service rows; if anything throws before
	// setTransactionSuccessful, endTransaction rolls all of them back.
	database.beginTransaction();
	try
	{
	    // update returns the number of rows changed; 0 means no row for this id yet, so one is
	    // inserted, giving one row per order.
	    if( database.update( "table_order_journal", values, "id_order=?", new String[]{ orderId } ) == 0 )
	    {
		database.insert( "table_order_journal", null, values );
	    }
	    // Old service rows are always removed first, so a null or empty selectedItems leaves the
	    // order with none.
	    database.delete( "table_order_journal_manual_added_margins", "id_order=?", new String[]{ orderId } );
	    if( selectedItems != null )
	    {
		Enumeration e = selectedItems.elements();
		while( e.hasMoreElements() )
		{
		    Charge charge = (Charge) e.nextElement();
		    ContentValues margin = new ContentValues();
		    margin.put( "id_order", orderId );
		    margin.put( "id_margin", Integer.valueOf( charge.code ) );
		    // Stores the raw value, not getAmount, so a rate service keeps the entered units.
		    margin.put( "base_value", Double.valueOf( charge.baseValue ) );
		    margin.put( "value", Double.valueOf( charge.getValue() ) );
		    database.insert( "table_order_journal_manual_added_margins", null, margin );
		}
	    }
	    database.setTransactionSuccessful();
	}
	finally
	{
	    database.endTransaction();
	}
    }
    
    /**
     * Writes the time and two flags that are both 1 for a reached step and both 0 otherwise.
     */
    static void putStep( ContentValues values, String column, String setColumn, String savedColumn, long time )
    {
	values.put( column, Long.valueOf( time ) );
	values.put( setColumn, Integer.valueOf( time != 0 ? 1 : 0 ) );
	values.put( savedColumn, Integer.valueOf( time != 0 ? 1 : 0 ) );
    }
    
    /**
     * Reads back the journal row of the current order, if one was saved.
     */
    public void reload()
    {
	if( database == null )
	{
	    return;
	}
	Cursor cursor = database.query( "table_order_journal", null, "id_order=?", new String[]{ orderId }, null, null, null );
	try
	{
	    // No saved row leaves every field as clear set it.
	    if( cursor == null || !cursor.moveToFirst() )
	    {
		return;
	    }
	    tookTime = cursor.getLong( cursor.getColumnIndex( "took_order" ) );
	    leftTime = cursor.getLong( cursor.getColumnIndex( "has_left" ) );
	    arrivedTime = cursor.getLong( cursor.getColumnIndex( "waiting_client" ) );
	    withClientTime = cursor.getLong( cursor.getColumnIndex( "with_client" ) );
	    paymentTime = cursor.getLong( cursor.getColumnIndex( "not_paid" ) );
	    completedTime = cursor.getLong( cursor.getColumnIndex( "order_comlited" ) );
	    // Only the stored value 1 reads as true; any other value gives false.
	    isFinal = cursor.getInt( cursor.getColumnIndex( "set_complite_info" ) ) == 1;
	    closed = cursor.getInt( cursor.getColumnIndex( "saved_complite_info" ) ) == 1;
	    total = cursor.getDouble( cursor.getColumnIndex( "total_cost" ) );
	    waitingCost = cursor.getDouble( cursor.getColumnIndex( "wait_cost" ) );
	    waitingLimit = cursor.getInt( cursor.getColumnIndex( "wait_free_minutes" ) );
	    waitingMinutes = cursor.getInt( cursor.getColumnIndex( "wait_minutes" ) );
	    hasOrder = cursor.getInt( cursor.getColumnIndex( "is_taxometer" ) ) == 1;
	    taxometerCost = cursor.getDouble( cursor.getColumnIndex( "taxometer_cost" ) );
	    taxoTime = cursor.getDouble( cursor.getColumnIndex( "taxometer_time" ) );
	    taxoDistance = cursor.getDouble( cursor.getColumnIndex( "taxometer_distance" ) );
	    taxoIdle = cursor.getDouble( cursor.getColumnIndex( "taxometer_idle" ) );
	    basePrice = cursor.getDouble( cursor.getColumnIndex( "\u0441ost_from_server" ) );
	    idle = cursor.getInt( cursor.getColumnIndex( "payment_wait_minutes" ) );
	    idleMinutes = cursor.getInt( cursor.getColumnIndex( "time_minutes" ) );
	    priceFixed = cursor.getInt( cursor.getColumnIndex( "driver_set_cost_manual" ) ) == 1;
	    fixedPrice = cursor.getDouble( cursor.getColumnIndex( "driver_manual_cost" ) );
	    payment = cursor.getDouble( cursor.getColumnIndex( "win_tripDiscount" ) );
	    // The name is read only when its flag is 1; otherwise zoneName is null, matching how save
	    // writes it.
	    zoneName = cursor.getInt( cursor.getColumnIndex( "has_tariff_zones_calculation" ) ) == 1
		    ? cursor.getString( cursor.getColumnIndex( "tariff_zones_calculation" ) ) : null;
	}
	finally
	{
	    // Closes the cursor on every path, including the early return.
	    if( cursor != null )
	    {
		cursor.close();
	    }
	}
    }
}
