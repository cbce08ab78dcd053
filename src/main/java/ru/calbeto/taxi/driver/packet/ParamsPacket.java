/*
 * Decodes an incoming packet of type code 30 that holds two numbers and two strings under tags 1
 * to 4; other tags go to the base parser.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;

public class ParamsPacket extends Packet
{
	public int low;
	public int high;
	public String caption;
	public String footer;

	final short keyOne = 1;
	final short keyTwo = 2;
	final short keyThree = 3;
	final short keyFour = 4;

	public ParamsPacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
		typeCode = 30;
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		switch (tag) {
			case keyOne:
				low = PacketCodec.decodeInt(value);
				break;
			case keyTwo:
				// high comes from a one-byte field, so it ranges from -128 to 127, and a raw 0xFF
				// reads as -1.
				high = PacketCodec.decodeByte(value);
				break;
			case keyThree:
				caption = PacketCodec.decodeString(value);
				break;
			case keyFour:
				footer = PacketCodec.decodeString(value);
				break;
			default:
				super.parseField(tag, value);
		}
	}
}
