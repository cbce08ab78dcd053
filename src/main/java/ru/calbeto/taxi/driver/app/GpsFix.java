/*
 * Plain mutable pair of latitude and longitude as doubles, with no range checks.
 */
package ru.calbeto.taxi.driver.app;

public final class GpsFix {
   public double latitude;
   public double longitude;

   public GpsFix(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
   }
}
