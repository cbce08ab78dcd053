/*
 * Plain mutable holder for one message: a numeric id, a title and the body text.
 */
package ru.calbeto.taxi.driver.app;

public final class MessageItem {
   public int id;
   public String title;
   public String content;

   public MessageItem(int id, String title, String content) {
      this.id = id;
      this.title = title;
      this.content = content;
   }
}
