/*
 * Base service of an order: code, type, title and enabled/excluded flags plus a numeric value;
 * subclasses set the value their own way and may override getAmount, and copy gives an independent
 * duplicate.
 */
package ru.calbeto.taxi.driver.app.order;

/**
 * Класс <b>Charge</b> - услуга (надбавка) заказа.
 * 
 * Тип: 0 - фиксированная цена, 1 и 2 - по введённому значению,
 * 3 - абсолютная наценка, 4 - процентная наценка.
 */
public class Charge implements Cloneable
{
    public int code;
    public String name;
    public boolean enabled;
    public boolean excluded;
    public double baseValue;
    /**
     * Set only through setValue, which subclasses override to keep baseValue in step.
     */
    double value;
    byte type;
    
    public Charge( int code, byte type, String name, boolean enabled )
    {
	this.code = code;
	this.type = type;
	this.name = name;
	this.enabled = enabled;
    }
    
    public void setValue( double value )
    {
	this.value = value;
    }
    
    public final double getValue()
    {
	return value;
    }
    
    /**
     * The base price is the stored value itself; RateServiceEntry overrides this to compute from
     * the entered units.
     */
    public double getAmount()
    {
	return value;
    }
    
    public final byte getType()
    {
	return type;
    }
    
    public final int getCode()
    {
	return code;
    }
    
    public final String getTitle()
    {
	return name;
    }
    
    /**
     * Shallow clone; every field is a primitive or an immutable String, so the copy's fields can
     * change without touching the original.
     */
    public Charge copy()
    {
	try
	{
	    return (Charge) clone();
	}
	catch( CloneNotSupportedException e )
	{
	    // Cannot occur here, because the class implements Cloneable.
	    throw new IllegalStateException( e );
	}
    }
}
