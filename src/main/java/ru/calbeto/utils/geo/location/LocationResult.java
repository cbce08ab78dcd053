package ru.calbeto.utils.geo.location;

/**
 * Answer of the Yandex locator: position in decimal degrees and accuracy in metres, as text.
 */
public class LocationResult {
    public boolean failed;
    public String latitude;
    public String longitude;
    public String accuracy;
    public String description;
}
