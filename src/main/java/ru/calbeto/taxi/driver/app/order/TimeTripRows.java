package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * Строки экрана поездки по времени: адрес назначения и комментарий заказа.
 */
class TimeTripRows extends Vector
{
    TimeTripRows( Taxometer owner )
    {
	if( !TextFormat.isEmptyString( owner.addressTo ) )
	{
	    addElement( new ListItem( "", owner.addressTo ) );
	}
	if( !TextFormat.isEmptyString( owner.comment ) )
	{
	    addElement( new ListItem( "", owner.comment ) );
	}
    }
}
