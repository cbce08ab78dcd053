package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 44 (driver): 0 balance, 1 score (negative = hidden), 2 rating,
 * 3 settlements; or 4 the verdict on an uploaded photo (1 confirmed, 2 rejected, text 246 = message).
 */
public class DriverPacket extends Packet {
    public DriverPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 44;
    }

    public String balance;
    public double score;
    public String rating;
    public String settlements;
    public int photoStatus;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case 0:
	    balance = PacketCodec.decodeString(data);
	    break;
	case 1:
	    score = PacketCodec.decodeDouble(data);
	    break;
	case 2:
	    rating = PacketCodec.decodeString(data);
	    break;
	case 3:
	    settlements = PacketCodec.decodeString(data);
	    break;
	case 4:
	    photoStatus = PacketCodec.decodeByte(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }
}
