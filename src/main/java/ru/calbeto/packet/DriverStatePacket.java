/*
 * Decodes a driver state message from bytes. The Packet constructor walks the fields and calls
 * parseField for each one, which stores single values, collects label lists, a keyed value table,
 * raw bytes and alerts, and builds list rows. Rows are added through addEntry, which keeps rows
 * and sourceRows in step, and field 23 can later change them in place through updateEntry. A true
 * field 17 zeroes the badges of rows already added, so the order of fields in the packet decides
 * which rows it affects.
 */
package ru.calbeto.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Пакет состояния водителя.
 */
public class DriverStatePacket extends Packet {

    public boolean online;

    // Элементы списка и исходные данные, из которых они получены
    public Vector rows;
    /**
     * sourceRows.elementAt(i) is the object whose toListItem() produced rows.elementAt(i).
     */
    public Vector sourceRows;

    /**
     * Created on the first field 25 and stays null if none arrived.
     */
    public Vector alerts;

    /**
     * Written by field 6 (read as a short) and by field 24 (read as an int); whichever comes later
     * in the packet wins.
     */
    public int mode;

    public String title;

    public boolean urgent;

    public int offset;

    public byte level;

    public int index = 0;

    byte priority;

    public int count;

    public int interval;

    public short speedLimit;

    public int radius;

    /**
     * Filled by field 4, keyed by a mapped one-byte code; a repeated code replaces the earlier
     * string.
     */
    public Hashtable values;

    public short zone;

    public String name;
    public Vector primaryLabels;
    public Vector secondaryLabels;
    /**
     * Filled by field 10; each such field appends to what earlier ones stored.
     */
    Vector bytes;

    final byte CODE_A = 0x1;
    final byte CODE_B = 0x2;

    public boolean inService;

    public boolean closed;
    boolean accepted = false;

    /**
     * Конструктор (инициализация)
     */
    public DriverStatePacket(byte[] arr) throws ProtocolException {
        super(arr);
        // The base constructor has already parsed every field by this point, so parseField cannot
        // rely on typeCode.
        this.typeCode = 64;
    }

    /**
     * Парсинг полезной нагрузки
     */
    @Override
    protected void parseField(int type, byte[] data) throws ProtocolException {
        switch (type) {
            case 0:
                this.online = PacketCodec.decodeBoolean(data);
                break;

            case 1:
                this.name = PacketCodec.decodeString(data);
                break;

            case 2:
                // Each list is created on the first field of its kind, and repeated fields 2 add
                // to it.
                if (this.primaryLabels == null) {
                    this.primaryLabels = new Vector();
                }
                // The payload starts at offset 4, after the 2-byte type and 2-byte length, and
                // each byte is mapped on its own, so a 7-byte field adds three labels.
                for (int i = 4; i < data.length; ++i) {
                    this.primaryLabels.addElement(
                            ru.calbeto.taxi.driver.media.CodeMapper.map(data[i])
                    );
                }
                break;

            case 3:
                if (this.secondaryLabels == null) {
                    this.secondaryLabels = new Vector();
                }
                for (int i = 4; i < data.length; ++i) {
                    this.secondaryLabels.addElement(
                            ru.calbeto.taxi.driver.media.CodeMapper.map(data[i])
                    );
                }
                break;

            case 4:
                if (this.values == null) {
                    this.values = new Hashtable();
                }
                // The key is the single byte at offset 4, mapped through CodeMapper; the string
                // follows it.
                Integer key = Integer.valueOf(
                        ru.calbeto.taxi.driver.media.CodeMapper.map(
                                ru.calbeto.taxi.driver.media.ByteReader.readByte(
                                        data, 4
                                )
                        )
                );
                int len = ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 2);
                // The length at offset 2 counts the key byte, so len - 1 string bytes must fit
                // after offset 5. For example, len 4 copies bytes 5..7 and needs at least 8 bytes
                // of data, and len 0 is rejected.
                if (len < 1 || len - 1 > data.length - 5) {
                    throw new ProtocolException("Неверная длина подпакета");
                }
                byte[] str = new byte[len - 1];
                System.arraycopy(data, 5, str, 0, str.length);
                this.values.put(
                        key,
                        ru.calbeto.taxi.driver.media.ByteReader.readString(str, true)
                );
                break;

            case 5:
                ru.calbeto.taxi.driver.ui.OrderData cc = ru.calbeto.taxi.driver.ui.OrderData.fromBytes(data);
                // Order entries take the sorted insert; entries from fields 12, 13 and 21 are
                // always appended.
                this.addEntry(cc, true);
                break;

            case 6:
                this.mode = PacketCodec.decodeShort(data);
                break;

            case 7:
                this.title = PacketCodec.decodeString(data);
                break;

            case 8:
                this.count = PacketCodec.decodeShort(data);
                break;

            case 9:
                // Decoded as an int and narrowed to its low byte, so 300 becomes 44.
                this.priority = (byte) PacketCodec.decodeInt(data);
                break;

            case 10:
                // Copies bytes 4 up to 4 plus the length at offset 2; a length of 3 copies bytes
                // 4, 5 and 6.
                this.appendBytes(data, 4, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 2) + 4);
                break;

            case 11:
                this.interval = PacketCodec.decodeByte(data);
                break;

            case 12:
                ru.calbeto.taxi.driver.ui.SimpleItemData item = new ru.calbeto.taxi.driver.ui.SimpleItemData(
                        ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 4), ru.calbeto.taxi.driver.media.ByteReader.readInt(data, 6)
                );
                this.addEntry(item, false);
                break;

            case 13:
                // A short sits at 4, then a string whose length short is at 6 and whose text
                // starts at 8. With text length L, the byte follows at L+8, an int at L+9 and a
                // second string at L+13; for L = 3 these are 11, 12 and 16.
                ru.calbeto.taxi.driver.ui.DetailedItemData sl = new ru.calbeto.taxi.driver.ui.DetailedItemData(
                        ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 4),
                        PacketCodec.readString(data, 6),
                        ru.calbeto.taxi.driver.media.ByteReader.readByte(data, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 6) + 8),
                        ru.calbeto.taxi.driver.media.ByteReader.readInt(data, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 6) + 9),
                        PacketCodec.readString(data, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 6) + 13)
                );
                this.addEntry(sl, false);
                break;

            case 14:
                this.zone = (short) PacketCodec.decodeShort(data);
                break;

            case 15:
                this.offset = PacketCodec.decodeInt(data);
                break;

            case 16:
                this.inService = PacketCodec.decodeBoolean(data);
                break;

            case 17:
                this.closed = PacketCodec.decodeBoolean(data);
                // Only a true value calls setAccepted, so a false field 17 leaves the badges
                // untouched.
                if (this.closed) {
                    this.setAccepted(this.closed);
                }
                break;

            case 18:
                this.level = PacketCodec.decodeByte(data);
                break;

            case 19:
                this.speedLimit = (short) PacketCodec.decodeShort(data);
                break;

            case 20:
                this.radius = PacketCodec.decodeInt(data);
                break;

            case 21:
                String label = PacketCodec.readString(data, 4);
                // With the label length L read at 4, the four bytes from L+6 to L+9 are not read.
                // The flag byte sits at L+10 and the action id at L+11, which is 15 and 16 for L =
                // 5.
                boolean canClear = ru.calbeto.taxi.driver.media.ByteReader.readByte(data, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 4) + 10) == 1;
                String actionId = PacketCodec.readString(data, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 4) + 10 + 1);
                ru.calbeto.taxi.driver.ui.ActionItemData action = new ru.calbeto.taxi.driver.ui.ActionItemData(label, actionId, canClear);
                this.addEntry(action, false);
                break;

            case 22:
                this.urgent = PacketCodec.decodeBoolean(data);
                break;

            case 23:
                // Only rows added by earlier fields can match, so an update placed before its row
                // has no effect.
                this.updateEntry(data);
                break;

            case 24:
                this.mode = PacketCodec.decodeInt(data);
                break;

            case 25:
                if (this.alerts == null) {
                    this.alerts = new Vector();
                }
                ru.calbeto.taxi.driver.ui.ItemExtra notify = ru.calbeto.taxi.driver.ui.ItemExtraEntry.parse(data);
                // Entries that parse to null are dropped.
                if (notify != null) {
                    this.alerts.add(notify);
                }
                break;

            default:
                super.parseField(type, data);
                break;
        }
    }

    /**
     * Добавление элемента; при сортировке он встает перед первым
     * элементом с порядком не меньше его статуса
     */
    void addEntry(ru.calbeto.taxi.driver.ui.OrderData listItem, boolean sort) {
        int i;
        if (this.rows == null) {
            this.rows = new Vector();
        }
        if (this.sourceRows == null) {
            this.sourceRows = new Vector();
        }
        // The sorted insert applies only when sort is set and the status is nonzero. The entry
        // goes before the first row whose order is at least that status, so with orders 1, 3 and 5
        // and status 3 it lands at index 1. With no such row it is appended.
        if (sort && listItem.status != 0) {
            for (i = 0; i < this.rows.size(); ++i) {
                if (!(((ru.calbeto.taxi.driver.ui.ListItem) this.rows.elementAt(i)).getOrder() >= listItem.status)) continue;
                this.rows.insertElementAt(listItem.toListItem(), i);
                // Both vectors get the same index, so sourceRows stays parallel to rows.
                this.sourceRows.insertElementAt(listItem, i);
                return;
            }
        }
        this.rows.addElement(listItem.toListItem());
        this.sourceRows.addElement(listItem);
    }

    /**
     * When closed is true, sets the badge of every row present at that moment to 0; rows added
     * afterwards keep their own badges.
     */
    void setAccepted(boolean closed) {
        this.accepted = closed;
        if (closed && this.rows != null) {
            Enumeration it = this.rows.elements();
            while (it.hasMoreElements()) {
                ((ru.calbeto.taxi.driver.ui.ListItem) it.nextElement()).setBadge(0);
            }
        }
    }

    void appendBytes(byte[] data, int offset, int max) {
        if (this.bytes == null) {
            this.bytes = new Vector();
        }
        // Copies data[offset] up to but not including data[max], wrapping each byte as a Byte.
        for (int i = offset; i < max; ++i) {
            this.bytes.addElement(new Byte(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, i)));
        }
    }

    /**
     * Обновление первого элемента списка, найденного по ключу
     */
    final void updateEntry(byte[] data) {
        String key = PacketCodec.readString(data, 4);

        // With key length L (the short at 4), the kind byte is at L+6 and the values start at L+7;
        // for L = 4 these are 10 and 11.
        byte kind = ru.calbeto.taxi.driver.media.ByteReader.readByte(data, ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 4) + 6);
        int offset = ru.calbeto.taxi.driver.media.ByteReader.readShort(data, 4) + 6 + 1;
        // An empty key, or no rows yet, makes the field do nothing.
        if (ru.calbeto.taxi.driver.media.TextFormat.isEmptyString(key) || this.rows == null) {
            return;
        }
        Enumeration it = this.rows.elements();
        while (it.hasMoreElements()) {
            ru.calbeto.taxi.driver.ui.ListItem entry = (ru.calbeto.taxi.driver.ui.ListItem) it.nextElement();
            // A row matches by alias if it is an ActionItem, or by key, ignoring case either way;
            // only the first match is changed.
            if ((entry instanceof ru.calbeto.taxi.driver.ui.ActionItem
                    && key.equalsIgnoreCase(((ru.calbeto.taxi.driver.ui.ActionItem) entry).getAlias()))
                    || key.equalsIgnoreCase(entry.getKey())) {
                switch (kind) {
                    case 1:
                        entry.setPrimaryValue(ru.calbeto.taxi.driver.media.ByteReader.readLong(data, offset, true));
                        // Kind 1 reads two 8-byte longs back to back, the second at offset + 8.
                        offset += 8;
                        entry.setSecondaryValue(ru.calbeto.taxi.driver.media.ByteReader.readLong(data, offset, true));
                        break;
                    case 2:
                        // Badge updates are skipped once an earlier true field 17 in this packet
                        // has set accepted.
                        if (!this.accepted) {
                            entry.setBadge(ru.calbeto.taxi.driver.media.ByteReader.readByte(data, offset));
                        }
                        break;
                    // Any other kind still ends the search at the first matching row, leaving it
                    // unchanged.
                    default:
                        break;
                }
                return;
            }
        }
    }
}
