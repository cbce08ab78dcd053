/*
 * Keeps zone polygons in a local SQLite database with two tables: one row per zone, keyed by a
 * text code compared without case, and its points, ordered by order_view. saveZone replaces a
 * zone's row and points in one transaction, and loadZone rebuilds a Route from them in point
 * order. Upgrading from version 1 to 2 empties both tables.
 */
package ru.calbeto.taxi.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.app.order.Route;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.utils.geo.LatLon;

public class TariffZoneDbHelper extends SQLiteOpenHelper
{
	private static final String _DB_NAME_ = "db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static final int _VERSION_ = 2;
	
	public TariffZoneDbHelper(Context context)
	{
		super(context, _DB_NAME_, null, _VERSION_);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (AppConfig.isDebug())
			Logger.info("--- onCreate database---");

		//создаем таблицу, в которой будут храниться тарифные зоны
		db.execSQL("create table table_tariff_zones ("
				+ "id integer  primary key autoincrement,"
				+ "id_guid text,"
				+ "crc long,"
				+ "name text,"
				+ "store_timestamp long,"
				+ "last_query_timestamp long"
				+ ");");

		//создаем таблицу, в которой будут храниться точки тарифных зон
		db.execSQL("create table table_tariff_zone_points ("
				+ "id integer  primary key,"
				+ "id_tariff_zone integer,"
				+ "order_view integer,"
				+ "lat real,"
				+ "lon real"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the 1 to 2 step is handled; any other version pair keeps the data as it is.
		if(oldVersion == 1 && newVersion == 2)
		{
			db.beginTransaction();
			try
			{
				// Points and zones are both deleted inside one transaction; the log reports the
				// zone count returned by the second delete.
				int deletedPoints = db.delete("table_tariff_zone_points", null, null);
				Logger.info(String.format("Удалены данные по %d тарифным зонам. Удалено точек: %d", db.delete("table_tariff_zones", null, null), deletedPoints));
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Stores a zone polygon from the server, replacing the one stored under the same code.
	 */
	public void saveZone(Route route)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Every old row with this code, ignoring case, is found first, so its points can be
			// deleted by zone id before the zone rows go.
			Cursor cursor = db.query("table_tariff_zones", new String[]{"id"}, "id_guid=? collate nocase", new String[]{route.code}, null, null, null);
			while (cursor.moveToNext())
				db.delete("table_tariff_zone_points", "id_tariff_zone=?", new String[]{cursor.getString(0)});
			cursor.close();
			db.delete("table_tariff_zones", "id_guid=? collate nocase", new String[]{route.code});

			ContentValues values = new ContentValues();
			values.put("id_guid", route.code);
			values.put("name", route.name);
			values.put("store_timestamp", route.timestamp);
			// The new row id becomes the foreign key of the points. crc and last_query_timestamp
			// are not set here and stay null.
			long zoneId = db.insert("table_tariff_zones", null, values);
			for (int i = 0; i < route.points.size(); i++)
			{
				LatLon point = (LatLon) route.points.elementAt(i);
				values = new ContentValues();
				values.put("id_tariff_zone", zoneId);
				// Storing the index as order_view lets loadZone return the points in their
				// original order.
				values.put("order_view", i);
				values.put("lat", point.latitude);
				values.put("lon", point.longitude);
				db.insert("table_tariff_zone_points", null, values);
			}
			// Only if every step got this far is the transaction committed; an exception rolls
			// back all of it.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * The stored polygon of the zone with this code, or null if none is stored.
	 */
	public Route loadZone(String code)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor zone = db.query("table_tariff_zones", new String[]{"id", "id_guid", "name", "store_timestamp"}, "id_guid=? collate nocase", new String[]{code}, null, null, null);
		try
		{
			// Only the first matching row is read; saveZone deletes every row with the same code,
			// so normally there is one.
			if (!zone.moveToFirst())
				return null;
			Route route = new Route();
			route.code = zone.getString(1);
			route.name = zone.getString(2);
			route.timestamp = zone.getLong(3);
			route.points = new Vector();
			Cursor points = db.query("table_tariff_zone_points", new String[]{"lat", "lon"}, "id_tariff_zone=?", new String[]{zone.getString(0)}, null, null, "order_view");
			while (points.moveToNext())
				route.points.add(new LatLon(points.getDouble(0), points.getDouble(1)));
			points.close();
			return route;
		}
		finally
		{
			zone.close();
		}
	}
}
