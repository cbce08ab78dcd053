package ru.calbeto.taxi.driver.packet;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.packet.ProtocolException;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.ui.FieldEntry;
import ru.calbeto.taxi.driver.ui.ListNumberEntry;
import ru.calbeto.taxi.driver.ui.ListStringEntry;
import ru.calbeto.taxi.driver.ui.NumberEntry;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.ValidatedItem;

/**
 * Сообщение, содержащее набор типизированных полей.
 */
public class ValuesMessage extends ResultPacket
{
    Vector items;
    String text;
    boolean enabled;

    public ValuesMessage(byte[] bytes) throws ProtocolException
    {
        super(bytes);
    }

    /**
     * Rejects a negative length or offset and any range past the end. Comparing with info.length -
     * offset avoids overflowing offset + length.
     */
    private static byte[] readBytes(byte[] info, int offset, int length) throws ProtocolException
    {
        if (length < 0 || offset < 0 || offset > info.length || length > info.length - offset)
            throw new ProtocolException("Некорректная длина поля: " + length);
        byte[] data = new byte[length];
        System.arraycopy(info, offset, data, 0, length);
        return data;
    }

    /**
     * The values as an input form (text as its title); the answer goes back under this message's
     * code.
     */
    public Screen createForm(Context context)
    {
        return new ValidatedItem(context, resultCode, text, enabled, items == null ? new Vector() : items, true);
    }

    @Override
    protected void parseField(int code, byte[] info) throws ProtocolException
    {
        // Created on the first field of any code, so items stays null only when no field was
        // parsed.
        if (items == null) items = new Vector();

        if (code == 4) // Текст.
        {
            byte[] textData = readBytes(info, 4, ByteReader.readShort(info, 2));
            text = ByteReader.readString(textData, true);
        }
        else if (code == 5) // Доступность.
        {
            byte value = ByteReader.readByte(info, 4);
            // Only the byte 1 enables; any other value disables.
            enabled = (value == 1);
        }
        else if (code == 3) // Значение.
        {
            // Layout: type at 4, id at 5..8, title length at 9..10, title from 11, then typed
            // data.
            byte type = ByteReader.readByte(info, 4); // Тип значения.
            int id = ByteReader.readInt(info, 5); // Идентификатор значения.
            int size = ByteReader.readShort(info, 9); // Длина поясняющего текста.
            byte[] titleData = readBytes(info, 11, size); // Поясняющий текст.
            String title = ByteReader.readString(titleData, true);

            // Example: a title length of 3 puts the data at offset 14.
            int offset = 11 + size; // Начало данных очередного поля.
            FieldEntry item;
            switch (type)
            {
                case 0: // Числовое значение.
                    int x = ByteReader.readInt(info, offset);
                    item = new NumberEntry(id, type, title, x);
                    break;
                case 1: // Вещественное значение.
                    double value = Double.longBitsToDouble(ByteReader.readLong(info, offset, true));
                    item = new NumberEntry(id, type, title, value);
                    break;
                case 2: // Список и значение.
                    int selection = ByteReader.readInt(info, offset);
                    // Reuses the double declared in case 0's neighbour case 1; switch cases share
                    // one scope. The selection takes 4 bytes, and the 8-byte value follows at
                    // offset + 4.
                    value = Double.longBitsToDouble(ByteReader.readLong(info, offset + 4, true));
                    item = new ListNumberEntry(id, type, title, selection, value);
                    break;
                case 3: // Список и значение - строки.
                    selection = ByteReader.readInt(info, offset);
                    // The string takes everything after the 4-byte selection up to the end of the
                    // field.
                    String string = ByteReader.readString(info, offset + 4, info.length - (offset + 4), true);
                    item = new ListStringEntry(id, type, title, selection, string);
                    break;
                default:
                    // An unknown type aborts parsing of the whole message.
                    throw new ProtocolException("Не поддерживаемый тип данных: " + type);
            }
            items.addElement(item);
        }
        else super.parseField(code, info);
    }
}
