package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.packet.PacketCodec;

/**
 * One typed field of an input query: id, type, caption and value. getBytes() is the field id
 * sent back with the value (string field 100 beside it).
 */
public abstract class FieldEntry {
    public int id;
    protected byte type;
    protected String title;
    protected Object value;

    public FieldEntry(int id, byte type, String title, Object value) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public byte getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Object getRawValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDisplayValue(Context context) {
        return value == null ? "" : value.toString();
    }

    public byte[] getBytes() {
        return PacketCodec.encodeIntField(101, id);
    }
}
