/*
 * Builds an outgoing packet with type code 58 that carries a one-byte command and, when positive,
 * an integer operation code after the base fields.
 */
package ru.calbeto.packet;

import java.util.Vector;

public class CommandPacket extends Packet {
    public CommandPacket(byte command, int opCode) {
	this.typeCode = 58;

	this.command = command;
	this.opCode = opCode;
    }

    public CommandPacket(int command, int opCode) {
        // Narrows through byteValue, which keeps only the low 8 bits, so 300 becomes 44.
        this(Integer.valueOf(command).byteValue(), opCode);
    }

    final byte commandTag = 0;
    byte command;

    final byte opCodeTag = 1;
    int opCode;

    @Override
    protected Vector encodeFields() {
	Vector v = super.encodeFields();

	v.addElement(PacketCodec.encodeByteField(commandTag, command));
	// A zero or negative opCode writes no field, though describe still prints it.
	if (opCode > 0)
	v.addElement(PacketCodec.encodeIntField(opCodeTag, opCode));

	return v;
    }

    @Override
    public String describe() {
    	return String.format("%s; команда: %d; код операции: %d", super.describe(), command, opCode);
    }
}
