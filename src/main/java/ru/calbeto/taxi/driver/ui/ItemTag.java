package ru.calbeto.taxi.driver.ui;

/**
 * New value for the extra of a row (bus 69): key and type of the extra, and the value.
 */
public class ItemTag {
    String key;
    byte type;
    Object value;

    public ItemTag(String key, byte type, Object value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public byte getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
