/*
 * Keeps the on-device SQLite schema for orders and the taxometer in five tables: taxometer totals
 * per order, GPS samples, the last used tariff zone, the order journal with set_, sent_ and saved_
 * companions for each status, and manually added margins. onCreate builds all of them through
 * createTables. onUpgrade either applies one of a few exact one-step migrations or, for any other
 * older version, drops and recreates every table. Each upgrade path runs in one transaction that
 * is marked successful inside its try block and committed by the shared endTransaction at the end
 * of onUpgrade; on an exception the catch ends it uncommitted and rethrows.
 */
package ru.calbeto.taxi.driver.app.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.Logger;

/**
 * <b>Помощник базы данных.</b>
 */

public class DbHelper extends SQLiteOpenHelper
{    
    /**
     * Binds the helper to the database file db_tx at schema version 7 with the default cursor
     * factory. The framework compares this number with the stored one to choose between onCreate
     * and onUpgrade, so raising it is what makes existing installs migrate.
     */
    public DbHelper( Context context )
    {
	super( context, "db_tx", null, 7 );
    }    
    
    /**
     * Called by the framework only when the file has no schema yet, so every table is created at
     * once in its current layout; the log line depends on AppConfig.isDebug().
     */
    @Override
    public void onCreate( SQLiteDatabase db )
    {
	if( AppConfig.isDebug() )
	{
	    Logger.log("--- onCreate database for ORDERs---");
	}
	
	createTables( db );
    }
    
    /**
     * Drops the five tables one statement at a time, each in its own try block. A table that does
     * not exist raises an error that is logged and skipped while the remaining drops still run.
     * The rebuild branch of onUpgrade calls it before createTables.
     */
    final void dropTables( SQLiteDatabase db )
    {
	try {
	    db.execSQL( "drop table table_taxometer_data;" );
	} catch( Exception e ) {
	    Logger.log(e);
	}
	
	try {
	    db.execSQL( "drop table table_taxometer_gps_data;" );
	} catch( Exception e ) {
	    Logger.log(e);
	}
	
	try {
	    db.execSQL( "drop table table_taxometer_last_used_tariff_zone_info;" );
	} catch( Exception e ) {
	    Logger.log(e);
	}
	
	try {
	    db.execSQL( "drop table table_order_journal;" );
	} catch( Exception e ) {
	    Logger.log(e);
	}
	
	try {
	    db.execSQL( "drop table table_order_journal_manual_added_margins;" );
	} catch( Exception e ) {
	    Logger.log(e);
	}
    }
    
    /**
     * Creates the current layout of all five tables. No statement uses IF NOT EXISTS, so calling
     * this while any of these tables exists throws, which is why the rebuild path drops first. The
     * migrations in onUpgrade repeat some of these statements as separate strings, so a change
     * here does not reach them.
     */
    final void createTables( SQLiteDatabase db )
    {
	db.execSQL("create table table_taxometer_last_used_tariff_zone_info (" +
		"id integer  primary key autoincrement," +
		"tariff_zone_guig text," +
		"lat real," +
		"lon real," +
		"start_time_millisec int," +
		"info_timestamp integer," +
		"calculate_type integer," +
		"calculate_type_before_idle integer);");	
        
	db.execSQL("create table table_taxometer_data (" +
		"id integer  primary key autoincrement," +
		"id_order text," +
		"tariff_zone_guig text," +
		"distance_meters integer," +
		"time integer," +
		"idle integer);");

	db.execSQL("create table table_taxometer_gps_data (" +
		"id integer primary key autoincrement," +
		"info_timestamp integer," +
		"lat real," +
		"lon real," +
		"tmp_field integer);");
	
	db.execSQL("create table table_order_journal_manual_added_margins (" +
		"id integer primary key autoincrement," +		
		"id_order text," +
		"id_margin integer," +
		"base_value real," +
		"value real);");
	
	// Queries must use these column names exactly as written, including the one whose first
	// character is given as a Unicode escape.
	db.execSQL("create table table_order_journal ( " +
		"id integer  primary key autoincrement, " +
		"id_order text, " + 
		" took_order integer, " + 
		" set_took_order integer, " + 
		" sent_took_order integer, " + 
		" saved_took_order integer, " + 		
		" has_left integer, " + 
		" set_has_left integer, " + 
		" sent_has_left integer, " +
		" saved_has_left integer, " +
		" waiting_client integer, " + 
		" set_waiting_client integer, " + 
		" sent_waiting_client integer, " +
		" saved_waiting_client integer, " +
		" with_client integer, " + 
		" set_with_client integer, " + 
		" sent_with_client integer, " + 
		" saved_with_client integer, " + 
		" not_paid integer, " + 
		" set_not_paid integer, " + 
		" sent_not_paid integer, " + 
		" saved_not_paid integer, " + 
		" order_comlited integer, " + 
		" set_order_complited integer, " + 
		" sent_order_complited integer, " + 
		" saved_order_complited integer, " + 
		" set_complite_info integer, " + 
		" sent_complite_info integer, " + 
		" saved_complite_info integer, " + 		
		" total_cost real, " +
		"wait_cost real, " +
		"wait_free_minutes integer, " +
		" wait_minutes integer, " +
		" is_taxometer integer, " +
		" taxometer_cost real, " +
		"taxometer_time real, " +
		"taxometer_distance real, " +
		"taxometer_idle real, " +
		"\u0441ost_from_server real, " +
		"payment_wait_minutes integer, " +
		" time_minutes integer, " +
		" driver_set_cost_manual integer, " +
		" driver_manual_cost real, " +
		"win_tripDiscount real, " +
		"lat real, " +
		"lon real," +
		"has_tariff_zones_calculation integer, " +
		"tariff_zones_calculation text);");
    }
    
    /**
     * The framework calls this once with the stored and the target version, not once per step.
     * Each exact-pair branch therefore matches only when newVersion equals the version it names.
     * With the helper at version 7, any stored version below 7 that matches no pair reaches the
     * final rebuild branch.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
	if( oldVersion == 1 && newVersion == 2 )
	{
	    // The transaction covers every statement of this migration. It is ended not inside the try
	    // block but once at the end of the method, where the successful mark makes it commit.
	    db.beginTransaction();
	    try
	    {
		db.execSQL("create table table_taxometer_last_used_tariff_zone_info (" +
			"id integer  primary key autoincrement," +
			"tariff_zone_guig text," +
			"lat real," +
			"lon real," +
			"start_time_millisec int," +
			"info_timestamp integer," +
			"calculate_type integer," +
			"calculate_type_before_idle integer);");	
		
		// The new column is added to the old taxometer table and then set to an empty string in
		// every row, so the copies below read a defined value instead of null.
		db.execSQL( "alter table table_taxometer_data add column tariff_zone_guig text;" );
		
		db.execSQL( "update table_taxometer_data set tariff_zone_guig='';" );

		// Copies zone-related columns from the old taxometer table into the new zone info table,
		// one row per taxometer row. The select needs these columns to exist in the version 1
		// table, otherwise the statement fails and the whole migration rolls back.
		db.execSQL( "insert into table_taxometer_last_used_tariff_zone_info(" +
	                "tariff_zone_guig, lat, lon, start_time_millisec, info_timestamp, calculate_type, calculate_type_before_idle) " +
		         "select tariff_zone_guig, lat, lon, start_time_millisec, info_timestamp, calculate_type, calculate_type_before_idle " +
		        "from table_taxometer_data ;" );
		
		// The taxometer table is rebuilt through a temporary copy to narrow it to six columns. The
		// inserts do not list id, so the rows come back with new autoincrement ids.
		db.execSQL( "create table table_taxometer_data_TMP (" +
		        "id integer  primary key autoincrement," +
		        "id_order text," +
		        "tariff_zone_guig text," +
		        "distance_meters integer," +
		        "time integer," +
		        "idle integer);" );
		
		db.execSQL( "insert into table_taxometer_data_TMP(" +
	                "id_order,tariff_zone_guig, distance_meters, time, idle) " +
	                "select id_order,tariff_zone_guig, distance_meters, time, idle " +
	                "from table_taxometer_data ;" );
		
		// If any later statement fails, the rollback restores this table and its rows.
		db.execSQL( "drop table table_taxometer_data;" );

		db.execSQL( "create table table_taxometer_data (" +
		        "id integer  primary key autoincrement," +
		        "id_order text," +
		        "tariff_zone_guig text," +
		        "distance_meters integer," +
		        "time integer," +
		        "idle integer);" );
		
		db.execSQL( "insert into table_taxometer_data(" +
	                "id_order,tariff_zone_guig, distance_meters, time, idle) " +
	                "select id_order,tariff_zone_guig, distance_meters, time, idle " +
	                "from table_taxometer_data_TMP ;" );
		
		db.execSQL( "drop table table_taxometer_data_TMP;" );
		
		db.execSQL("create table table_order_journal_manual_added_margins (" +
	                "id integer primary key autoincrement," +		
	                "id_order text," +
	                "id_margin integer," +
	                "base_value real," +
	                "value real);");
		
		db.execSQL("create table table_order_journal ( " +
	                "id integer  primary key autoincrement, " +
	                "id_order text, " + 
	                " took_order integer, " + 
	                " set_took_order integer, " + 
	                " sent_took_order integer, " + 
	                " saved_took_order integer, " + 		
	                " has_left integer, " + 
	                " set_has_left integer, " + 
	                " sent_has_left integer, " +
	                " saved_has_left integer, " +
	                " waiting_client integer, " + 
	                " set_waiting_client integer, " + 
	                " sent_waiting_client integer, " +
	                " saved_waiting_client integer, " +
	                " with_client integer, " + 
	                " set_with_client integer, " + 
	                " sent_with_client integer, " + 
	                " saved_with_client integer, " + 
	                " not_paid integer, " + 
	                " set_not_paid integer, " + 
	                " sent_not_paid integer, " + 
	                " saved_not_paid integer, " + 
	                " order_comlited integer, " + 
	                " set_order_complited integer, " + 
	                " sent_order_complited integer, " + 
	                " saved_order_complited integer, " + 
	                " set_complite_info integer, " + 
	                " sent_complite_info integer, " + 
	                " saved_complite_info integer, " + 		
	                " total_cost real, " +
	                "wait_cost real, " +
	                "wait_free_minutes integer, " +
	                " wait_minutes integer, " +
	                " is_taxometer integer, " +
	                " taxometer_cost real, " +
	                "taxometer_time real, " +
	                "taxometer_distance real, " +
	                "taxometer_idle real, " +
	                "\u0441ost_from_server real, " +
	                "payment_wait_minutes integer, " +
	                " time_minutes integer, " +
	                " driver_set_cost_manual integer, " +
	                " driver_manual_cost real, " +
	                "win_tripDiscount real, " +
	                "lat real, " +
	                "lon real, " +
	                "has_tariff_zones_calculation integer, " +
	                "tariff_zones_calculation text);");
	
		// Marks the work for commit; the commit itself happens at the endTransaction at the end of
		// the method.
		db.setTransactionSuccessful();
	    }
	    catch( Throwable e ) 
	    {
		// Ending without the successful mark rolls back every statement of this migration. The
		// rethrow makes the database open fail, and it also keeps control from reaching the second
		// endTransaction at the end of the method.
		db.endTransaction();
		
		throw e;
	    }
	}
	else if( oldVersion == 2 && newVersion == 3 )
	{
	    db.beginTransaction();
	    try
	    {
		// Creates the journal table without the two tariff zone calculation columns; the 4 to 5
		// branch adds those with ALTER TABLE.
		db.execSQL("create table table_order_journal_manual_added_margins (" +
	                "id integer primary key autoincrement," +		
	                "id_order text," +
	                "id_margin integer," +
	                "base_value real," +
	                "value real);");
		
		db.execSQL("create table table_order_journal ( " +
	                "id integer  primary key autoincrement, " +
	                "id_order text, " + 
	                " took_order integer, " + 
	                " set_took_order integer, " + 
	                " sent_took_order integer, " + 
	                " saved_took_order integer, " + 		
	                " has_left integer, " + 
	                " set_has_left integer, " + 
	                " sent_has_left integer, " +
	                " saved_has_left integer, " +
	                " waiting_client integer, " + 
	                " set_waiting_client integer, " + 
	                " sent_waiting_client integer, " +
	                " saved_waiting_client integer, " +
	                " with_client integer, " + 
	                " set_with_client integer, " + 
	                " sent_with_client integer, " + 
	                " saved_with_client integer, " + 
	                " not_paid integer, " + 
	                " set_not_paid integer, " + 
	                " sent_not_paid integer, " + 
	                " saved_not_paid integer, " + 
	                " order_comlited integer, " + 
	                " set_order_complited integer, " + 
	                " sent_order_complited integer, " + 
	                " saved_order_complited integer, " + 
	                " set_complite_info integer, " + 
	                " sent_complite_info integer, " + 
	                " saved_complite_info integer, " + 		
	                " total_cost real, " +
	                "wait_cost real, " +
	                "wait_free_minutes integer, " +
	                " wait_minutes integer, " +
	                " is_taxometer integer, " +
	                " taxometer_cost real, " +
	                "taxometer_time real, " +
	                "taxometer_distance real, " +
	                "taxometer_idle real, " +
	                "\u0441ost_from_server real, " +
	                "payment_wait_minutes integer, " +
	                " time_minutes integer, " +
	                " driver_set_cost_manual integer, " +
	                " driver_manual_cost real, " +
	                "win_tripDiscount real, " +
	                "lat real, " +
	                "lon real);");
		
		db.setTransactionSuccessful();
	    }
	    catch( Throwable e ) 
	    {
		db.endTransaction();
		
		throw e;
	    }		
	}
	else if( oldVersion == 3 && newVersion == 4 )
	{
	    db.beginTransaction();
	    try
	    {
		// Recreates the margins table empty, so any margin rows stored under version 3 are
		// discarded.
		db.execSQL( "drop table table_order_journal_manual_added_margins;" );
		
		db.execSQL("create table table_order_journal_manual_added_margins (" +
	                "id integer primary key autoincrement," +		
	                "id_order text," +
	                "id_margin integer," +
	                "base_value real," +
	                "value real);");		
		
		db.setTransactionSuccessful();
	    }
	    catch( Throwable e )
	    {
		db.endTransaction();
		
		throw e;
	    }
	}
	else if( oldVersion == 4 && newVersion == 5 )
	{
	    db.beginTransaction();
	    try
	    {
		// Adds the two tariff zone columns to an existing journal; rows already present get null
		// in both.
		db.execSQL( "alter table table_order_journal add column has_tariff_zones_calculation integer;" );
		db.execSQL( "alter table table_order_journal add column tariff_zones_calculation text;" );
		
	        db.setTransactionSuccessful();
	    }
	    catch( Throwable e ) 
	    {
	        db.endTransaction();
	        
	        throw e;
	    }
	}
	else if( oldVersion >= 7 )
	{
	    return;
	}
	else
	{
	    // Any other stored version is rebuilt from scratch, so all stored orders, GPS points, zone
	    // info, journal entries and margins are lost.
	    Logger.log("--- database ORDERS upgraded to 7 from " + oldVersion + " ---");
	    
	    db.beginTransaction();
	    try
	    {
		dropTables( db );
		createTables( db );
		
		db.setTransactionSuccessful();
	    }
	    catch( Throwable e )
	    {
		db.endTransaction();
		
		throw e;
	    }
	}
	
	// The single commit point for every branch that began a transaction. It commits because
	// setTransactionSuccessful was called; failing paths never get here because they rethrow
	// first.
	db.endTransaction();
    }
}
