/*
 * Decodes a list message: each field with code 1 becomes a ListItem appended in arrival order, and
 * any other code goes to the base Packet parser.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet.Encodable;
import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * Сообщение, содержащее описание списка пунктов.
 */
public final class ItemListMessage extends Packet implements Encodable
{
    final short tagItem = 1;
    Vector items;

    public ItemListMessage(byte[] source) throws ProtocolException
    {
        super(source);
        // typeCode is assigned only once the superclass constructor has returned.
        typeCode = 53;
    }

    @Override
    protected void parseField(int code, byte[] value) throws ProtocolException
    {
        switch (code)
        {
            case 1:
                if (items == null) items = new Vector();
                items.add(new ListItem(value));
                break;
            default:
                super.parseField(code, value);
        }
    }

    public Vector getItems()
    {
        // Returns null, not an empty vector, when no code-1 field was parsed.
        return items;
    }
}
