/*
 * Base of all protocol packets. The byte-array constructor checks the input, skips the header and
 * hands each field to parseField; subclasses override it and fall back to it for codes 255, 248
 * and 246. For sending, encodeFields builds the header, type code and timestamp, and subclasses
 * append their own fields. toBytes then adds position, heading, tag and note, joins everything and
 * writes the total length into the header.
 */
package ru.calbeto.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * Корневой класс всех пакетов протокола.
 */
public abstract class Packet {

    protected final String protocolName = "Fleet Packets";

    public boolean ready = false;

    public boolean enabled = true;

    final short typeMask = 0xFF;

    /**
     * Код типа пакета.
     */
    protected byte kind = 0;

    /**
     * Тип пакета.
     */
    protected int typeCode = 0;

    /**
     * Sent as fields 254 and 253 only when both are nonzero.
     */
    public double longitude = 0;
    public double latitude = 0;

    protected String text;

    /**
     * Sent as field 251 only when positive.
     */
    public int heading = 0;

    public int sequenceNumber;

    /**
     * Время пакета
     */
    public long timestamp = 0;

    public String note;

    public String tag;

    /**
     * Set only by setTexts; each flag stays false until a nonempty text is given.
     */
    public boolean hasPrimaryText;
    public boolean hasSecondaryText;
    public String primaryText;
    public String secondaryText;

    /**
     * Конструктор (инициализация)
     */
    public Packet() {
    }

    /**
     * Конструктор (инициализация из байтового массива)
     */
    public Packet(byte[] arr) throws ProtocolException {
        // Rejects null, or arrays shorter than 5 bytes, before any byte is read.
        this.validate(arr);
        // Длина заголовка зависит от стартового символа
        int ptr = arr[0] == '*' ? 5 : 7;
        byte[] data;
        // A '*' header is 1 start byte, 2 length bytes and 2 type bytes, so fields begin at 5;
        // with '+' the length takes 4 bytes, so fields begin at 7. Parsing stops when sliceField
        // returns null or the pointer reaches the end.
        while ((data = PacketCodec.sliceField(arr, ptr)) != null && ptr < arr.length) {
            // The field's first two bytes give its code, and the whole field, header included, is
            // passed on, so subclass parsers read their payload from offset 4.
            this.parseField(ByteReader.readShort(data, 0), data);
            ptr += data.length;
        }
    }

    /**
     * Получение типа пакета
     */
    public final byte getKind() {
        return this.kind;
    }

    /**
     * Парсинг полезной нагрузки
     */
    protected void parseField(int type, byte[] data) throws ProtocolException {
        switch (type) {
            case 255:
                this.kind = PacketCodec.decodeByte(data);
                break;

            case 248:
                this.sequenceNumber = PacketCodec.decodeInt(data);
                break;

            case 246:
                this.text = PacketCodec.decodeString(data);
                break;

            default:
                // Unknown codes are only logged, so a packet with unsupported fields still parses.
                Logger.log(String.format(
                        "Не поддерживаемый тип подпакета: %04x",
                        ByteReader.readShort(data, 0)
                ));
                break;
        }
    }

    /**
     * Установка текстовых полей
     *
     * @param primaryText   Первое текстовое поле
     * @param secondaryText Второе текстовое поле
     */
    public void setTexts(String primaryText, String secondaryText) {
        // Empty values are ignored and never clear earlier text or flags.
        if (!TextFormat.isEmptyString(primaryText)) {
            this.hasPrimaryText = true;
            this.primaryText = primaryText;
        }

        if (!TextFormat.isEmptyString(secondaryText)) {
            this.hasSecondaryText = true;
            this.secondaryText = secondaryText;
        }
    }

    /**
     * Проверяет правильность переданной информации
     *
     * @param arr Массив байт
     * @throws ProtocolException Нарушение структуры пакета
     */
    protected void validate(byte[] arr) throws ProtocolException {
        if (arr == null) {
            throw new ProtocolException("Пакет отсутствует");
        } else if (arr.length < 5) {
            throw new ProtocolException("Неверная длина пакета");
        }
    }

    /**
     * Значения пакета по ключам (есть только у пакетов с настройками)
     */
    public Hashtable getValues() {
        // Base packets return null, so callers must check the result.
        return null;
    }

    /**
     * Получение текста
     */
    public String getText() {
        return this.text;
    }

    /**
     * Получение типа
     */
    public final int getTypeCode() {
        return this.typeCode;
    }

    /**
     * Формирование заголовка и полей пакета
     */
    protected Vector encodeFields() {
        try {
            Vector data = new Vector();
            // '+' with a 4-byte length placeholder for Encodable packets, '*' with 2 bytes
            // otherwise; toBytes fills in the length later.
            data.addElement(new byte[] {this instanceof Encodable ? (byte) '+' : (byte) '*'});
            data.addElement(this instanceof Encodable ? new byte[]{0, 0, 0, 0} : new byte[]{0, 0});

            byte[] type = new byte[2];
            ByteReader.writeShort(type, 0, this.getTypeCode());
            data.addElement(type);
            // The timestamp is sent as field 252 only when positive.
            if (this.timestamp > 0) {
                data.addElement(PacketCodec.encodeLongField(252, this.timestamp));
            }
            return data;
        } catch (Exception e) {
            // Any failure is logged with the type code, and null is returned instead of a partial
            // list.
            ErrorLogger.log("Ошибка создания пакета: " + this.typeCode, e);
            return null;
        }
    }

    /**
     * Получение массива байт, соответствующего пакету
     */
    public byte[] toBytes() throws ProtocolException {
        // Subclass fields come first, after the header and timestamp; position, heading, tag and
        // note follow in that order.
        Vector data = this.encodeFields();
        if (!NumberUtils.isZero(this.latitude) && !NumberUtils.isZero(this.longitude)) {
            data.addElement(PacketCodec.encodeDoubleField(254, this.latitude));
            data.addElement(PacketCodec.encodeDoubleField(253, this.longitude));
        }
        if (this.heading > 0) {
            data.addElement(PacketCodec.encodeIntField(251, this.heading));
        }
        if (!TextFormat.isEmptyText(this.tag)) {
            data.addElement(PacketCodec.encodeStringField(247, this.tag));
        }

        if (!TextFormat.isEmptyString(this.note)) {
            data.addElement(PacketCodec.encodeStringField(249, this.note));
        }
        if (data == null) {
            throw new ProtocolException("Отсутствуют данные для формирования пакета");
        } else if (((byte[]) data.firstElement())[0] == '*' || ((byte[]) data.firstElement())[0] == '+') {
            // Needs at least the start byte, the length placeholder and the type code.
            if (data.size() >= 3) {
                int size = 0;
                // The first pass sums the piece lengths; a '*' packet with no fields is 1 + 2 + 2
                // = 5 bytes.
                for (Enumeration itemsHead = data.elements(); itemsHead.hasMoreElements(); size += ((byte[]) itemsHead.nextElement()).length) {
                }
                byte[] newHead = new byte[size];
                int pos = 0;
                for (Enumeration itemsHead = data.elements(); itemsHead.hasMoreElements(); ) {
                    byte[] item = (byte[]) itemsHead.nextElement();
                    System.arraycopy(item, 0, newHead, pos, item.length);
                    pos += item.length;
                }
                // Запись полной длины пакета в заголовок
                if (this instanceof Encodable) {
                    // The length at offset 1 counts the whole packet, header included, and
                    // overwrites the zero placeholder.
                    ByteReader.writeInt(newHead, 1, (long) newHead.length);
                } else {
                    ByteReader.writeShort(newHead, 1, newHead.length);
                }
                return newHead;
            } else {
                throw new ProtocolException("Недостаточно данных для формирования пакета");
            }
        } else {
            throw new ProtocolException("Неправильное начало пакета");
        }
    }

    /**
     * Получение строкового представления пакета
     */
    public String describe() {
        // %tc renders the timestamp as a full date and time.
        return String.format("(%s) type: %04x; time: %tc; lat: %f; lon: %f", this.getClass().toString(), typeCode, timestamp, latitude, longitude);
    }
}
