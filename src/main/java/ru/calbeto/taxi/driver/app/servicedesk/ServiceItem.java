/*
 * Mutable pair of a numeric id and a name, without behavior.
 */
package ru.calbeto.taxi.driver.app.servicedesk;

public final class ServiceItem {
   public int id;
   public String name;

   public ServiceItem(int id, String name) {
      this.id = id;
      this.name = name;
   }
}
