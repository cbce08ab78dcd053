/*
 * Decodes a packet with two int fields. Codes 1 and 2 fill width and height, code 0 goes to
 * IndexedPacket for the index, and anything else goes to Packet.
 */
package ru.calbeto.packet;

/**
 * Пакет с двумя целочисленными полями
 */
public class SlotPacket extends IndexedPacket {

    // Код поля width
    final byte minCode = 0x1;

    // Код поля height
    final byte maxCode = 0x2;

    public int width;

    public int height;

    /**
     * Конструктор (инициализация)
     */
    public SlotPacket(byte[] arr) throws ProtocolException {
        super(arr);
        // Set only after the base constructor has parsed every field.
        this.typeCode = 18;
    }

    /**
     * Парсинг полезной нагрузки
     */
    @Override
    protected void parseField(int type, byte[] data) throws ProtocolException {
        switch (type) {
            case minCode:
                this.width = PacketCodec.decodeInt(data);
                break;

            case maxCode:
                this.height = PacketCodec.decodeInt(data);
                break;

            default:
                super.parseField(type, data);
                break;
        }
    }
}
