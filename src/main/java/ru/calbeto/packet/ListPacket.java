/*
 * Decodes a list packet. Each field 0 becomes an OrderData item, field 1 sets the inherited kind,
 * field 2 a serial number, and field 3 extra data kept apart from the items. After parsing,
 * attachTasks moves each extra whose key matches an item name onto that item, leaving unmatched
 * extras for getTasks.
 */
package ru.calbeto.packet;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * Пакет, содержащий список элементов.
 */
public class ListPacket extends Packet {

    // Элементы списка
    Vector items;

    // Дополнительные данные к элементам
    Vector tasks;
    public int serial;

    /**
     * Конструктор (инициализация).
     */
    public ListPacket(byte[] arr) throws ProtocolException {
        super(arr);
        this.typeCode = 60;
    }

    /**
     * Парсинг полезной нагрузки
     */
    @Override
    protected void parseField(int type, byte[] data) throws ProtocolException {
        // Created before any field is handled, so items is non-null once any field has been
        // parsed; attachTasks relies on this whenever tasks exist.
        if (this.items == null) {
            this.items = new Vector();
        }
        switch (type) {
            case 0:
                this.items.addElement(this.parseItem(data));
                break;

            case 1:
                this.kind = PacketCodec.decodeByte(data);
                break;

            case 2:
                this.serial = PacketCodec.decodeInt(data);
                break;

            case 3:
                if (this.tasks == null) {
                    this.tasks = new Vector();
                }
                ru.calbeto.taxi.driver.ui.ItemExtra task = ru.calbeto.taxi.driver.ui.ItemExtraEntry.parse(data);
                if (task != null) {
                    this.tasks.add(task);
                }
                break;

            default:
                super.parseField(type, data);
                break;
        }
    }

    /**
     * Получение элемента списка
     *
     * @param data набор байт
     */
    ru.calbeto.taxi.driver.ui.OrderData parseItem(byte[] data) {
        // The flags byte is at offset 4, and the item itself is decoded from offset 5.
        byte flags = ru.calbeto.taxi.driver.media.ByteReader.readByte(data, 4);
        ru.calbeto.taxi.driver.ui.OrderData item = ru.calbeto.taxi.driver.ui.OrderData.fromBytes(
                data, 5);
        item.flags = flags;

        return item;
    }

    /**
     * Получение элементов списка
     */
    public Vector getItems() {
        if (this.items == null) {
            this.items = new Vector();
        }
        return this.items;
    }

    /**
     * Получение дополнительных данных, не привязанных к элементам
     */
    public Vector getTasks() {
        // Null if no field 3 arrived; after attachTasks it holds only the unmatched extras.
        return this.tasks;
    }

    /**
     * Привязывает дополнительные данные к элементам списка с тем же именем
     */
    public void attachTasks() {
        ru.calbeto.taxi.driver.ui.ItemExtra task;

        if (this.tasks != null && this.tasks.size() > 0) {
            // Walking backward means removeElementAt(i) only shifts entries already visited.
            for (int i = this.tasks.size() - 1; i >= 0; --i) {
                task = (ru.calbeto.taxi.driver.ui.ItemExtra) this.tasks.elementAt(i);
                if (TextFormat.isEmptyText(task.getKey())) continue;
                Iterator it = this.items.iterator();
                while (it.hasNext()) {
                    ru.calbeto.taxi.driver.ui.OrderData item;
                    // Items with an empty name never match, and the first case-insensitive name
                    // match takes the extra. If two extras share a key, both attach to the same
                    // item, and the lower-index one, handled last, is kept.
                    if (TextFormat.isEmptyText((item = (ru.calbeto.taxi.driver.ui.OrderData) it.next()).name) || !item.name.equalsIgnoreCase(task.getKey()))
                        continue;
                    this.tasks.removeElementAt(i);
                    item.extra = task;
                    break;
                }
            }
        }
    }
}
