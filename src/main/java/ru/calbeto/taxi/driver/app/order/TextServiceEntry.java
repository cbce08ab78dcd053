/*
 * Fixed-price service of type 0 whose value is the price given at construction, so getAmount
 * returns that price.
 */
package ru.calbeto.taxi.driver.app.order;

/**
 * Услуга с фиксированной ценой (тип 0).
 */
public class TextServiceEntry extends Charge
{
    public TextServiceEntry( int code, String text, double price, boolean enabled )
    {
	super( code, (byte) 0, text, enabled );
	setValue( price );
    }
}
