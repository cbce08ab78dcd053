package ru.calbeto.taxi.driver.model.cells;

/**
 * Counters of one area cell: two values and an order count.
 */
public class CellValue {
    public int id;
    public int firstValue;
    public int secondValue;
    public int count;

    public CellValue(int id, int firstValue, int secondValue, int count) {
        this.id = id;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.count = count;
    }
}
