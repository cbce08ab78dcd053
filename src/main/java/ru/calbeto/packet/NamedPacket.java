package ru.calbeto.packet;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * Пакет с номером и необязательным названием.
 */
public class NamedPacket extends Packet {

    // Код поля номера
    final byte startCode = 0x0;

    // Код поля названия
    final byte endCode = 0x1;

    /**
     * Номер
     */
    int number;

    /**
     * Название
     */
    String label;

    /**
     * Конструктор (инициализация)
     */
    public NamedPacket(int number, String label) {
        this.typeCode = 67;
        this.number = number;
        this.label = label;
    }

    /**
     * Получение набора полей пакета
     */
    @Override
    protected Vector encodeFields() {
        Vector data = super.encodeFields();
        data.addElement(PacketCodec.encodeShortField(startCode, this.number));
        if (!TextFormat.isEmptyString(this.label)) {
            data.addElement(PacketCodec.encodeStringField(endCode, this.label));
        }
        return data;
    }
}
