/*
 * Parses a route packet into a zone code, a name, a server timestamp and a list of LatLon points.
 * Fields are taken one after another from offset 4 with PacketCodec.sliceField, and each field's
 * type is the short at its start. Latitude and longitude fields are paired in arrival order to
 * form points. Fields of unknown type are skipped.
 */
package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.utils.geo.LatLon;

/**
 * <b>Данные о маршруте.</b>
 * 
 * Разбираются из пакета: название, код тарифной зоны,
 * точки (широта и долгота) и отметка времени.
 */
public class Route
{
    public String code;
    
    public Vector points;
    
    int version;
    public String name;
    public long timestamp;
    
    public static Route parse( byte[] p_data )
    {
	Vector points = new Vector();
	
	double lat = 0;
	double lon = 0;
	boolean hasLat = false;
	boolean hasLon = false;
	
	byte[] fieldData
	= ru.calbeto.packet.PacketCodec.sliceField( p_data, 4 );
	int dataPosition = 4; //skip code header
	
	int version = 0;
	String name = "";
	String code = "";
	long timestampFromServer = 0;
	
	// Stops when sliceField returns null or the running position reaches the end of the packet;
	// each step advances by the length of the slice just read.
	while( null != fieldData && dataPosition < p_data.length ) {
	    dataPosition += fieldData.length;
	
	    switch( ByteReader.readShort( fieldData, 0 ) ) {
	    case 0:
	        version = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
	        break;
	    case 6:
	        {
	            timestampFromServer = ru.calbeto.packet.PacketCodec.decodeLong( fieldData );
	        }
	        break;	        
	    case 1:
	        name = ru.calbeto.packet.PacketCodec.decodeString( fieldData );
	        break;
	    // Field 2 is consumed without its value being stored anywhere.
	    case 2:
	        {
	        ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
	        }
	        break;
	    case 3:
	        {
	            // A coordinate is held until its partner arrives, in either order: lat, lon, lon,
	            // lat yields the two points (lat1, lon1) and (lat2, lon2). A second lat before any
	            // lon replaces the pending one, and a final unpaired coordinate is dropped.
	            lat = ru.calbeto.packet.PacketCodec.decodeDouble( fieldData );
	            if( hasLon )
	            {
	                points.add( new LatLon( lat, lon ) );
	                hasLat = hasLon = false;
	            }
	            else
	            {
	                hasLat = true;
	            }
	        }
	        break;
	    case 4:
	        {
	            lon = ru.calbeto.packet.PacketCodec.decodeDouble( fieldData );
	            if( hasLat )
	            {
	                points.add( new LatLon( lat, lon ) );
	                hasLat = hasLon = false;
	            }
	            else
	            {
	                hasLon = true;
	            }                
	        }
	        break;
	    case 5:
	        {
	            code = ru.calbeto.packet.PacketCodec.decodeString( fieldData );
	        }
	        break;
	    default:
	        break;
	    }
	
	    fieldData = ru.calbeto.packet.PacketCodec.sliceField( p_data, dataPosition );
	}
	
	Route route = new Route();
	route.version = version;
	route.name = name;	
	route.points = points;
	route.code = code;
	route.timestamp = timestampFromServer;
	
	return route;
    }
}
