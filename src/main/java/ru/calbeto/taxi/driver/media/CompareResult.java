/*
 * Three-way outcome of comparing two values: less, equal or greater.
 */
package ru.calbeto.taxi.driver.media;

public enum CompareResult {
    Less, Equal, Greater
}
