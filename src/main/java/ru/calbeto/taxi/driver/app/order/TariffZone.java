/*
 * Holds one tariff zone's parameters as decoded from a server packet, plus the Route that
 * Order.setZoneInfo later attaches. parse walks the packet's fields from offset 4 with
 * PacketCodec.sliceField, picks the target by the short code at the start of each field, and
 * finally copies the collected values into a new instance. Unknown codes are skipped, and a field
 * repeated later overwrites the earlier value.
 */
package ru.calbeto.taxi.driver.app.order;

import ru.calbeto.taxi.driver.media.ByteReader;

/**
 * <b>Тарифная схема.</b>
 * 
 * Тарифная схема содержит значения параметров, используемых
 * таксометром для расчета. 
 */
public class TariffZone
{
    public String code;
    int version;
    public long timestamp;
    
    double baseCost;
    int baseMinutes;
    double rate;
    int stepCount;
    int waitMinutes;
    int freeMinutes;
    int idleMinutes;
    int nightMinutes;
    int dayMinutes;
    double surcharge;
    int maxCost;
    
    public Route info;
    
    /**
     * Copied unchanged from field 4118 and passed to TaxometerResult by Order.getZoneValues; its
     * bits are not interpreted in this class.
     */
    int flags = 0;
    
    /**
     * Fields may arrive in any order. Every parameter defaults to zero and the code to an empty
     * string when its field is missing. The version is always set to 0, whatever the packet holds.
     */
    public static TariffZone parse( byte[] p_data )
    {	
	String code = "";
	byte[] fieldData = null;
	int dataPosition = 0;
	
	double baseCost = 0;
	int baseMinutes = 0;
	double rate = 0;
	int stepCount = 0;
	int waitMinutes = 0;
	int freeMinutes = 0;
	int idleMinutes = 0;
	int nightMinutes = 0;
	int dayMinutes = 0;
	double surcharge = 0;
	int maxCost = 0;
	long timestampFromServer = 0;
	int flags = 0;
	
	fieldData = ru.calbeto.packet.PacketCodec.sliceField( p_data, 4 );
	dataPosition = 4; //skip code header

	// Ends when sliceField returns null or the position reaches the end of the packet; the
	// position advances by each slice's length.
	while( null != fieldData && dataPosition < p_data.length )
	{	    
	    dataPosition += fieldData.length;
	    
	    switch( ByteReader.readShort( fieldData, 0 ) )
	    {
		// Base cost, rate and surcharge each have an int code (4097, 4099, 4106) and a double code
		// (6657, 6659, 6666); whichever of the pair arrives last is kept.
		case 4097:
		    {
			baseCost = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    }
		    break;
		case 6657:
			{
			baseCost = ru.calbeto.packet.PacketCodec.decodeDouble( fieldData );
			}
		    	break;
		case 4098:
		    	{
			baseMinutes = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		    	break;
		case 4099:
		    	{
			rate = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		    	break;
		case 6659:
			{
			rate = ru.calbeto.packet.PacketCodec.decodeDouble( fieldData );
			}
		    	break;
		case 4100:
		    	{
			stepCount = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		   	break;
                // Code 1 carries the server timestamp as a long here, whereas Route reads its
                // timestamp from code 6.
                case 1:
                    {
                        timestampFromServer = ru.calbeto.packet.PacketCodec.decodeLong( fieldData );
                    }
                        break;
		case 4101:
		    	{
			freeMinutes = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		    	break;
		case 4102:
		    	{
			idleMinutes = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		   	break;
		case 4103:
		    	{
			nightMinutes = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		    	break;
                case 4104:
                    {
                        dayMinutes = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
                    }
                        break;
		case 4106:
		    	{
			surcharge = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		    	break;				
		case 6666:
			{
			surcharge = ru.calbeto.packet.PacketCodec.decodeDouble( fieldData );
			}
		   	break;
		case 4107:
		    	{
			maxCost = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    	}
		    	break;	
		// Code 0 carries the zone code that Order's lookups match ignoring case. Without it the
		// code stays empty, and getZoneName and getZoneValues never search for that, because they
		// handle an empty argument before searching.
		case 0:
		    	{
			code = ru.calbeto.packet.PacketCodec.decodeString( fieldData );
		    	}
		    break;
		case 4118:
		    {
			flags = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    }
		    break;
		case 4119:
		    {
			waitMinutes = ru.calbeto.packet.PacketCodec.decodeInt( fieldData );
		    }
		    break;
		default:
		    break;
	    }
	    
	    fieldData = ru.calbeto.packet.PacketCodec.sliceField( p_data, dataPosition );
	}
	
	TariffZone tariffZone = new TariffZone();
	tariffZone.code = code;
	tariffZone.version = 0;
	tariffZone.timestamp = timestampFromServer;
	tariffZone.baseCost = baseCost;
	tariffZone.baseMinutes = baseMinutes;
	tariffZone.rate = rate;
	tariffZone.stepCount = stepCount;
	tariffZone.waitMinutes = waitMinutes;
	tariffZone.freeMinutes = freeMinutes;
	tariffZone.idleMinutes = idleMinutes;
	tariffZone.nightMinutes = nightMinutes;
	tariffZone.dayMinutes = dayMinutes;
	tariffZone.surcharge = surcharge;
	tariffZone.maxCost = maxCost;
	tariffZone.flags = flags;
	
	return tariffZone;
    }
}
