package ru.calbeto.utils.geo.location;

public interface LocationListener2 {
    void onLocationResult(LocationResult result);
}
