package ru.calbeto.taxi.driver.app.order;

/**
 * Класс <b>Surcharge</b> - наценка, наследуется от Charge.
 * {@link Charge}
 * Содержит методы для расчета наценки заказа.
 */
public class Surcharge extends Charge 
{
    public static byte kindAbsolute = 0;
    public static byte kindPercent = 1;
    public byte kind;
    public double amount;
    boolean negative;
    
    /**
     * Конструктор.
     * @param code
     * @param name
     * @param type
     * @param p_kind - тип (абсолютная или процентная)
     * @param p_amount - значение наценки
     * @param p_bNegative - отрицательная наценка
     */
    public Surcharge( int code, String name, byte type, byte p_kind, double p_amount, boolean p_bNegative ) {
	super( code, type, name, true);
	this.kind = p_kind;
	this.amount = p_amount;
	this.negative = p_bNegative;
    }
    
    /**
     * Метод применения наценки.
     * 
     * Вычисляет величину наценки (в процентах от стоимости
     * или абсолютную, со знаком минус для отрицательной наценки),
     * запоминает её и стоимость, от которой она рассчитана.
     *
     * @param price - стоимость заказа
     * @return величина наценки
     */
    public final double applyTo( final double price )
    {
	// Percent kind: 15 on a price of 400 gives 60, or -60 when negative. Any other kind is treated
	// as absolute and ignores the price.
	double ret = 0;
	
	if( kind == kindPercent )
	{
	    ret = (negative ? -1 : 1) * amount * price / 100;
	}
	else
	{
	    ret = (negative ? -1 : 1) * amount;
	}
	
	this.setValue( ret );
	
	// The price is truncated to an int, so 399.9 is stored as 399.
	baseValue 
	= Double.valueOf( price ).intValue();
	
	return ret;
    }
}
