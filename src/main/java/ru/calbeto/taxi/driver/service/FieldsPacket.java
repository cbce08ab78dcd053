/*
 * Outgoing packet whose body is the base packet's encoded fields followed by caller-built fields,
 * appended in vector order.
 */
package ru.calbeto.taxi.driver.service;

import java.util.Vector;

import ru.calbeto.packet.Packet;

/**
 * Исходящий пакет из готовых полей (каждое поле уже закодировано PacketCodec).
 */
class FieldsPacket extends Packet {
    final Vector fields;

    FieldsPacket(int type, Vector fields) {
        this.typeCode = type;
        this.fields = fields;
    }

    @Override
    protected Vector encodeFields() {
        // If the base returns null, nothing is appended and null is passed on; the stored vector
        // is the caller's own, not a copy.
        Vector data = super.encodeFields();
        if (data != null && fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                data.addElement(fields.elementAt(i));
            }
        }
        return data;
    }
}
