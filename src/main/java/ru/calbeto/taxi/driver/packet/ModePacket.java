/*
 * Decodes an incoming packet of type code 70 with a one-byte mode under tag 0 and a name string
 * under tag 1; other tags go to the base parser.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;

public class ModePacket extends Packet
{
	byte mode;
	String name;

	final byte modeIndex = 0;
	final byte nameIndex = 1;

	public ModePacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
		typeCode = 70;
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		switch (tag) {
			case modeIndex:
				mode = PacketCodec.decodeByte(value);
				break;
			case nameIndex:
				name = PacketCodec.decodeString(value);
				break;
			default:
				super.parseField(tag, value);
		}
	}

	/**
	 * Returns zero until a tag 0 field has been parsed.
	 */
	public final byte getMode()
	{
		return mode;
	}
}
