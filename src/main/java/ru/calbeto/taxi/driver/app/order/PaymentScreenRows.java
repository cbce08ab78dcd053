/*
 * Builds the rows of the cashless payment check screen from the owner's payment title and payment
 * type.
 */
package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * Строки экрана проверки безналичной оплаты: заголовок и вид оплаты.
 */
class PaymentScreenRows extends Vector
{
    PaymentScreenRows( Taxometer owner )
    {
	// The title row is always added; the type row only when the type is not empty.
	addElement( new ListItem( "", owner.paymentTitle ) );
	if( !TextFormat.isEmptyString( owner.paymentType ) )
	{
	    addElement( new ListItem( "", owner.paymentType ) );
	}
    }
}
