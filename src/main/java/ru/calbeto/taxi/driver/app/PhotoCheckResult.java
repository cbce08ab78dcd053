/*
 * Result of a photo check: an int status, with constants CONFIRMED and REJECTED, and a message;
 * nothing validates the status.
 */
package ru.calbeto.taxi.driver.app;

public final class PhotoCheckResult {
   public static final int CONFIRMED = 1;
   public static final int REJECTED = 2;

   public int status;
   public String message;

   public PhotoCheckResult(int status, String message) {
      this.status = status;
      this.message = message;
   }
}
