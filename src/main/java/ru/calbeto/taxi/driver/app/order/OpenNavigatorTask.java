/*
 * Scheduled task that opens a route on a map from the driver's current position to the owner
 * taxometer's destination coordinates. execute asks GpsTracker for a fix and falls back to an
 * origin of 0,0 when there is no fix, fewer than two values come back, or
 * SpeedCalculator.isZeroPoint accepts the fix. It then hands the origin, the destination, the
 * owner's taxometerHost and a title string to MapLauncher.
 */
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
 * Задача: получает текущие координаты и передаёт их
 * вместе с данными владельца в MapLauncher.
 */

class OpenNavigatorTask extends Task
{
    final Taxometer owner;
    Context context;
    AppContext dataSource;
    
    /**
     * The context and data source are copied from the owner once here, so later changes to
     * owner.context or owner.view are not seen by this task.
     */
    OpenNavigatorTask( Taxometer parent, int interval )
    {
        super( interval );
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
	    // Index 0 of the returned values is read as latitude and index 1 as longitude.
	    if( gpsData.size() >= 2 )
	    {
		if( SpeedCalculator.isZeroPoint( ((Double)gpsData.elementAt( 0 )).doubleValue() , ((Double)gpsData.elementAt( 1 )).doubleValue() ) )
		{
		    lat = 0;
		    lon = 0;
		}
		else
		{		
		    lat = ((Double)gpsData.elementAt( 0 )).doubleValue();
		    lon = ((Double)gpsData.elementAt( 1 )).doubleValue();
		}
	    }
	}		
	MapLauncher.showRouteOnMap( context, dataSource,
		owner.taxometerHost,
		lat, lon,
		destinationLatitude(), destinationLongitude(),
		StringResources.get( context, (short) 347 ) );
    }

    double destinationLatitude()
    {
	return owner.latitude;
    }

    double destinationLongitude()
    {
	return owner.longitude;
    }
}
