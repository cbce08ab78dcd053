package ru.calbeto.taxi.driver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.Logger;

public class TariffZoneDbHelper extends SQLiteOpenHelper
{
	private static final String _DB_NAME_ = "db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and each version
	 * step needs its own branch there.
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
		// Only the step from version 1 to 2 is handled; any other pair of versions leaves both
		// tables as they are.
		if(oldVersion == 1 && newVersion == 2)
		{
			db.beginTransaction();
			try
			{
				// Points and zones are deleted in one transaction, so either both tables are
				// emptied or neither is.
				int changedLinesCouont = db.delete("table_tariff_zone_points", null, null);
				Logger.info(String.format("Удалены данные по %d тарифным зонам. Удалено точек: %d", db.delete("table_tariff_zones", null, null), changedLinesCouont));
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
}
