/*
 * Decodes the result of a type 32 exchange: tag 0 is a result code, tag 1 an extra integer, tag 2
 * a message and tag 239 a success flag, with other tags passed to the base parser. PacketFactory
 * also uses it as the fallback for unlisted subtypes, and getView returns null here.
 */
package ru.calbeto.packet;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.Screen;

public class ResultPacket extends Packet {
    public ResultPacket(byte[] data) throws ProtocolException {
	super(data);

	this.typeCode = 32;
    }

    protected int resultCode;
    protected String message;
    protected int extra;
    public boolean success;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case 0:
	    resultCode = PacketCodec.decodeInt(data);
	    break;
	case 1:
	    extra = PacketCodec.decodeInt(data);
	    break;
	// Success is true only when the flag byte equals 1, and it stays false when the tag is absent.
	case 239:
	    success = PacketCodec.decodeBoolean(data);
	    break;
	case 2:
	    message = PacketCodec.decodeString(data);
	    break;
	default:
	    super.parseField(tag, data);
	    break;
	}
    }

    public int getResultCode() {
	return resultCode;
    }

    public String getMessage() {
	return message;
    }

    public boolean hasMessage() {
	return !TextFormat.isEmptyString(message);
    }

    public int getExtra() {
	return extra;
    }

    public Screen getView() {
	return null;
    }
}
