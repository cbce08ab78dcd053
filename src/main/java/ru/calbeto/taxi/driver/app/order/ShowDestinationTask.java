package ru.calbeto.taxi.driver.app.order;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.location.GpsTracker;
import ru.calbeto.location.MapLauncher;
import ru.calbeto.location.SpeedCalculator;
import ru.calbeto.messages.AppContext;
import ru.calbeto.messages.Task;
import ru.calbeto.taxi.driver.tablecache.StringResources;

/**
 * Задача: получает текущие координаты и показывает маршрут
 * до адреса назначения заказа.
 */
class ShowDestinationTask extends Task
{
    final Taxometer owner;
    Context context;
    AppContext dataSource;
    
    ShowDestinationTask( Taxometer parent, int dstLabel )
    {
        super( dstLabel );
        owner = parent;
        context = owner.context;
    	dataSource = owner.view;
    }    
    
    @Override
    protected void execute() 
    {
	Vector gpsData = new Vector();		
	double lat = 0;
	double lon = 0;
	
	if( GpsTracker.obtainFix( context, dataSource, gpsData ) )
	{
	    if( gpsData.size() >= 2
		    && !SpeedCalculator.isZeroPoint( ((Double)gpsData.elementAt( 0 )).doubleValue() , ((Double)gpsData.elementAt( 1 )).doubleValue() ) )
	    {
		lat = ((Double)gpsData.elementAt( 0 )).doubleValue();
		lon = ((Double)gpsData.elementAt( 1 )).doubleValue();
	    }
	}		
	MapLauncher.showRouteOnMap( context, dataSource,
		owner.taxometerHost,
		lat, lon,
		owner.zoneLatitude, owner.zoneLongitude,
		StringResources.get( context, (short) 347 ) );
    }
}
