/*
 * Kinds of value a field holds, kept in FieldConfig.type.
 */
package ru.calbeto.taxi.driver.fields;

public enum FieldType {
  Phone,
  Text,
  Int,
  Date,
  Decimal,
  Bool
}
