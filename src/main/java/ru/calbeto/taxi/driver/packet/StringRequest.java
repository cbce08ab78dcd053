/*
 * Builds an outgoing packet of type code 63 whose only added field is the given text under tag 0,
 * placed after the base fields.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;

public class StringRequest extends Packet
{
	String requestText;

	public StringRequest(String text)
	{
		super.typeCode = 63;
		this.requestText = text;
	}

	@Override
	protected Vector encodeFields()
	{
		Vector packet = super.encodeFields();
		packet.addElement(PacketCodec.encodeStringField(0, requestText));
		return packet;
	}
}
