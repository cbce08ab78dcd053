/*
 * Decodes a menu message and turns it into one cached panel. parseField fills the title, prompt,
 * selection index, choice and icon code lists and a keyed option table from tagged fields.
 * createScreen then builds the panel from whatever has been parsed, so it must be called after
 * parsing.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.Screen;

public class MenuPacket extends ViewPacket
{
	String title;
	Hashtable options;
	Vector choices;
	int selected;
	Vector icons;
	String prompt;
	DetailedPanel menu;

	public MenuPacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		String str;
		int key;
		byte[] bytes;
		int length;
		switch (tag) {
			case 3:
				if (choices == null) {
					choices = new Vector();
				}
				// Bytes 0 to 3 hold the field tag and length, so the body starts at index 4, and
				// repeated fields of this tag append to the same list.
				for (int i = 4; i < value.length; i++) {
					choices.addElement(CodeMapper.map(value[i]));
				}
				break;
			case 4:
				if (icons == null) {
					icons = new Vector();
				}
				for (int i = 4; i < value.length; i++) {
					icons.addElement(CodeMapper.map(value[i]));
				}
				break;
			case 5:
				prompt = PacketCodec.decodeString(value);
				break;
			case 6:
				title = PacketCodec.decodeString(value);
				break;
			case 7:
				if (options == null) {
					options = new Hashtable();
				}
				// one-byte key followed by the option text
				length = ByteReader.readShort(value, 2) - 1;
				if (length < 0 || value.length < 4 + 1 + length) {
					throw new ProtocolException("Invalid field length: " + length);
				}
				key = CodeMapper.map(ByteReader.readByte(value, 4));
				bytes = new byte[length];
				System.arraycopy(value, 4 + 1, bytes, 0, bytes.length);
				str = ByteReader.readString(bytes, true);
				options.put(key, str);
				break;
			case 8:
				selected = PacketCodec.decodeByte(value);
				break;
			default:
				super.parseField(tag, value);
		}
	}

	@Override
	public Screen createScreen()
	{
		// The panel is built once, and later calls return the same panel even if more fields
		// arrive.
		if (this.menu == null) {
			Vector tableLines = new Vector();
			tableLines.add(new ListItem("", prompt));
			this.menu = new DetailedPanel(true, -1, title, tableLines, null, choices, selected, icons, options, "", 0, (short)0, 0, (short)0, 0, false, false, (byte)0);
		}
		return menu;
	}
}
