/*
 * Turns a raw frame from the server into a typed Packet. parsePacket checks the frame prefix and
 * declared size, reads the type code, and hands the whole frame to createPacket, which picks the
 * class by type. Type 32 is resolved further by a subtype in createExtendedPacket. The AppContext
 * given at construction only receives debug log lines about unsupported types.
 */
package ru.calbeto.packet;

import ru.calbeto.client.packet.MmsPacket;
import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.protocol.packet.AddressPacket;
import ru.calbeto.taxi.driver.protocol.packet.AlertPacket;
import ru.calbeto.taxi.driver.protocol.packet.BalancePacket;
import ru.calbeto.taxi.driver.protocol.packet.CarPacket;
import ru.calbeto.taxi.driver.protocol.packet.ChatPacket;
import ru.calbeto.taxi.driver.protocol.packet.DriverPacket;
import ru.calbeto.taxi.driver.packet.DriverRecord;
import ru.calbeto.taxi.driver.packet.DriverStatusPacket;
import ru.calbeto.taxi.driver.packet.ItemListMessage;
import ru.calbeto.taxi.driver.protocol.packet.LocationPacket;
import ru.calbeto.taxi.driver.packet.ModePacket;
import ru.calbeto.taxi.driver.packet.MenuPacket;
import ru.calbeto.taxi.driver.packet.OrderBasePacket;
import ru.calbeto.taxi.driver.packet.OrderDetailPacket;
import ru.calbeto.taxi.driver.packet.ParamsPacket;
import ru.calbeto.taxi.driver.packet.PositionMessage;
import ru.calbeto.taxi.driver.protocol.packet.QueuePacket;
import ru.calbeto.taxi.driver.protocol.packet.ReportPacket;
import ru.calbeto.taxi.driver.packet.RouteMessage;
import ru.calbeto.taxi.driver.packet.SettingsMessage;
import ru.calbeto.taxi.driver.protocol.packet.ShiftPacket;
import ru.calbeto.taxi.driver.packet.StatusPacket;
import ru.calbeto.taxi.driver.packet.StopMessage;
import ru.calbeto.taxi.driver.protocol.packet.TariffPacket;
import ru.calbeto.taxi.driver.packet.TextMessage;
import ru.calbeto.taxi.driver.packet.TripInfoMessage;
import ru.calbeto.taxi.driver.packet.ValuesMessage;
import ru.calbeto.taxi.driver.protocol.packet.ZonePacket;

public class PacketFactory {
    AppContext connection;

    public PacketFactory(AppContext con) {
	connection  = con;
    }

    /**
     * Each constructor receives the full frame with its header; types 75 and 4095 build an
     * UnknownPacket without reading the data.
     */
    protected Packet createPacket(int type, byte[] data) throws ProtocolException {
	switch (type) {
	case 1:
	    return new DriverRecord(data);
	case 2:
	    return new SessionPacket(data);
	case 3:
	    return new TimePacket(data);
	case 4:
	    return new TextMessage(data);
	case 6:
	    return new PositionPacket(data);
	case 13:
	    return new StatusPacket(data);
	case 15:
	    return new SettingsPacket(data);
	case 17:
	    return new OrderListPacket(data);
	case 18:
	    return new SlotPacket(data);
	case 19:
	    return new GenericPacket(data);
	case 20:
	    return new NotePacket(data);
	case 25:
	    return new ZonePacket(data);
	case 27:
	    return new MmsPacket(data);
	case 28:
	    return new OrderBasePacket(data);
	case 30:
	    return new ParamsPacket(data);
	case 32:
	    return createExtendedPacket(type, data);
	case 36:
	    return new TariffPacket(data);
	case 41:
	    return new ChatPacket(data);
	case 42:
	    return new AlertPacket(data);
	case 44:
	    return new DriverPacket(data);
	case 51:
	    return new LocationPacket(data);
	case 53:
	    return new ItemListMessage(data);
	case 56:
	    return new AddressPacket(data);
	case 60:
	    return new ListPacket(data);
	case 64:
	    return new DriverStatePacket(data);
	case 66:
	    return new TextListPacket(data);
	case 70:
	    return new ModePacket(data);
	case 73:
	    return new DriverStatusPacket(data);
	case 75:
	case 4095:
	    return new UnknownPacket(type);
	case 76:
	    return new CarPacket(data);
	case 78:
	    return new FilePartPacket(data);
	case 79:
	    return new PartPacket(data);
	case 80:
	    return new BalancePacket(data);
	case 83:
	    return new ReportPacket(data);
	case 86:
	    return new CounterPacket(data);
	case 90:
	    return new ShiftPacket(data);
	case 92:
	    return new QueuePacket(data);
	case 94:
	    return new RouteMessage(data);
	case 95:
	    return new StopMessage(data);
	}

	// An unsupported type is not an error here: it is logged and yields null, which parsePacket
	// passes on to its caller.
	if (AppConfig.isDebug())
	    connection.log("Не поддерживаемй тип пакета: " + type);
	Logger.warn("Не поддерживаемй тип пакета: " + type);

	return null;
    }

    /**
     * Frame layout: prefix 42 gives a 2-byte size at 1 and the type at 3; prefix 43 gives a 4-byte
     * size at 1 and the type at 5.
     */
    public final Packet parsePacket(byte[] data) throws ProtocolException {	      
	// Проверка размера данных пакета
	if (data.length < 5)
	    throw new ProtocolException(231, -1);

	// Проверка заголовка пакета
	if (!(data[0] == 42 || data[0] == 43))
	    throw  new ProtocolException(233, -1);

	// После префикса 43 тип пакета занимает байты 5 и 6
	if (data[0] == 43 && data.length < 7)
	    throw new ProtocolException(231, -1);

	// Проверка размера данных пакета: префикс 42 - длина в 2 байтах, 43 - в 4 байтах
	int size = data[0] == 42 ? ByteReader.readUnsignedShort(data, 1): ByteReader.readInt(data, 1);

	// The declared size counts the whole frame, header included, so prefix 42 with size 20
	// requires exactly a 20-byte array, and any extra or missing byte is rejected.
	if (size != data.length)
	    throw new ProtocolException(232, -1);

	// Парсим пакет
	int type = ByteReader.readUnsignedShort(data, data[0] == 42? 3 : 5);

	// Any exception from a constructor, including a ProtocolException, is printed and rewrapped as
	// a new ProtocolException that carries only the original message.
	try {
	    final Packet packet = createPacket(type, data);

	    if (AppConfig.isDebug())
		Logger.debug(String.format("Сформировали пакет: %s", packet != null ? packet.describe() : "null"));

	    return packet;
	} catch (Exception e) {
	    e.printStackTrace();

	    throw new ProtocolException("Ошибка при разборе пакета с сервера: " + e.getMessage());
	}
    }

    /**
     * Type 32 carries a 4-byte subtype and never yields null. Subtypes not listed fall back to a
     * plain ResultPacket.
     */
    protected Packet createExtendedPacket(int type, byte[] data) throws ProtocolException {
	// Skips the frame header, 5 bytes for prefix 42 or 7 for prefix 43, then 9 more bytes, so the
	// subtype is read at offset 14 or 16.
	final int subTypeOffset = (data[0] == 42 ? 5 : 7) + 5 + 4;

	final int subType = ByteReader.readInt(data, subTypeOffset);

	switch (subType) {
	case 6:
	    return new PositionMessage(data);
	case 17:
	    return new OrderDetailPacket(data);
	case 18:
	    return new MenuPacket(data);
	case 20:
	    return new ValuesMessage(data);
	case 22:
	    return new SettingsMessage(data);
	case 23:
	    return  new TripInfoMessage(data);
	default:
	    return new ResultPacket(data);
	}
    }
}
