package ru.calbeto.taxi.driver.protocol.packet;

import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.model.ReferralInfo;
import ru.calbeto.taxi.driver.references.FriendStatusItem;
import ru.calbeto.taxi.driver.media.ByteReader;

/**
 * Incoming packet of type 83 (report): the driver's referral data. Text 246 is the invitation SMS
 * text; each field 0 is one invited friend: the date (8 bytes, ms) at 4, trips done (4 bytes) at 12,
 * the plan (4 bytes) at 16, the completed flag byte at 20, and the name from 21 to the end.
 */
public class ReportPacket extends Packet {
    public ReportPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 83;
    }

    Vector friends;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	if (tag != 0) {
	    super.parseField(tag, data);
	    return;
	}
	if (friends == null)
	    friends = new Vector();
	friends.addElement(new FriendStatusItem(ByteReader.readString(data, 21, data.length - 21, true),
		ByteReader.readLong(data, 4, true), ByteReader.readInt(data, 12), ByteReader.readInt(data, 16),
		ByteReader.readByte(data, 20) == 1));
    }

    public ReferralInfo createReferralInfo() {
	return new ReferralInfo(getText() == null ? "" : getText(), friends == null ? new Vector() : friends);
    }
}
