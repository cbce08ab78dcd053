package ru.calbeto.taxi.driver.ui;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ByteReader;

/**
 * A text extra: key of the row it belongs to, a type and the text shown.
 * Wire form (after the 4-byte field header): string key, byte type, string text.
 */
public class ItemExtraEntry implements ItemExtra {
    String key;
    byte type;
    String text;

    public ItemExtraEntry(String key, byte type, String text) {
        this.key = key;
        this.type = type;
        this.text = text;
    }

    public static ItemExtra parse(byte[] data) {
        if (data == null || data.length < 7) {
            return null;
        }
        int pos = 4;
        String key = PacketCodec.readString(data, pos);
        pos += 2 + ByteReader.readShort(data, pos);
        byte type = ByteReader.readByte(data, pos);
        pos++;
        String text = pos + 2 <= data.length ? PacketCodec.readString(data, pos) : "";
        return new ItemExtraEntry(key, type, text);
    }

    public String getKey() {
        return key;
    }

    public byte getType() {
        return type;
    }

    public void setValue(Object value) {
        text = value == null ? "" : value.toString();
    }

    public int getViewType() {
        return 0;
    }

    public int getLayoutId() {
        return R.layout.list_item_extra;
    }

    public void bindView(View view) {
        ((TextView) view.findViewById(R.id.lie_text)).setText(text);
    }
}
