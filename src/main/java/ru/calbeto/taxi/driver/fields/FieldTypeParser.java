/*
 * Maps a type name from field data to a FieldType, ignoring case.
 */
package ru.calbeto.taxi.driver.fields;

public final class FieldTypeParser {
  /**
   * Names other than phone, text, int, date, decimal and bool fall back to Text. A null type
   * throws NullPointerException on the first comparison.
   */
  public static FieldType parseFieldType(String type) {
    if (type.equalsIgnoreCase("phone")) {
      return FieldType.Phone;
    } else if (type.equalsIgnoreCase("text")) {
      return FieldType.Text;
    } else if (type.equalsIgnoreCase("int")) {
      return FieldType.Int;
    } else if (type.equalsIgnoreCase("date")) {
      return FieldType.Date;
    } else if (type.equalsIgnoreCase("decimal")) {
      return FieldType.Decimal;
    } else if (type.equalsIgnoreCase("bool")) {
      return FieldType.Bool;
    } else {
      return FieldType.Text;
    }
  }
}
