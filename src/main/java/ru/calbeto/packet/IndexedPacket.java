/*
 * Adds an integer index, carried as field code 0, to a packet. It is written after the base fields
 * when encoding and read back when parsing; other codes pass on to Packet.
 */
package ru.calbeto.packet;

import java.util.Vector;

/**
 * Пакет, имеющий индекс.
 */
public class IndexedPacket extends Packet {

    // Код поля индекса
    final byte indexTag = 0x0;

    public int index;

    /**
     * Конструктор (инициализация)
     */
    protected IndexedPacket(int index) {
        this.index = index;
    }

    /**
     * Список полей
     */
    @Override
    protected Vector encodeFields() {
        Vector data = super.encodeFields();
        data.addElement(PacketCodec.encodeIntField(this.indexTag, this.index));
        return data;
    }

    /**
     * Конструктор (инициализация из набора байт)
     */
    protected IndexedPacket(byte[] arr) throws ProtocolException {
        super(arr);
    }

    /**
     * Установка данных
     */
    @Override
    protected void parseField(int type, byte[] data) throws ProtocolException {
        switch (type) {
            // indexTag is a compile-time constant, which lets it serve as a case label.
            case indexTag:
                this.index = PacketCodec.decodeInt(data);
                break;

            default:
                super.parseField(type, data);
                break;
        }
    }
}
