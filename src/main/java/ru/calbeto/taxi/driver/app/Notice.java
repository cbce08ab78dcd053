/*
 * Holds one notice's id, text and date, built from a JSON object by fromJson.
 */
package ru.calbeto.taxi.driver.app;

import org.json.JSONObject;

import ru.calbeto.utils.net.http.JsonUtils;

public final class Notice {
   String noticeId;
   String text;
   String date;

   Notice(String noticeId, String text, String date) {
      this.noticeId = noticeId;
      this.text = text;
      this.date = date;
   }

   public static final Notice fromJson(JSONObject jsonObj) {
      // A null object yields null rather than an empty Notice.
      if(jsonObj == null) {
         return null;
      } else {
         // Each field is read with an empty-string default. The id is stored, but no getter here
         // exposes it.
         String noticeId = JsonUtils.getString(jsonObj, "id", "");
         String text = JsonUtils.getString(jsonObj, "text", "");
         String date = JsonUtils.getString(jsonObj, "date", "");
         return new Notice(noticeId, text, date);
      }
   }

   public String getText() {
      return this.text;
   }

   public String getDate() {
      return this.date;
   }
}
