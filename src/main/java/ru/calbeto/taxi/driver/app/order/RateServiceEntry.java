package ru.calbeto.taxi.driver.app.order;

/**
 * Услуга, цена которой зависит от введённого водителем значения:
 * тип 1 - километры, тип 2 - минуты.
 * Стоимость: начальная цена плюс единицы сверх включённых по цене единицы.
 */
public class RateServiceEntry extends Charge
{
    public boolean compulsory;
    double includedKm;
    double includedMinutes;
    double initialCost;
    double kmCost;
    double minuteCost;
    
    public RateServiceEntry( int code, String label, byte kind, boolean compulsory, double includedKm, double includedMinutes,
	    double initialCost, double kmCost, double minuteCost, double price, boolean enabled )
    {
	super( code, kind, label, enabled );
	this.compulsory = compulsory;
	this.includedKm = includedKm;
	this.includedMinutes = includedMinutes;
	this.initialCost = initialCost;
	this.kmCost = kmCost;
	this.minuteCost = minuteCost;
	setValue( 0 );
    }
    
    /**
     * @param value - введённые километры (тип 1) или минуты (тип 2)
     */
    public void setValue( double value )
    {
	super.setValue( value );
	baseValue = value;
    }
    
    public double getAmount()
    {
	if( getType() == 1 )
	{
	    return initialCost + Math.max( 0, value - includedKm ) * kmCost;
	}
	return initialCost + Math.max( 0, value - includedMinutes ) * minuteCost;
    }
}
