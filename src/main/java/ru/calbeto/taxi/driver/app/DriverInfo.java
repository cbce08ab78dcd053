/*
 * Plain mutable holder for a driver's account figures: balance, a score with its enabled flag, a
 * rating with its presence flag, and settlements. The constructor takes every field in declaration
 * order.
 */
package ru.calbeto.taxi.driver.app;

public final class DriverInfo {
   public String balance;
   public boolean scoreEnabled;
   public double score;
   public boolean hasRating;
   public String rating;
   public String settlements;

   public DriverInfo(String balance, boolean scoreEnabled, double score, boolean hasRating, String rating, String settlements) {
      this.balance = balance;
      this.scoreEnabled = scoreEnabled;
      this.score = score;
      this.hasRating = hasRating;
      this.rating = rating;
      this.settlements = settlements;
   }
}
