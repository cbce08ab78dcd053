/*
 * Holds one order's pricing inputs and running taxometer values, filled from server packets one
 * field at a time. readField decodes one field per call, choosing the target by the field code in
 * the first two bytes, with the value starting at offset 4. Tariff zone fields become TariffZone
 * objects appended to tariffZones. The lookup methods find a zone by case-insensitive code in
 * order to read its name, attach its Route, or build a TaxometerResult from either the order-level
 * totals or that zone's parameters.
 */
package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.taxometer.TaxometerResult;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * <b>Структура данных заказа.</b>
 * 
 * Содержит исходные данные для расчета стоимости в таксометре
 * (тарифную информацию), а также информацию о местоположении точек маршрута заказа.
 */
public class Order {

    public byte isTaxometer;

    public double totalCost;

    public int taxometerTime;
    public double taxometerDistanceMeters;
    public int taxometerIdle;
    public int taxometerCost;

    public int freeWaitMinutes;
    public int waitMinutes;
    
    public int timeMinutes;

    int hasLeft;
    int waitingClient;
    int withClient;
    int notPaid;
    
    double costFromServer;
    
    public String tariffZonesCalculation;
    
    public byte timeMode;

    /**
     * Stays null until the first tariff zone field is read. getZoneName, setZoneInfo, getZoneInfo,
     * and getZoneValues called with a non-empty code all iterate it directly, so they need it to
     * be non-null.
     */
    public Vector tariffZones = null; 
    public int noFixSeconds;
    
    public Double timeStep;
    public Double distanceStep;
    
    public int driverManualCost;
    public byte distanceMode;
    
    public Double moneyStep;
    
    public byte moneyMode;
    
    public byte intervalMode;
    
    // 1 - обычный расчет
    // 2 - расчет в простое
    public static byte calcTypeNormal = 1;
    public static byte calcTypeIdle = 2;
    public static byte calcTypeDefault = 0;
    
    public int idleMinutes;
    
    /**
     * Returns the name of the Route attached to the first zone whose code matches ignoring case.
     * An empty code, no match, or a matching zone without a Route all give an empty string, and a
     * later zone with the same code is never examined.
     */
    public String getZoneName( final String p_sCode )
    {
	if( TextFormat.isEmptyString( p_sCode ) )
	{
	    return "";
	}
	
	for( TariffZone tariffZone : (Vector< TariffZone >)tariffZones )
	{
	    if( ! tariffZone.code.equalsIgnoreCase( p_sCode ) )
	    {
		continue;
	    }
	    if( null != tariffZone.info )
	    {
		return tariffZone.info.name;
	    }
	    break;
	}
	
	return "";
    }
    
    /**
     * Attaches the route to the first zone whose code matches ignoring case; if none matches, the
     * route is not kept. A null route code matches no zone, because equalsIgnoreCase returns false
     * for null.
     */
    public void setZoneInfo( final Route p_route )
    {	
	for( TariffZone tariffZone : (Vector< TariffZone >)tariffZones )
	{
	    if( tariffZone.code.equalsIgnoreCase( p_route.code ) )
	    {		
		tariffZone.info = p_route;
		break;
	    }
	}
    }
    
    /**
     * Returns false for null data, an unknown field code or a bad string length, and true when a
     * field was stored. Several fields have two codes, an int form and a double form: 4097 and
     * 6657 for totalCost, 4099 and 6659 for the distance, 4106 and 6666 for the server cost.
     * Whichever of the pair arrives last wins.
     */
    public boolean readField( final byte[] p_data )
    {
	if( null == p_data )
	{
	    return false;
	}
	
	switch( ByteReader.readShort( p_data, 0 ) )
	{
	    case 4097: 
	        {	    
	            totalCost = ByteReader.readInt( p_data, 4 );
	        }
            return true;
	case 6657:
	        {
	            totalCost = ByteReader.readDouble( p_data, 4 );
	        }
	    return true;
	case 4098:
	        {	    
	            taxometerCost = ByteReader.readInt( p_data, 4 );
	        }
	    return true;
	case 4118:
	        {	    
	            waitMinutes = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	    
	case 4119:
	        {	    
	            freeWaitMinutes = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	
	case 4101:
	        {
	            hasLeft = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	
	case 4102:
	        {
	            waitingClient = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	    
	case 4103:
	        {
	            withClient = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	
	case 4104:
	        {
	            notPaid = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	
	case 4105:
	        {
	            taxometerTime = ByteReader.readInt( p_data, 4 );
	        }
	    return true;	    
	case 4099:
	        {	    
	            taxometerDistanceMeters = ByteReader.readInt( p_data, 4 );
	        }
	    return true;
	case 4100:
	        {
	            taxometerIdle = ByteReader.readInt( p_data, 4 );
	        }
	    return true;
	case 4106:
	        {
	            costFromServer = ByteReader.readInt( p_data, 4 );
	        }
	    return true;
	case 6666:
	        {
	            costFromServer = ByteReader.readDouble( p_data, 4 );
	        }
	    return true;
	// tariff zones: 
	case 12289:
	        {
	        // Each zone field adds a new entry even when a zone with the same code is already
	        // present; every lookup uses the first one.
	        TariffZone tariffZone = TariffZone.parse( p_data );
	        if( null == tariffZones )
	        {
	            tariffZones = new Vector();
	        }
	        tariffZones.add( tariffZone );
	        }
	    return true;
	case 4107:
	        {
	            driverManualCost = ByteReader.readInt( p_data, 4 );
	        }
	    return true;
	case 4110:
	        {
	            // Here the eight value bytes are read with readLong and its extra true argument,
	            // then reinterpreted as IEEE 754 double bits, unlike the readDouble cases.
	            moneyStep = Double.valueOf(
	                        Double.longBitsToDouble(
	                                ByteReader.readLong( p_data, 4, true ) ) );
	        }
	    return true;
    case 4111:
            {
                timeMode = ByteReader.readByte( p_data, 4 );
            }
        return true;
	// tariff zones
	case 4108:
	        {
	            // Stored as sent: seconds without a fix before distance mode falls back to time.
	            noFixSeconds = ByteReader.readInt( p_data, 4 );
	        }
	    return true;
	case 4109:
	        {
	            idleMinutes = ByteReader.readInt( p_data, 4 );
	        }
	    return true;    
	case 6659:
	        {
	            taxometerDistanceMeters = ByteReader.readDouble( p_data, 4 );
	        }
	    return true;
	case 4112:
	        {
	            double step = Double.longBitsToDouble(
	                            ByteReader.readLong( p_data, 4, true ) );
	        timeStep = Double.valueOf( step );
	        }
	    return true;
	case 4114:
	        {
	            double step = Double.longBitsToDouble(
	                            ByteReader.readLong( p_data, 4, true ) );
	        distanceStep = Double.valueOf( step );	    
	        }
	    return true;
    case 4113:
            {
                distanceMode = ByteReader.readByte( p_data, 4 );
            }
        return true;
	case 4115:
	        {
	            moneyMode = ByteReader.readByte( p_data, 4 );
	        }
	    return true;
	case 4116:
	        {
	            // The string length is read from offset 2 and must fit in what follows the 4-byte
	            // header. For a 14-byte packet, a length of 10 copies bytes 4 to 13, while 11
	            // returns false and leaves tariffZonesCalculation unchanged.
	            int length = ByteReader.readShort( p_data, 2 );
	            if( length < 0 || length > p_data.length - 4 )
	            {
	                return false;
	            }
	            byte[] stringBytes = new byte[ length ];
	            System.arraycopy( p_data, 4, stringBytes, 0, stringBytes.length);
	            tariffZonesCalculation = ByteReader.readString( stringBytes, true );
	        }
	    return true;
	case 4120:
		{
		    // The last three cases decode through PacketCodec, which receives the whole field
		    // rather than an offset.
		    intervalMode = ru.calbeto.packet.PacketCodec.decodeByte( p_data );
		}
	    return true;
	case 4117:
	    {
	        isTaxometer = ru.calbeto.packet.PacketCodec.decodeByte( p_data );
	    }
	    return true;
	case 4121:
	    {
	        timeMinutes = ru.calbeto.packet.PacketCodec.decodeInt( p_data );
	    }
	    return true;
	    default:
	return false;
	}
    }
    
    /**
     * An empty code yields a result built from the order-level totals and counters. Otherwise the
     * first zone whose code matches ignoring case supplies its tariff parameters through the other
     * TaxometerResult constructor, and null is returned when none matches.
     */
    public TaxometerResult getZoneValues( String p_sCode )
    {    
	TaxometerResult ret = null;
	
	if( TextFormat.isEmptyString( p_sCode ) )
	{
	    return (new TaxometerResult( 
        	    totalCost, taxometerCost, waitMinutes, 
        	    taxometerDistanceMeters, taxometerIdle, 
        	    freeWaitMinutes, hasLeft, waitingClient,
        	    withClient, notPaid, costFromServer, driverManualCost ));
	}
	
	for( TariffZone tariffZone : (Vector< TariffZone >)tariffZones )
	{
	    if( ! tariffZone.code.equalsIgnoreCase( p_sCode ) )
	    {
		continue;
	    }
	    ret = new TaxometerResult( 
		    tariffZone.baseCost, tariffZone.baseMinutes,
		    tariffZone.flags,
		    tariffZone.rate, tariffZone.stepCount,
		    tariffZone.waitMinutes, tariffZone.freeMinutes,
		    tariffZone.idleMinutes, 
		    tariffZone.nightMinutes, tariffZone.dayMinutes,
		    tariffZone.surcharge, tariffZone.maxCost );
	    break;
	}
	
	return ret;
    }
    
    /**
     * Unlike getZoneName, there is no empty-code check. A null code matches nothing and returns
     * null, and a matching zone without an attached Route also gives null.
     */
    public Route getZoneInfo( String p_sCode )
    {    
	Route ret = null;
	
	for( TariffZone tariffZone : (Vector< TariffZone >)tariffZones )
	{
	    if( ! tariffZone.code.equalsIgnoreCase( p_sCode ) )
	    {
		continue;
	    }
	    ret = tariffZone.info;
	    break;
	}
	
	return ret;
    }
}
