/*
 * Callback that receives each LocationResult from a locator request.
 */
package ru.calbeto.utils.geo.location;

public interface LocationResultListener {
    void onLocationResult(LocationResult result);
}
