/*
 * Turns a result packet into typed form fields. Code 4 sets the title text, code 5 sets the
 * enabled flag, and each code 3 field adds one FieldEntry chosen by its type byte. createForm
 * wraps the collected entries in a ValidatedItem. Other codes reach ResultPacket, though each call
 * first makes sure items exists.
 */
package ru.calbeto.taxi.driver.packet;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.packet.ProtocolException;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.ui.BooleanEntry;
import ru.calbeto.taxi.driver.ui.ChoiceItem;
import ru.calbeto.taxi.driver.ui.FieldEntry;
import ru.calbeto.taxi.driver.ui.ListNumberEntry;
import ru.calbeto.taxi.driver.ui.ListStringEntry;
import ru.calbeto.taxi.driver.ui.NumberEntry;
import ru.calbeto.taxi.driver.ui.RangeEntry;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.StringEntry;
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
     * Copies a bounds-checked slice, so a length or offset outside info raises ProtocolException
     * instead of an array index error.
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
        // items is null only if no field was parsed, and an empty vector stands in for it then.
        return new ValidatedItem(context, resultCode, text, enabled, items == null ? new Vector() : items, true);
    }

    @Override
    protected void parseField(int code, byte[] info) throws ProtocolException
    {
        // This runs before the code is checked, so any parsed field, even one the superclass
        // handles, leaves items non-null.
        if (items == null) items = new Vector();

        if (code == 4) // Текст.
        {
            byte[] textData = readBytes(info, 4, ByteReader.readShort(info, 2));
            text = ByteReader.readString(textData, true);
        }
        else if (code == 5) // Доступность.
        {
            byte value = ByteReader.readByte(info, 4);
            // Only a byte of exactly 1 enables the form; 0, 2 or -1 all leave it disabled.
            enabled = (value == 1);
        }
        else if (code == 3) // Значение.
        {
            // Each field after the first four bytes is laid out as: byte 4 the type, bytes 5 to 8
            // the id, bytes 9 to 10 the title length, and then the title.
            byte type = ByteReader.readByte(info, 4); // Тип значения.
            int id = ByteReader.readInt(info, 5); // Идентификатор значения.
            int size = ByteReader.readShort(info, 9); // Длина поясняющего текста.
            byte[] titleData = readBytes(info, 11, size); // Поясняющий текст.
            String title = ByteReader.readString(titleData, true);

            // Type-specific data follows the title, so a 6-byte title puts it at byte 17.
            int offset = 11 + size; // Начало данных очередного поля.
            FieldEntry item;
            switch (type)
            {
                case 0: // Числовое значение.
                    int x = ByteReader.readInt(info, offset);
                    item = new NumberEntry(id, type, title, x);
                    break;
                case 1: // Вещественное значение.
                    // Eight bytes are read as a long, using the flag passed to readLong, and
                    // reinterpreted as the bits of a double.
                    double value = Double.longBitsToDouble(ByteReader.readLong(info, offset, true));
                    item = new NumberEntry(id, type, title, value);
                    break;
                case 2: // Список и значение.
                    int selection = ByteReader.readInt(info, offset);
                    // The selection index takes the first 4 bytes, so the double begins at offset
                    // + 4.
                    value = Double.longBitsToDouble(ByteReader.readLong(info, offset + 4, true));
                    item = new ListNumberEntry(id, type, title, selection, value);
                    break;
                case 3: // Список и значение - строки.
                    selection = ByteReader.readInt(info, offset);
                    // The string runs from offset + 4 to the end of the field and has no length
                    // prefix.
                    String string = ByteReader.readString(info, offset + 4, info.length - (offset + 4), true);
                    item = new ListStringEntry(id, type, title, selection, string);
                    break;
                case 4: // Логическое значение: байт 1 - да.
                    item = new BooleanEntry(id, type, title, ByteReader.readByte(info, offset) == 1);
                    break;
                case 5: // Разделитель.
                case 6: // Заголовок группы.
                    // Separators and group headings carry no data beyond the title.
                    item = new StringEntry(id, type, title, "", 0);
                    break;
                case 7: // Число из диапазона: минимум, максимум, значение.
                    item = new RangeEntry(id, type, title, ByteReader.readInt(info, offset), ByteReader.readInt(info, offset + 4), ByteReader.readInt(info, offset + 8));
                    break;
                case 8: // Выбор из списка: байт 1 - несколько вариантов, затем варианты (длина и текст) до конца поля.
                    Vector options = new Vector();
                    // The loop steps by 2 plus each option's length. For example, with offset 17,
                    // an option of length 2 read at 18 has its text at 20 to 21, and the next
                    // option starts at 22.
                    for (int at = offset + 1; at < info.length; at += 2 + ByteReader.readShort(info, at))
                        options.addElement(ByteReader.readString(readBytes(info, at + 2, ByteReader.readShort(info, at)), true));
                    CharSequence[] texts = new CharSequence[options.size()];
                    options.copyInto(texts);
                    item = new ChoiceItem(id, type, title, texts, ByteReader.readByte(info, offset) == 1, 0);
                    break;
                default:
                    // Any other type byte rejects the whole packet.
                    throw new ProtocolException("Не поддерживаемый тип данных: " + type);
            }
            items.addElement(item);
        }
        else super.parseField(code, info);
    }
}
