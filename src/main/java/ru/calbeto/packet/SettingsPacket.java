package ru.calbeto.packet;

/**
 * Incoming packet of type 15 (settings); only the common fields are read.
 */
public class SettingsPacket extends Packet {
    public SettingsPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 15;
    }
}
