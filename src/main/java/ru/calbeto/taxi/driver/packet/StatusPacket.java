/*
 * Decodes a type 13 status packet into an order data object and a numeric status.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.app.order.OrderData;
import ru.calbeto.taxi.driver.media.ByteReader;

public class StatusPacket extends Packet
{
	public int status;
	public OrderData statusInfo;

	public StatusPacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
		typeCode = 13;
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		if (statusInfo == null) {
			statusInfo = new OrderData();
		}
		// Each field is first offered to statusInfo. Only fields it does not take are checked
		// further: tag 25, read from the field's own header bytes, fills status, and any other tag
		// goes to the base parser.
		if (!statusInfo.parse(value)) {
			if (ByteReader.readShort(value, 0) != 25) {
				super.parseField(tag, value);
			} else {
				this.status = PacketCodec.decodeInt(value);
			}
		}
	}
}
