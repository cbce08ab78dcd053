/*
 * Builds an outgoing packet of type code 74 that carries an event code, a text and a level
 * supplied at construction.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;

public class TripEventPacket extends Packet
{
	byte code;
	String eventText;
	byte level;

	private final byte codeIndex = 0;
	private final byte textIndex = 1;
	private final byte levelIndex = 2;

	public TripEventPacket(byte code, String text, byte level)
	{
		super.typeCode = 74;
		this.code = code;
		this.eventText = text;
		this.level = level;
	}

	@Override
	protected Vector encodeFields()
	{
		// The three fields follow the base fields in tag order 0, 1, 2.
		Vector packet = super.encodeFields();
		packet.addElement(PacketCodec.encodeByteField(codeIndex, code));
		packet.addElement(PacketCodec.encodeStringField(textIndex, eventText));
		packet.addElement(PacketCodec.encodeByteField(levelIndex, level));
		return packet;
	}
}
