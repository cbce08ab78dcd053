/*
 * Accumulates an order's details from a series of tagged binary packets. Each call to parse
 * handles one packet: it reads a 2-byte tag at offset 0 and stores the decoded payload in the
 * matching public field, so the object fills up field by field. A later packet with the same tag
 * overwrites scalar fields, while item entries are appended. Item entries, item flags, payment,
 * tariffs, discount and destination are read by fixed byte offsets. Tags without a case of their
 * own go to a nested Order, which is created from the first such packet it accepts. The getters
 * expose the result.
 */
package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.NumberUtils;

public class OrderData {
	/**
	 * Filled by readTextEntries and created on its first entry. It stays null until an items
	 * packet with at least one entry arrives, so getItems can return null. readItemFlags indexes
	 * into it by position.
	 */
	public Vector items;
	// Payment
	public boolean hasPaymentInfo;
	public byte paymentType;
	public double paymentSum;
	public String paymentNote;
	public boolean flagged;
	public String title;
	public boolean hasOrder;
	public Order order;
	public String driverNote;
	public String label;
	public boolean isNight;
	public byte modeCode;
	public double extraAmount;
	public int seq;
	public String caption;
	public String note;
	public String name;
	public int code;
	public boolean isCancelled;
	public long startTime;
	public byte status;
	/**
	 * Set whenever parse reaches its tail after the switch. That happens for the tags whose case
	 * ends in break rather than return. Nothing in this class resets it.
	 */
	public boolean unparsed;
	public int timeout;
	public String orderId;
	public boolean isPaid;
	public boolean isLate;
	public int rating;
	public double distance;
	public double price;
	public boolean isWaiting;
	public double cost;
	public int rideSeconds;
	public int idleSeconds;
	public TariffTier tariff;
	public TariffTier tariffAlt;
	public double tip;
	public byte payType;
	public String comment;
	public boolean isVip;
	/**
	 * Tag values matched against the first two bytes of each packet in parse. Each tag selects one
	 * field or decoder.
	 */
	protected final byte tagName = 9;
	protected final byte tagStatus = 10;
	protected final byte tagRideSeconds = 12;
	protected final byte tagIdleSeconds = 13;
	protected final byte tagPrice = 14;
	protected final byte tagCost = 18;
	protected final byte tagDistance = 6;
	protected final byte tagTip = 22;
	protected final byte tagPaid = 15;
	protected final byte tagTariff = 5;
	protected final byte tagTariffAlt = 11;
	protected final byte tagOrderId = 3;
	protected final byte tagItems = 7;
	protected final byte tagStartTime = 4;
	protected final byte tagCancelled = 16;
	protected final byte tagLate = 17;
	protected final byte tagWaiting = 19;
	protected final byte tagComment = 20;
	protected final byte tagPayment = 8;
	protected final byte tagPayType = 21;
	protected final byte tagVip = 26;
	protected final byte tagRating = 27;
	protected final byte tagDriverNote = 28;
	protected final byte tagTimeout = 29;
	protected final byte tagModeCode = 31;
	protected final byte tagAmount = 32;
	protected final byte tagLabel = 33;
	protected final byte tagItemFlags = 34;
	/**
	 * Declared as int because 0xE0 to 0xE4 lie above the signed byte range. They still serve as
	 * constant case labels against the int tag.
	 */
	protected final int tagTitle = 0xE0;
	protected final int tagCaption = 0xE1;
	protected final int tagNote = 0xE2;
	protected final int tagCode = 0xE3;
	protected final int tagFlagged = 0xE4;
	protected final byte tagNight = 23;
	protected final byte tagSeq = 24;
	protected final byte tagPriceInput = 40;
	protected final byte tagMinInputPrice = 41;
	protected final byte tagCompletionAlert = 42;
	protected final byte tagFlatRate = 43;
	protected final byte tagDiscount = 44;
	protected final byte tagTaxometerUpdate = 45;
	protected final byte tagPaymentCount = 46;
	protected final byte tagDestination = 47;
	protected final byte tagWaitingLimit = 48;
	protected final byte tagClientPhone = 49;
	protected final byte tagStartAddress = 50;
	protected final byte tagRouteAddress = 51;

	public final int getSeq() {
		return seq;
	}

	public boolean hasPaymentInfo() {
		return hasPaymentInfo;
	}

	public final boolean isCancelled() {
		return isCancelled;
	}

	public boolean parse(byte[] data) {
		// The tag occupies offsets 0-1. The offset-based readers in this class start the payload
		// at offset 4.
		int tag = ByteReader.readShort(data, 0);

		switch (tag) {
			case tagName:
				name = PacketCodec.decodeString(data);
				return true;
			case tagStatus:
				status = PacketCodec.decodeByte(data);
				return true;
			case tagRideSeconds:
				rideSeconds = PacketCodec.decodeInt(data);
				return true;
			case tagIdleSeconds:
				idleSeconds = PacketCodec.decodeInt(data);
				return true;
			case tagPrice:
				price = PacketCodec.decodeDouble(data);
				return true;
			case tagCost:
				cost = PacketCodec.decodeDouble(data);
				return true;
			case tagDistance:
				distance = PacketCodec.decodeDouble(data);
				return true;
			case tagTip:
				tip = PacketCodec.decodeDouble(data);
				// This case breaks instead of returning, so control reaches the tail, which sets
				// unparsed and still returns true. The comment, pay type, night and sequence cases
				// do the same.
				break;
			case tagPaid:
				isPaid = PacketCodec.decodeByte(data) == 1;
				return true;
			case tagTariff:
				tariff = readTariff(data);
				return true;
			case tagTariffAlt:
				tariffAlt = readTariff(data);
				return true;
			case tagOrderId:
				orderId = PacketCodec.decodeString(data);
				return true;
			case tagItems:
				readTextEntries(data);
				return true;
			case tagStartTime:
				startTime = PacketCodec.decodeLong(data);
				return true;
			case tagCancelled:
				isCancelled = PacketCodec.decodeByte(data) == 1;
				return true;
			case tagLate:
				isLate = PacketCodec.decodeByte(data) == 1;
				return true;
			case tagWaiting:
				isWaiting = PacketCodec.decodeBoolean(data);
				return true;
			case tagComment:
				comment = PacketCodec.decodeString(data);
				break;
			case tagPayment:
				readPayment(data);
				return true;
			case tagPayType:
				payType = PacketCodec.decodeByte(data);
				break;
			case tagVip:
				isVip = PacketCodec.decodeBoolean(data);
				return true;
			case tagRating:
				rating = PacketCodec.decodeByte(data);
				return true;
			case tagDriverNote:
				driverNote = PacketCodec.decodeString(data);
				return true;
			case tagTimeout:
				timeout = PacketCodec.decodeInt(data);
				// hasTimeout lets callers tell a received zero timeout from a timeout that was
				// never sent.
				hasTimeout = true;
				return true;
			case tagModeCode:
				modeCode = PacketCodec.decodeByte(data);
				// One shared flag is set by any of the mode code, amount or label packets, so it
				// does not say which of the three arrived.
				hasExtraField = true;
				return true;
			case tagAmount:
				extraAmount = PacketCodec.decodeDouble(data);
				hasExtraField = true;
				return true;
			case tagLabel:
				label = PacketCodec.decodeString(data);
				hasExtraField = true;
				return true;
			case tagItemFlags:
				readItemFlags(data);
				return true;
			case tagTitle:
				title = PacketCodec.decodeString(data);
				return true;
			case tagCaption:
				caption = PacketCodec.decodeString(data);
				return true;
			case tagNote:
				note = PacketCodec.decodeString(data);
				return true;
			case tagCode:
				code = PacketCodec.decodeInt(data);
				return true;
			case tagFlagged:
				flagged = PacketCodec.decodeBoolean(data);
				return true;
			case tagNight:
				isNight = PacketCodec.decodeBoolean(data);
				break;
			case tagSeq:
				seq = PacketCodec.decodeInt(data);
				break;
			case tagPriceInput:
				priceInputAllowed = PacketCodec.decodeBoolean(data);
				return true;
			case tagMinInputPrice:
				minInputPrice = PacketCodec.decodeDouble(data);
				return true;
			case tagCompletionAlert:
				completionAlert = PacketCodec.decodeBoolean(data);
				return true;
			case tagFlatRate:
				flatRate = PacketCodec.decodeBoolean(data);
				return true;
			case tagDiscount:
				// Same layout as the payment: kind byte (0 absolute, 1 percent) at 4, 8-byte amount, title from 13
				discount = new Surcharge(-1, PacketCodec.readString(data, 13), (byte) 3, ByteReader.readByte(data, 4),
						Double.longBitsToDouble(ByteReader.readLong(data, 5, true)), true);
				return true;
			case tagTaxometerUpdate:
				// The presence flag is set even when the decoded value is false.
				// taxometerUpdateFinal alone carries the value.
				hasTaxometerUpdate = true;
				taxometerUpdateFinal = PacketCodec.decodeBoolean(data);
				return true;
			case tagPaymentCount:
				paymentCount = PacketCodec.decodeInt(data);
				return true;
			case tagDestination:
				// Two 8-byte doubles: latitude at 4, longitude at 12
				hasDestination = true;
				destinationLatitude = Double.longBitsToDouble(ByteReader.readLong(data, 4, true));
				destinationLongitude = Double.longBitsToDouble(ByteReader.readLong(data, 12, true));
				return true;
			case tagWaitingLimit:
				waitingLimit = PacketCodec.decodeInt(data);
				return true;
			case tagClientPhone:
				clientPhone = PacketCodec.decodeString(data);
				return true;
			case tagStartAddress:
				startAddress = PacketCodec.decodeString(data);
				return true;
			case tagRouteAddress:
				routeAddress = PacketCodec.decodeString(data);
				return true;
			default:
				// Any other tag is passed on to the order record
				Order o = new Order();
				// A fresh Order is offered the packet only while no order exists. If it accepts,
				// it becomes the order. Once an order exists, the condition short-circuits and the
				// packet goes to the existing order at the return below.
				if (order == null && o.readField(data)) {
					order = o;
					hasOrder = true;
					return true;
				}
				// Returns false when no order exists and the fresh one rejected the packet, or
				// when the existing order rejects it. This is the only way parse returns false.
				return order != null && order.readField(data);
		}
		unparsed = true;
		return true;
	}

	public final Order getOrder() {
		return order;
	}

	/**
	 * Entries repeat until fewer than 10 bytes remain: an 8-byte amount, then a
	 * 2-byte-length-prefixed text. For example, a 17-byte packet holding one entry with a
	 * 3-character text reads the amount at 4-11 and the length at 12-13, and moves pos to
	 * 12+2+3=17. Then 17+10>17 stops the loop. A packet whose tag differs is ignored.
	 */
	void readTextEntries(byte[] data) {
		if (ByteReader.readShort(data, 0) == tagItems) {
			int pos = 4;
			while (pos + 8 + 2 <= data.length) {                   // 8-byte amount + 2-byte text length
				double amount = Double.longBitsToDouble(ByteReader.readLong(data, pos, true));
				pos += 8;
				String text = PacketCodec.readString(data, pos);
				TextServiceEntry e = new TextServiceEntry(-1, text, amount, false);
				if (items == null) {
					items = new Vector();
				}
				items.addElement(e);
				// Skips the length prefix plus the text bytes, measured by the prefix read at the
				// position the text started.
				pos += 2 + ByteReader.readShort(data, pos);
			}
		}
	}

	public final String getOrderId() {
		return orderId;
	}

	/**
	 * Each 3-byte record holds a 2-byte item index and a flag byte, where 1 means enabled. It
	 * needs items to be non-null and each index to be below items.size(), so the items packet must
	 * come first. Flags are only ever set to true here, never cleared.
	 */
	void readItemFlags(byte[] data) {
		if (ByteReader.readShort(data, 0) == tagItemFlags) {
			int pos = 4;
			while (pos + 2 + 1 <= data.length) {                    // 2 (int idx) + 1 (byte val)
				int idx = ByteReader.readShort(data, pos);
				boolean enabled = ByteReader.readByte(data, pos + 2) == 1;
				if (enabled) {
					((Charge) items.elementAt(idx)).enabled = true;
				}
				pos += 3;
			}
		}
	}

	public final long getStartTime() {
		return startTime;
	}

	/**
	 * Layout after the tag: type byte at 4, 8-byte sum at 5-12, string from 13.
	 */
	void readPayment(byte[] data) {
		// A packet with any other tag is ignored, and hasPaymentInfo keeps its previous value.
		if (ByteReader.readShort(data, 0) == tagPayment) {
			hasPaymentInfo = true;
			paymentType = ByteReader.readByte(data, 4);
			paymentSum = Double.longBitsToDouble(ByteReader.readLong(data, 5, true));
			paymentNote = PacketCodec.readString(data, 13);
		}
	}

	public final double getDistance() {
		return distance;
	}

	/**
	 * Fixed 42-byte layout: 2-byte free distance at 4, doubles at 6, 14, 25 and 34, 2-byte step
	 * distance at 22, rounding modes at 24 and 33. Any other tag gives null.
	 */
	TariffTier readTariff(byte[] data) {
		// Both tariff tags share one layout, so tariff and tariffAlt come from this same decoder.
		if ((ByteReader.readShort(data, 0) == tagTariff)
				|| (ByteReader.readShort(data, 0) == tagTariffAlt)) {
			int freeDistance = ByteReader.readShort(data, 4);
			double baseCost = Double.longBitsToDouble(ByteReader.readLong(data, 6, true));
			double stepCost = Double.longBitsToDouble(ByteReader.readLong(data, 14, true));
			int stepDistance = ByteReader.readShort(data, 22);
			byte calcType = ByteReader.readByte(data, 24);
			double rate = Double.longBitsToDouble(ByteReader.readLong(data, 25, true));
			byte maxCalcType = ByteReader.readByte(data, 33);
			double maxRate = Double.longBitsToDouble(ByteReader.readLong(data, 34, true));
			return new TariffTier(freeDistance, baseCost, stepCost, stepDistance, calcType, rate, maxCalcType, maxRate);
		}
		return null;
	}

	public final double getPrice() {
		return price;
	}

	public final Vector getItems() {
		return items;
	}

	public final byte getPaymentType() {
		return paymentType;
	}

	public final double getPaymentSum() {
		return paymentSum;
	}

	public final String getPaymentNote() {
		return paymentNote;
	}

	public final String getName() {
		return name;
	}

	public final byte getStatus() {
		return status;
	}

	public final TariffTier getTariff() {
		return tariff;
	}

	public final TariffTier getTariffAlt() {
		return tariffAlt;
	}

	public final int getRideSeconds() {
		return rideSeconds;
	}

	public final int getIdleSeconds() {
		return idleSeconds;
	}

	/**
	 * Reports 0 when no tariff has been received, or when NumberUtils.isZero says its base cost is
	 * zero. Otherwise it returns the tariff's free distance.
	 */
	public final int getTariffFreeDistance() {
		return ((tariff == null)
				|| ((NumberUtils.isZero(tariff.getBaseCost()))))
				? 0
				: tariff.getFreeDistance();
	}

	public final boolean isPaid() {
		return isPaid;
	}

	public final boolean isLate() {
		return isLate;
	}

	public final double getCost() {
		return cost;
	}

	public final boolean isWaiting() {
		return isWaiting;
	}

	public final boolean isUnparsed() {
		return unparsed;
	}

	public final String getComment() {
		return comment;
	}

	public final byte getPayType() {
		return payType;
	}

	public final double getTip() {
		return tip;
	}

	/**
	 * Presence flags like this one, hasTaxometerUpdate and hasDestination let callers tell a zero
	 * value that was received from a field that was never sent.
	 */
	public boolean hasTimeout;
	public boolean hasExtraField;
	public boolean hasTaxometerUpdate;
	public boolean taxometerUpdateFinal;
	public boolean hasAddressCoordinates;
	public double addressLatitude;
	public double addressLongitude;
	/**
	 * Null until a discount packet arrives. hasDiscount tests this.
	 */
	public Surcharge discount;
	public Vector actions;
	public Vector extraItems;
	public boolean flatRate;
	public boolean priceInputAllowed;
	public double minInputPrice;
	public boolean completionAlert;
	public int paymentCount;
	public boolean hasDestination;
	public double destinationLatitude;
	public double destinationLongitude;
	public int waitingLimit;
	public String clientPhone;
	public String startAddress;
	public String routeAddress;

	public final boolean hasDiscount() {
		return discount != null;
	}

	/**
	 * Dereferences discount directly, so callers must check hasDiscount first. The same holds for
	 * getDiscountType and getDiscountValue.
	 */
	public final String getDiscountTitle() {
		return discount.name;
	}

	public final byte getDiscountType() {
		return discount.kind;
	}

	public final double getDiscountValue() {
		return discount.amount;
	}

	public final Vector getActions() {
		return actions;
	}

	public final Vector getExtraItems() {
		return extraItems;
	}

	public final boolean isFlatRate() {
		return flatRate;
	}

	public final boolean isPriceInputAllowed() {
		return priceInputAllowed;
	}

	public final double getMinInputPrice() {
		return minInputPrice;
	}

	public final boolean isCompletionAlert() {
		return completionAlert;
	}

	public final int getPaymentCount() {
		return paymentCount;
	}
}
