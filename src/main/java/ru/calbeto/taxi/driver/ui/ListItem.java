/*
 * Row model for the panel lists. It holds a key that updates match without regard to case, a title
 * and subtitle, two counts and an order used to keep rows sorted. It also holds position, region,
 * distance, radius, a badge, an extra state and an action target, and a row can be read from a
 * server field.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.taxi.driver.media.ByteReader;

import ru.calbeto.utils.geo.LatLon;

public class ListItem {
    String key, subtitle;
    public String title;
    int count, altCount;

    public int order;

    int position;
    LatLon region;
    int badge;

    public View view;

    ItemExtra extra;

    double distance, radius;

    String actionTarget;

    /**
     * Sets all three strings to empty; the two- and three-argument constructors leave subtitle
     * null.
     */
    protected ListItem() {
        subtitle = "";
        title = "";
        key = "";
    }

    public ListItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public ListItem(String key, String title, int count) {
        this(key, title);
        this.count = count;
    }

    public ListItem(String key, String title, String subtitle, int count) {
        this(key, title, count);
        this.subtitle = subtitle;
    }

    /**
     * Row sent by the server as one field: after the 4-byte field header, string key then string
     * title (each a 2-byte length and UTF-8 bytes).
     */
    public ListItem(byte[] field) {
        // The title's offset skips the header, the key's 2-byte length and the key's bytes: a
        // 3-byte key puts the title at 4 + 2 + 3 = 9.
        this(PacketCodec.readString(field, 4),
                PacketCodec.readString(field, 4 + 2 + ByteReader.readUnsignedShort(field, 4)));
    }

    public String getKey() {
        return key;
    }

    public void setDistance(double value) {
        distance = value;
    }

    public void setPosition(int value) {
        position = value;
    }

    public void setExtra(ItemExtra value) {
        extra = value;
    }

    public void setRegion(LatLon value) {
        region = value;
    }

    /**
     * Index 0 gives the primary count; any other index gives the secondary count.
     */
    public final int getCountOf(int index) {
        if (index == 0) {
            return count;
        } else {
            return altCount;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setRadius(double value) {
        radius = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public final void addCount(int value) {
        count += value;
    }

    public int getOrder() {
        return order;
    }

    public void setBadge(int value) {
        badge = value;
    }

    public int getPosition() {
        return position;
    }

    public ItemExtra getExtra() {
        return extra;
    }

    /**
     * What the row opens (an address, a phone or a link), or null.
     */
    public String getActionTarget() {
        return actionTarget;
    }

    /**
     * The long is narrowed to int, so values outside the int range wrap.
     */
    public void setPrimaryValue(long value) {
        count = (int) value;
    }

    public void setSecondaryValue(long value) {
        altCount = (int) value;
    }

    public LatLon getRegion() {
        return region;
    }

    @Override
    public String toString() {
        // Shows only the title; a null title prints as null.
        return String.format("%s", title);
    }
}
