/*
 * Decodes a tagged binary packet into typed fields and into a Hashtable of values under integer
 * keys. The constructor passes the bytes to Packet. parseField handles one tag with its payload:
 * it decodes the payload through PacketCodec, stores the result in a field, a table entry or both,
 * and hands unrecognised tags to the parent. Tags 7, 8 and 9 carry sub-records, read with
 * ByteReader at fixed offsets and collected into a name table, a unit list and a charge list. Tag
 * 36 changes the enabled flag of a charge already collected by tag 9, so it has effect only after
 * that charge's record has been parsed.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.ConfigKeys;
import ru.calbeto.taxi.driver.app.order.Charge;
import ru.calbeto.taxi.driver.app.order.RateServiceEntry;
import ru.calbeto.taxi.driver.app.order.Surcharge;
import ru.calbeto.taxi.driver.app.order.TextServiceEntry;
import ru.calbeto.taxi.driver.app.order.ActionEntry;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.CodeMapper;

/**
 *  Пакет, поля которого разбираются по тегам в таблицу значений.
 */
public class DriverRecord extends Packet {
	
	/**
	 * Single-bit values for use with hasFlag, for example hasFlag(bitmaskOne, flagBit4).
	 */
	public static byte flagBit1 = 1;
	
	public static byte flagBit2 = 2;
	
	public static byte flagBit4 = 4;
	
	public static byte flagBit8 = 8;
	
	public static byte flagBit16 = 16;
	
	public static byte flagBit32 = 32;
	
	public static byte flagBit64 = 64;
	
	/**
	 * From 128 upward the values are declared short because a byte holds at most 127.
	 */
	public static short flagBit128 = 128;
	
	public static short flagBit256 = 256;
	
	public static short flagBit512 = 512;
	
	public static short flagBit1024 = 1024;
	
	/**
	 * Mode values are powers of two like the flags, and modeDefault has the same value as
	 * modeSingle.
	 */
	public static byte modeSingle = 1;
	
	public static byte modeDouble = 2;
	
	public static byte modeTriple = 4;
	
	public static byte modeDefault = 1;
	
    /**
     * Fields from here to isDebug are set by parseField from their tags, and most of them are also
     * copied into values. A field keeps its Java default (false, 0 or null) when its tag is
     * absent.
     */
    boolean isSoundOn;

    boolean isVibrationOn;

    boolean isAutoAccept;

    int zoneCode;

    int paymentCode;

    /**
     * Built only by tag 21, with one mapped element added for each occurrence of the tag. It
     * reaches the table only through getValues, under key 19.
     */
    Vector extraItems;

    /**
     * Set by tag 89 and returned by getLabel; it is never put into values.
     */
    String label;

    int sleepTimeout;

	/**
	 * Set by tag 23 and mirrored under key 21.
	 */
	public int priority;
	
	/**
	 * Raw byte from tag 24 (key 22); bitmaskTwo comes from tag 25 (key 23). Bits in either can be
	 * tested with hasFlag and the flagBit constants.
	 */
	public byte bitmaskOne;
	
	public byte bitmaskTwo;
	
	int retryCount;
	
	/**
	 * Value from tag 0, stored under key 77 and returned by getRecordId.
	 */
	int recordId;
	
	int sessionId;
	
	boolean isActive;
	
	int counter;
	
	boolean isReady;
	
	/**
	 * Set by tag 34 only; unlike most fields it has no entry in values.
	 */
	public String title;
	
	public int maxCount;
	
	/**
	 * Created by parseNames on the first tag 7 and shared with values under key 5. Later tag 7
	 * records therefore show up in the table through the same object.
	 */
	Hashtable namesByCode;
	
	/**
	 * ActionEntry list from tag 8, shared with values under key -4.
	 */
	Vector units;
	
	boolean isPaid;
	
	String comment;
	
	public boolean isLocked;
	
	public boolean isVisible;
	
	public boolean isSilent;
	
	public boolean isOffline;
	
	public boolean isDebug;
	
	/**
	 *  Таблица разобранных значений по ключам
	 */
	Hashtable values;
	
	/**
	 * Created on the first parseField call with setSize(6), so it starts with six null elements
	 * rather than empty.
	 */
	public Vector slots;
	
	/**
	 * Charge list built by tag 9 and mirrored under key 7. Tag 36 changes its elements in place.
	 */
	Vector entries;
	
	long timestamp;
	
	byte smallCode;
	
	double rate;
	
	String caption;
	
	int offset;
	
	/**
	 * These serve as switch labels, which works because each is final with a constant initializer.
	 * There are no constants for 2 and 3, so those tags reach super.parseField.
	 */
	final byte tagZero = 0;
	
	final byte tagOne = 1;
	
	final byte tagFour = 4;
	
	final byte tagFive = 5;
	
	final byte tagSix = 6;
	
	final byte tagSeven = 7;
	
	final byte tagEight = 8;
	
	final byte tagNine = 9;
	
	final byte tagTen = 10;
	
	final byte tagEleven = 11;
	
	final byte tagTwelve = 12;
	
	final byte tagThirteen = 13;
	
	final byte tagFourteen = 14;
	
	final byte tagFifteen = 15;
	
	final byte tagSixteen = 16;
	
	final byte tagSeventeen = 17;
	
	final byte tagEighteen = 18;
	
	final byte tagNineteen = 19;
	
	final byte tagTwenty = 20;
	
	final byte tagTwentyOne = 21;
	
	final byte tagTwentyTwo = 22;
	
	final byte tagTwentyThree = 23;
	
	final byte tagTwentyFour = 24;
	
	final byte tagTwentyFive = 25;
	
	final byte tagTwentySix = 26;
	
	final byte tagTwentySeven = 27;
	
	final byte tagTwentyEight = 28;
	
	final byte tagTwentyNine = 29;
	
	final byte tagThirty = 30;
	
	final byte tagThirtyOne = 31;
	
	final byte tagThirtyTwo = 32;
		
	final byte tagThirtyThree = 33;
	
	final byte tagThirtyFour = 34;
	
	final byte tagThirtyFive = 35;
	
	final byte tagThirtySix = 36;
	
	final byte tagThirtySeven = 37;
	
	final byte tagThirtyEight = 38;
	
	final byte tagThirtyNine = 39;
	
	final byte tagForty = 40;
	
	final byte tagFortyOne = 41;
	
	final byte tagFortyTwo = 42;
	
	final byte tagFortyThree = 43;
	
	final byte tagFortyFour = 44;
	
	final byte tagFortyFive = 45;
	
	final byte tagFortySix = 46;
	
	final byte tagFortySeven = 47;
	
	final byte tagFortyEight = 48;
	
	final byte tagFortyNine = 49;
	
	final byte tagFifty = 50;
	
	final byte tagFiftyOne = 51;
	
	final byte tagFiftyTwo = 52;
	
	final byte tagFiftyThree = 53;
	
	final byte tagFiftyFour = 54;
	
	final byte tagFiftyFive = 55;
	
	/**
	 * From 56 upward the constants are int; both widths are valid labels in a switch on the int
	 * tag.
	 */
	final int tagFiftySix = 56;
	
	final int tagFiftySeven = 57;
	
	final int tagFiftyEight = 58;
	
	final int tagFiftyNine = 59;

    final int tagSixty = 60;

    final int tagSixtyOne = 61;

    final int tagSixtyTwo = 62;

    final int tagSixtyThree = 63;

    final int tagSixtyFour = 64;

    final int tagSixtyFive = 65;

    final int tagSixtySix = 66;

    final int tagSixtySeven = 67;

    final int tagSixtyEight = 68;

    final int tagSixtyNine = 69;

    final int tagSeventy = 70;

    final int tagSeventyOne = 71;

    final int tagSeventyTwo = 72;

    final int tagSeventyThree = 73;

    final int tagSeventyFour = 74;

    final int tagSeventyFive = 75;

    final int tagSeventySix = 76;

    final int tagSeventySeven = 77;

    final int tagSeventyEight = 78;

    final int tagSeventyNine = 79;

    final int tagEighty = 80;

    final int tagEightyOne = 81;

    final int tagEightyTwo = 82;

    final int tagEightyThree = 83;

    final int tagEightyFour = 84;

    final int tagEightyFive = 85;

    final int tagEightySix = 86;

    final int tagEightySeven = 87;

    final int tagEightyEight = 88;

    final int tagEightyNine = 89;

    final int tagNinety = 90;

    /**
	 * Конструктор класса 
	 */
	public DriverRecord(byte[] data) throws ProtocolException {
		// Fields without initializers, such as values and slots, keep whatever parseField assigns
		// even if it runs inside super(data). This holds because Java runs explicit field
		// initializers only after the super call returns.
		super(data);	
	}
	
	/**
	 * Проверка наличия определенного флага
	 */
	public static final boolean hasFlag(int flags, int flagsCheck) {
		// Returns true only when every bit of flagsCheck is set in flags. For example, hasFlag(5,
		// 4) is true, while hasFlag(5, 6) is false because 5 & 6 is 4; a flagsCheck of 0 always
		// gives true.
		return (flags & flagsCheck) == flagsCheck;
	}
	
	/**
	 * Разбор значения поля по его тегу; неизвестные теги передаются родителю
	 */
	@Override
	protected void parseField(int tag, byte[] data) throws ProtocolException {
		
		// Because values is created lazily, it stays null until the first field is parsed, and
		// getValues then returns null.
		if (values == null) {
			values = new Hashtable();
		}
		
		if (slots == null) {
			slots = new Vector();
			slots.setSize(6);
		}
		
		// Table keys do not equal tags. Most tags from 4 to 33 map to the tag minus 2 (tag 16 goes
		// to key 14), but tag 0 goes to 77, tag 1 to -2, tag 8 to -4, tag 28 to 27 and tag 29 to
		// 26.
		switch (tag) {
			case tagZero:
				this.recordId = PacketCodec.decodeInt(data);
				values.put(new Integer(77), new Integer(recordId));
			break;
			case tagOne:
				this.sessionId = PacketCodec.decodeInt(data);
				values.put(new Integer(-2), new Integer(sessionId));
			break;
			case tagFour:
				// Only a byte equal to 1 gives true; 0, 2 or any other value gives false.
				this.isActive = PacketCodec.decodeByte(data) == 1 ? true : false;
				values.put(new Integer(2), new Boolean(isActive));
			break;
			case tagFive:
				this.counter = PacketCodec.decodeInt(data);
				values.put(new Integer(3), new Integer(counter));
			break;
			case tagSix:
				this.timestamp = PacketCodec.decodeLong(data);
				values.put(new Integer(4), new Long(timestamp));
			break;
			case tagSeven:
				// parseNames fills the shared table, so putting it again under key 5 only replaces
				// the entry with the same object.
				parseNames(data);
				values.put(new Integer(5), namesByCode);
			break;
			case tagEight:
				parseUnits(data);
				values.put(new Integer(-4), units);
			break;
			case tagNine:
				parseEntries(data);
				values.put(new Integer(7), entries);
			break;
			case tagTen:
				this.isReady = PacketCodec.decodeByte(data) == 1 ? true : false;
				values.put(new Integer(8), new Boolean(isReady));
			break;
			case tagEleven:
				this.isPaid = PacketCodec.decodeByte(data) == 1 ? true : false;
				values.put(new Integer(9), new Boolean(isPaid));
			break;
			case tagTwelve:
				this.comment = PacketCodec.decodeString(data);
				values.put(new Integer(10), comment);
			break;
			case tagThirteen:
				this.smallCode = PacketCodec.decodeByte(data);
				values.put(new Integer(11), new Byte(smallCode));
			break;
			case tagFourteen:
				this.rate = PacketCodec.decodeDouble(data);
				values.put(new Integer(12), new Double(rate));
			break;
			case tagFifteen:
				this.caption = PacketCodec.decodeString(data);
				values.put(new Integer(13), caption);
			break;
		
			case tagSixteen:
				this.isSoundOn = PacketCodec.decodeByte(data) == 1 ? true : false;
				values.put(new Integer(14), new Boolean(isSoundOn));
			break;
			case tagSeventeen:
				this.isVibrationOn = PacketCodec.decodeByte(data) == 1 ? true : false;
				values.put(new Integer(15), new Boolean(isVibrationOn));
			break;
			case tagEighteen:
				this.isAutoAccept = PacketCodec.decodeByte(data) == 1 ? true : false;
				values.put(new Integer(16), new Boolean(isAutoAccept));
			break;
			case tagNineteen:
				// Masking with 0xff reads the byte as unsigned, so 0xFF gives 255 instead of -1
				// and the range is 0 to 255.
				this.zoneCode = PacketCodec.decodeByte(data) & 0xff;
				values.put(new Integer(17), new Integer(zoneCode));
			break;
			case tagTwenty:
				this.paymentCode = PacketCodec.decodeByte(data) & 0xff;
				values.put(new Integer(18), new Integer(paymentCode));
			break;
			case tagTwentyOne:
                if (this.extraItems == null){
                    this.extraItems = new Vector();
                }
                // Each tag 21 occurrence appends one element, so repeated tags accumulate rather
                // than overwrite.
                extraItems.addElement(CodeMapper.map(PacketCodec.decodeByte(data)));
			break;

            case tagTwentyTwo:
                this.sleepTimeout = PacketCodec.decodeShort(data);
                // Autoboxing makes the key an Integer 20 and the value a Short, the same types the
                // explicit constructors produce elsewhere.
                this.values.put(20, (short)sleepTimeout);
            break;

            case tagTwentyThree:
                this.priority = PacketCodec.decodeInt(data);
                values.put(new Integer(21), new Integer(priority));
            break;
		
			case tagTwentyFour:
				this.bitmaskOne = PacketCodec.decodeByte(data);
				values.put(new Integer(22), new Byte(bitmaskOne));
			break;
			case tagTwentyFive:
				this.bitmaskTwo = PacketCodec.decodeByte(data);
				values.put(new Integer(23), new Byte(bitmaskTwo));
			break;
			case tagTwentySix:
				this.retryCount = PacketCodec.decodeShort(data);
				// The short is widened into the int field and narrowed back for the table, so the
				// stored Short equals the decoded value.
				values.put(new Integer(24), new Short((short) retryCount));
			break;
			case tagTwentySeven:
				this.offset = PacketCodec.decodeShort(data);
				values.put(new Integer(25), new Short((short) offset));
			break;
			case tagTwentyEight:
				// This tag has no field; its flag exists only under key 27.
				byte state = PacketCodec.decodeByte(data);
				values.put(new Integer(27), new Boolean(state == 1));
			break;
			case tagTwentyNine:
				// From here on, flags use decodeBoolean instead of comparing a byte with 1.
				this.isLocked = PacketCodec.decodeBoolean(data);
				values.put(new Integer(26), new Boolean(isLocked));
			break;
			case tagThirty:
				this.isVisible = PacketCodec.decodeBoolean(data);
				values.put(new Integer(28), new Boolean(isVisible));
			break;
			case tagThirtyOne:
				this.isSilent = PacketCodec.decodeBoolean(data);
				values.put(new Integer(29), new Boolean(isSilent));
			break;
			case tagThirtyTwo:
				this.isOffline = PacketCodec.decodeBoolean(data);
				values.put(new Integer(30), new Boolean(isOffline));
			break;
			case tagThirtyThree:
				this.isDebug = PacketCodec.decodeBoolean(data);
				values.put(new Integer(31), new Boolean(isDebug));
			break;
			case tagThirtyFour:
				// title gets no table entry.
				this.title = PacketCodec.decodeString(data);
			break;	
			case tagThirtyFive:
				this.maxCount = PacketCodec.decodeInt(data);
				values.put(new Integer(32), new Integer(maxCount));
			break;			
			case tagThirtySix:
				// This has effect only for charges added by earlier tag 9 fields; otherwise the
				// payload is dropped.
				updateEntryState(data);
			break;
			case tagThirtySeven: {
				Integer key = new Integer(34);
				// Tags 37 to 42 map to keys 34 to 39 (the tag minus 3), and each holds a short
				// widened to Integer.
				values.put(key, new Integer(PacketCodec.decodeShort(data)));
			}
			break;
			case tagThirtyEight: {
				Integer key = new Integer(35);
				values.put(key, new Integer(PacketCodec.decodeShort(data)));
			}
			break;
			case tagThirtyNine: {
				Integer key = new Integer(36);
				values.put(key, new Integer(PacketCodec.decodeShort(data)));
			}
			break;
			case tagForty: {
				Integer key = new Integer(37);
				values.put(key, new Integer(PacketCodec.decodeShort(data)));
			}
			break;
			case tagFortyOne: {
				Integer key = new Integer(38);
				values.put(key, new Integer(PacketCodec.decodeShort(data)));
			}
			break;
			case tagFortyTwo: {
				Integer key = new Integer(39);
				values.put(key, new Integer(PacketCodec.decodeShort(data)));
			}
			break;
			case tagFortyThree: {
				Integer key = new Integer(40);
				values.put(key, PacketCodec.decodeString(data));
			}
			break;
			case tagFortyFour: {
				Integer key = new Integer(41);
				// The byte is widened with its sign, so 0xFF is stored as -1, unlike the masked
				// tags 19 and 20.
				values.put(key, new Integer(PacketCodec.decodeByte(data)));
			}
			break;
			case tagFortyFive: {
				Integer key = new Integer(42);
				// Tags 45 to 55 hold ints. Tags 45 to 50 take keys 42 to 47, tags 51 to 53 take
				// keys 50 to 52, and tags 54 and 55 take keys 48 and 49.
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFortySix: {
				Integer key = new Integer(43);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFortySeven: {
				Integer key = new Integer(44);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFortyEight: {
				Integer key = new Integer(45);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFortyNine: {
				Integer key = new Integer(46);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFifty: {
				Integer key = new Integer(47);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyOne: {
				Integer key = new Integer(50);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyTwo: {
				Integer key = new Integer(51);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyThree: {
				Integer key = new Integer(52);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyFour: {
				Integer key = new Integer(48);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyFive: {
				Integer key = new Integer(49);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftySix: {
				Integer key = new Integer(53);
				// Tag 56 maps to key 53 and tag 57 to key 54, then three keys go out of order: tag
				// 58 to 56, tag 59 to 57 and tag 60 to 55. Tags 61 to 73 then map to the tag minus
				// 3, ending with tag 73 at key 70.
				values.put(key, new Double(PacketCodec.decodeDouble(data)));
			}
			break;
			case tagFiftySeven: {
				Integer key = new Integer(54);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyEight: {
				Integer key = new Integer(56);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagFiftyNine: {
				Integer key = new Integer(57);
				values.put(key, PacketCodec.decodeString(data));
			}
			break;
			case tagSixty: {
				Integer key = new Integer(55);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagSixtyOne: {
				Integer key = new Integer(58);
				values.put(key, PacketCodec.decodeString(data));
			}
			break;
			case tagSixtyTwo: {
				Integer key = new Integer(59);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagSixtyThree: {
				Integer key = new Integer(60);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagSixtyFour: {
				Integer key = new Integer(61);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
			case tagSixtyFive: {
				Integer key = new Integer(62);
				values.put(key, PacketCodec.decodeString(data));
			}
			break;
			case tagSixtySix: {
				Integer key = new Integer(63);
				values.put(key, new Double(PacketCodec.decodeDouble(data)));
			}
			break;
            case tagSixtySeven:
			 {
				Integer key = new Integer(64);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
            case tagSixtyEight:
			 {
				Integer key = new Integer(65);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
            case tagSixtyNine:
            {
                Integer key = new Integer(66);
                values.put(key, new Integer(PacketCodec.decodeInt(data)));
            }
            break;
            case tagSeventy:
			 {
				Integer key = new Integer(67);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
            case tagSeventyOne:
			 {
				Integer key = new Integer(68);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
            case tagSeventyTwo:
			 {
				Integer key = new Integer(69);
				values.put(key, PacketCodec.decodeString(data));
			}
			break;
            case tagSeventyThree:
			 {
				Integer key = new Integer(70);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
			break;
            case tagSeventyFour:
            {
                Integer key = new Integer(71);
                // Tags 74 and 75 take keys 71 and 72 and hold the decoded Boolean.
                values.put(key, PacketCodec.decodeBoolean(data));
            }
            break;
            case tagSeventyFive:
            {
                Integer key = new Integer(72);
                values.put(key, PacketCodec.decodeBoolean(data));
            }
            break;
            case tagSeventySix: {
				Integer key = new Integer(73);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
            break;
            case tagSeventySeven: {
				Integer key = new Integer(74);
				values.put(key, new Integer(PacketCodec.decodeInt(data)));
			}
            break;
            case tagSeventyEight: {
				// The key comes from ConfigKeys rather than a literal, so its number is defined
				// there; if it equals a literal key used here, the two tags overwrite each other.
				Integer key = ConfigKeys.BOOLEAN_KEY;
				values.put(key, PacketCodec.decodeBoolean(data));
			}
            break;
            case tagSeventyNine: {
				Integer key = ConfigKeys.STRING_KEY;
				values.put(key, PacketCodec.decodeString(data));
			}
            break;
            case tagEighty: {
                // Tags 80 to 84 use their own tag numbers as keys.
                Integer key = new Integer(80);
                values.put(key, PacketCodec.decodeString(data));
            }
            break;
            case tagEightyOne: {
                Integer key = new Integer(81);
                values.put(key, PacketCodec.decodeString(data));
            }
            break;
            case tagEightyTwo: {
                Integer key = new Integer(82);
                values.put(key, PacketCodec.decodeString(data));
            }
            break;
            case tagEightyThree: {
                Integer key = new Integer(83);
                values.put(key, PacketCodec.decodeString(data));
            }
            break;
            case tagEightyFour: {
                Integer key = new Integer(84);
                values.put(key, PacketCodec.decodeString(data));
            }
            break;
            case tagEightyFive: {
                // Tags 85 and 86 take keys 78 and 79, tag 87 takes 85, and tag 90 takes 86.
                Integer key = new Integer(78);
                values.put(key, PacketCodec.decodeBoolean(data));
            }
            break;
            case tagEightySix: {
                Integer key = new Integer(79);
                values.put(key, PacketCodec.decodeBoolean(data));
            }
            break;
            case tagEightySeven: {
                Integer key = new Integer(85);
                values.put(key, PacketCodec.decodeBoolean(data));
            }
            break;
            case tagEightyEight: {
                // Key 688 lies far outside the range the other tags use.
                Integer key = new Integer(688);
                values.put(key, PacketCodec.decodeString(data));
            }
            break;
            case tagEightyNine:
                // Like title, label is kept only in its field.
                this.label = PacketCodec.decodeString(data);
            break;
            case tagNinety: {
				Integer key = new Integer(86);
				values.put(key, PacketCodec.decodeBoolean(data));
			}
            break;
			default:
				// Tags not listed here, including 2, 3 and anything above 90, are left to Packet.
				super.parseField(tag, data);
		}
		
	}
	
	@Override
	protected void validate(byte[] data) throws ProtocolException {
		// Adds no checks of its own; all validation comes from the parent.
		super.validate(data);
	}
	
	/**
	 * Обновление признака включения у наценки с указанным кодом
	 */
	final void updateEntryState(byte[] data) {		
		
		// There is nothing to update before any tag 9 record has been parsed.
		if (entries == null) {
			return;
		}
		
		if (!(entries.size() > 0)) {
			return;
		}
		
		// The payload starts with its own tag as a short at offset 0, and bytes 2 and 3 are not
		// read here. The charge code is an int at offset 4 and the flag is a byte at offset 8.
		if (ByteReader.readShort(data, 0) == tagThirtySix) {
			int code = ByteReader.readInt(data, 4);
			Enumeration enumeration = entries.elements();
			// Every entry with a matching code is updated, not only the first. Each element is
			// cast to Charge, so an element of another type throws ClassCastException.
			while (enumeration.hasMoreElements()) {
				Charge entry = (Charge)enumeration.nextElement();
				if (entry.code == code) {
					// Only a byte of 1 enables the entry; any other value disables it.
					entry.enabled = ByteReader.readByte(data, 8) == 1 ? true : false;
				}
			}
		}
		
	}
	
	/**
	 * Разбор описания наценки и добавление её в список
	 */
    final void parseEntries(byte[] data) throws ProtocolException {

        // The list is created before the header check, so a tag 9 payload with a different leading
        // short still leaves an empty list under key 7.
        if (entries == null) {
            entries = new Vector();
        }

        // Layout: a short tag at 0, an int code at 4 and a kind byte at 8, followed by
        // kind-specific fields and a string that fills the rest of the payload. A payload whose
        // leading short is not 9 adds nothing.
        if (ByteReader.readShort(data, 0) == tagNine) {
            int code = ByteReader.readInt(data, 4);
            byte kind = ByteReader.readByte(data, 8);
            Charge entry = null;
            switch (kind) {
                case 3:
                case 4:
                    // Kinds 3 and 4 have an active byte at 9, a sub-kind at 10 and an 8-byte
                    // double at 11. The caption therefore starts at 19 and runs for data.length -
                    // 19 bytes, so a 25-byte payload gives a 6-byte caption.
                    boolean isActive = ByteReader.readByte(data, 9) == 1;
                    byte subKind = ByteReader.readByte(data, 10);
                    double points = ByteReader.readDouble(data, 11);
                    String caption = ByteReader.readString(data, 19, data.length - 19, true);
                    entry = new Surcharge(code, caption, kind, subKind, points, isActive);
                    entries.addElement(entry);
                    break;

                case 1:
                case 2:
                    // Kinds 1 and 2 have a compulsory byte at 9, then six doubles 8 bytes apart
                    // from offset 10 to offset 50, so the label starts at 58.
                    boolean isCompulsory = ByteReader.readByte(data, 9) == 1;
                    double distancePoints = ByteReader.readDouble(data, 10);
                    double stayMinutes = ByteReader.readDouble(data, 18);
                    double initialCost = ByteReader.readDouble(data, 26);
                    double kilometerCost = ByteReader.readDouble(data, 34);
                    double minuteCost = ByteReader.readDouble(data, 42);
                    double entryPrice = ByteReader.readDouble(data, 50);
                    String entryLabel = ByteReader.readString(data, 58, data.length - 58, true);
                    // The last constructor argument is always false here, while a surcharge takes
                    // its flag from byte 9.
                    RateServiceEntry rateEntry = new RateServiceEntry(code, entryLabel, kind, isCompulsory, distancePoints, stayMinutes, initialCost, kilometerCost, minuteCost, entryPrice, false);
                    entries.addElement(rateEntry);
                    break;

                case 0:
                    // Kind 0 has a price double at 9 and a description running from offset 17 to
                    // the end.
                    double price = ByteReader.readDouble(data, 9);
                    String description = ByteReader.readString(data, 17, data.length - 17, true);
                    TextServiceEntry textEntry = new TextServiceEntry(code, description, price, false);
                    entries.addElement(textEntry);
                    break;

                default:
                    // Any other kind aborts parsing with a ProtocolException that includes the
                    // kind value.
                    throw new ProtocolException("Не поддерживаемый тип наценки, которую возможно добавить с терминала: " + kind);
            }

        }

    }
	/**
	 * Разбор элемента зоны и добавление его в вектор
	 */
	final void parseUnits(byte[] data) {
		
		if (units == null) {
			units = new Vector();
		}
		
		// After the header check the layout is fixed: a code byte at 4, two flags at 5 and 6 that
		// are true only for 1, and a priority byte at 7. A payload whose leading short is not 8 is
		// ignored.
		if (ByteReader.readShort(data, 0) == tagEight) {
			byte code = ByteReader.readByte(data, 4);
			boolean orders = ByteReader.readByte(data, 5) == 1;
			boolean criers = ByteReader.readByte(data, 6) == 1 ? true : false;
			// This local shadows the priority field, which is left untouched here.
			byte priority = ByteReader.readByte(data, 7);
			final ActionEntry entry = new ActionEntry(code, orders, criers, priority);
			units.addElement(entry);
		}
		
	}
	
	/**
	 * Разбор наименования по коду
	 */
	final void parseNames(byte[] data) {
		
		if (namesByCode == null) {
			namesByCode = new Hashtable();
		}
		
		if (ByteReader.readShort(data, 0) == tagSeven) {
			// The byte keeps its sign, so code 0xC8 becomes key -56, whereas tag 19 masks the same
			// byte to 200.
			byte zoneCode = ByteReader.readByte(data, 4);
			// The caption is read from offset 5 by PacketCodec.readString, not by ByteReader.
			String caption = PacketCodec.readString(data, 5);
			// A repeated code replaces the earlier caption.
			namesByCode.put(new Integer(zoneCode), caption);
		}
		
	}
	
	@Override
	public Hashtable getValues() {
		// extraItems is put under key 19 on each call, so getValues changes the table it returns.
		// When extraItems exists, values is also non-null, since both are created inside
		// parseField.
		if (extraItems != null) {
			values.put(19, extraItems);
		}
		return values;
	}
	
	public final int getRecordId() {
		// Returns 0 when no tag 0 field was parsed.
		return recordId;
	}

    public String getLabel() {
        // Returns null when tag 89 was absent.
        return this.label;
    }
}
