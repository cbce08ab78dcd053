/*
 * Decodes an incoming packet of type code 73 that carries a label string under tag 0 and a
 * one-byte code under tag 1, and hands every other tag to the base parser.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;

public class DriverStatusPacket extends Packet
{
	byte code;
	String label;

	private final byte labelTag = 0;
	private final byte codeTag = 1;

	public DriverStatusPacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
		typeCode = 73;
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		switch (tag) {
			case labelTag:
				label = PacketCodec.decodeString(value);
				break;
			case codeTag:
				code = PacketCodec.decodeByte(value);
				break;
			default:
				super.parseField(tag, value);
		}
	}

	/**
	 * Returns zero until a tag 1 field has been parsed.
	 */
	public final byte getCode()
	{
		return code;
	}

	public final String getLabel()
	{
		return label;
	}
}
