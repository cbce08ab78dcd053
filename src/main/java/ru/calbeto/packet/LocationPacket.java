package ru.calbeto.packet;

import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.location.SpeedCalculator;

/**
 * Пакет координат.
 */
public class LocationPacket extends Packet {

    // Коды полей
    static byte LAT_TYPE = 1;

    static byte LON_TYPE = 2;

    static byte ALT_TYPE = 3;

    double rawLatitude;
    double rawLongitude;

    /**
     * Высота
     */
    double altitude;

    /**
     * Конструктор (инициализация)
     *
     * @param lat  Широта
     * @param lon  Долгота
     * @param altitude Высота
     */
    public LocationPacket(double lat, double lon, double altitude) {
        this.typeCode = 46;
        this.rawLatitude = SpeedCalculator.convertCoordinate(lat);
        this.rawLongitude = SpeedCalculator.convertCoordinate(lon);
        this.altitude = altitude;

        // Местное время: к UTC добавляется смещение часового пояса
        this.timestamp = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
    }

    /**
     * Получение полезной нагрузки
     */
    @Override
    protected Vector encodeFields() {
        Vector data = super.encodeFields();
        data.addElement(PacketCodec.encodeLongField(LAT_TYPE, Double.doubleToLongBits(this.rawLatitude)));
        data.addElement(PacketCodec.encodeLongField(LON_TYPE, Double.doubleToLongBits(this.rawLongitude)));
        data.addElement(PacketCodec.encodeLongField(ALT_TYPE, Double.doubleToLongBits(this.altitude)));
        return data;
    }
}
