/*
 * Decodes a detailed order view and builds one cached table panel from it. parseField gathers rows
 * into sections (ordered, plain, detailed and action items), plus column code lists, a keyed text
 * table, indicators, per-row extras, hints and many layout options. createScreen converts the rows
 * to list items, attaches hints by key and passes everything to the panel. Rows and their extras
 * are linked by a case-insensitive name match, so the order of fields matters.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.DetailedItemData;
import ru.calbeto.taxi.driver.ui.Indicator;
import ru.calbeto.taxi.driver.ui.ItemExtra;
import ru.calbeto.taxi.driver.ui.ItemExtraEntry;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ActionItemData;
import ru.calbeto.taxi.driver.ui.OrderData;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.SimpleItemData;

public class OrderDetailPacket extends ViewPacket
{
	public Vector sections;
	Vector headers;
	Vector cells;
	public int sortOrder;
	public String caption;
	byte layer;
	Vector extras;
	public Hashtable lookup;
	String title;
	String subtitle;
	String footer;
	public int pageSize;
	public short minRows;
	public int gapSize;
	public boolean allowEdit;
	public boolean allowSelect;
	public byte alignment;
	public short rowHeight;
	public int maxRows;
	public boolean readOnly;
	boolean showHeader;
	public Vector hints;
	DetailedPanel table;

	public OrderDetailPacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		// The list is created before any tag is handled, so sections is non-null in every case
		// below and in createScreen once any field has been parsed.
		if (sections == null) {
			sections = new Vector();
		}
		OrderData item;
		String str;
		byte[] bytes;
		int key;
		int length;
		switch (tag) {
			case 3:
				subtitle = PacketCodec.decodeString(value);
				break;
			case 4:
				item = OrderData.fromBytes(value);
				insertItem(item, true);
				break;
			case 5:
				title = PacketCodec.decodeString(value);
				break;
			case 6:
				if (headers == null) {
					headers = new Vector();
				}
				// Each body byte after the 4-byte tag and length header becomes one mapped code,
				// and repeated fields append.
				for (int i = 4; i < value.length; i++) {
					headers.addElement(CodeMapper.map(value[i]));
				}
				break;
			case 7:
				if (cells == null) {
					cells = new Vector();
				}
				for (int i = 4; i < value.length; i++) {
					cells.addElement(CodeMapper.map(value[i]));
				}
				break;
			case 8:
				if (lookup == null) {
					lookup = new Hashtable();
				}
				// one-byte key followed by the text
				length = ByteReader.readShort(value, 2) - 1;
				if (length < 0 || value.length < 4 + 1 + length) {
					throw new ProtocolException("Invalid field length: " + length);
				}
				key = CodeMapper.map(ByteReader.readByte(value, 4));
				bytes = new byte[length];
				System.arraycopy(value, 4 + 1, bytes, 0, bytes.length);
				str = ByteReader.readString(bytes, true);
				lookup.put(key, str);
				break;
			case 9:
				// Unlike tag 8 there is no key byte, so the whole stated body is text.
				length = ByteReader.readShort(value, 2);
				if (length < 0 || value.length < 4 + length) {
					throw new ProtocolException("Invalid field length: " + length);
				}
				bytes = new byte[length];
				System.arraycopy(value, 4, bytes, 0, bytes.length);
				str = ByteReader.readString(bytes, true);
				footer = str;
				break;
			case 10:
				if (extras == null) {
					extras = new Vector();
				}
				// Any failure while building the indicator is rethrown as a ProtocolException that
				// carries the cause's localized message.
				try {
					Indicator indicator = Indicator.fromBytes(value);
					extras.addElement(indicator);
				} catch (Exception e) {
					throw new ProtocolException("Не удалось сформировать информацию об индикаторе: " + e.getLocalizedMessage());
				}
				break;
			case 11:
				layer = PacketCodec.decodeByte(value);
				break;
			case 12:
				sortOrder = PacketCodec.decodeShort(value);
				break;
			case 13:
				pageSize = PacketCodec.decodeShort(value);
				break;
			case 14:
				item = new SimpleItemData(ByteReader.readShort(value, 4), ByteReader.readInt(value, 6));
				insertItem(item, false);
				break;
			case 15:
				// Offsets after the first string skip its length plus its 2-byte length prefix.
				// For a 4-byte string the byte sits at 12, the int at 13 and the last string at
				// 17.
				item = new DetailedItemData(ByteReader.readShort(value, 4),
					PacketCodec.readString(value, 6),
					ByteReader.readByte(value, 6 + ByteReader.readShort(value, 6) + 2),
					ByteReader.readInt(value, 6 + ByteReader.readShort(value, 6) + 2 + 1),
					PacketCodec.readString(value, 6 + ByteReader.readShort(value, 6) + 2 + 1 + 4));
				insertItem(item, false);
				break;
			case 17:
				minRows = (short)PacketCodec.decodeShort(value);
				break;
			case 18:
				gapSize = PacketCodec.decodeInt(value);
				break;
			case 19:
				allowEdit = PacketCodec.decodeBoolean(value);
				break;
			case 20:
				allowSelect = PacketCodec.decodeBoolean(value);
				break;
			case 21:
				alignment = PacketCodec.decodeByte(value);
				break;
			case 22:
				rowHeight = (short)PacketCodec.decodeShort(value);
				break;
			case 23:
				maxRows = PacketCodec.decodeInt(value);
				break;
			case 24:
				readOnly = PacketCodec.decodeBoolean(value);
				break;
			case 25:
				// The four bytes after the text are skipped. With a 5-byte text the select flag is
				// at 4+5+2+4 = 15 and the color string starts at 16.
				str = PacketCodec.readString(value, 4);
				boolean select = ByteReader.readByte(value, 4 + ByteReader.readShort(value, 4) + 2 + 4) == 1;
				String color = PacketCodec.readString(value, 4 + ByteReader.readShort(value, 4) + 2 + 4 + 1);
				ActionItemData namedEntry = new ActionItemData(str, color, select);
				insertItem(namedEntry, false);
				break;
			case 26:
				showHeader = PacketCodec.decodeBoolean(value);
				break;
			case 236:
				caption = PacketCodec.decodeString(value);
				break;
			case 237:
				// The extra goes to the first row already in sections whose name matches its key,
				// ignoring case. Rows parsed after this field get nothing from it, and an extra
				// that matches no row is dropped.
				ItemExtra extra = ItemExtraEntry.parse(value);
				if (extra == null || extra.getKey() == null || sections == null) break;
				for (Enumeration en = sections.elements(); en.hasMoreElements();) {
					OrderData data = (OrderData)en.nextElement();
					if (data.name != null && data.name.equalsIgnoreCase(extra.getKey())) {
						data.extra = extra;
						break;
					}
				}
				break;
			case 238:
				if (hints == null) {
					hints = new Vector();
				}
				extra = ItemExtraEntry.parse(value);
				if (extra != null) {
					hints.add(extra);
				}
				break;
			default:
				super.parseField(tag, value);
		}
	}

	/**
	 * Unordered items are appended. Ordered ones go before the first row with an equal or higher
	 * status, so a new row lands ahead of existing rows that share its status.
	 */
	void insertItem(OrderData aItem, boolean ordered)
	{
		if (!ordered) {
			sections.addElement(aItem);
		} else {
			for (int i = 0; i < sections.size(); i++) {
				OrderData item = (OrderData)sections.elementAt(i);
				if (item.status >= aItem.status) {
					sections.insertElementAt(aItem, i);
					return;
				}
			}
			sections.addElement(aItem);
		}
	}

	@Override
	public Screen createScreen()
	{
		// The panel is built once and reused, so fields parsed afterwards do not change it.
		if (table == null) {
			Vector tableData = new Vector();
			if (sections != null) {
				for (Enumeration en = sections.elements(); en.hasMoreElements();) {
					tableData.add(((OrderData)en.nextElement()).toListItem());
				}
			}
			// attach hints to the rows with a matching key; unmatched hints stay in the list
			if (hints != null && hints.size() > 0) {
				// Walking from the end means removeElementAt(i) only shifts hints that have
				// already been visited. Each hint with a key goes to the first row that has the
				// same key, ignoring case.
				for (int i = hints.size() - 1; i >= 0; i--) {
					ItemExtra hint = (ItemExtra)hints.elementAt(i);
					if (TextFormat.isEmptyText(hint.getKey())) {
						continue;
					}
					for (Enumeration en = tableData.elements(); en.hasMoreElements();) {
						ListItem item = (ListItem)en.nextElement();
						if (TextFormat.isEmptyText(item.getKey())) {
							continue;
						}
						if (!item.getKey().equalsIgnoreCase(hint.getKey())) {
							continue;
						}
						hints.removeElementAt(i);
						item.setExtra(hint);
						break;
					}
				}
			}
			// readOnly is inverted for the panel's first argument.
			table = new DetailedPanel(!readOnly, sortOrder, title, tableData, extras, headers, layer, cells, lookup, subtitle, pageSize, minRows, gapSize, rowHeight, maxRows, allowEdit, allowSelect, alignment);
			// Hints that match no row, including those with empty keys, are added to the panel's
			// extra items.
			if (hints != null && hints.size() > 0) {
				table.getExtraItems().addAll(hints);
			}
			if (!TextFormat.isEmptyString(footer)) {
				table.hint = footer;
			}
			table.setCaption(caption);
		}
		return table;
	}
}
