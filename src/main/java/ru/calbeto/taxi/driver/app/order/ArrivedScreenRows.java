/*
 * Builds the list rows of the "on place" screen from the owner's pickup address and order comment.
 */
package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * Строки экрана "на месте": адрес подачи и комментарий заказа.
 */
class ArrivedScreenRows extends Vector
{
    ArrivedScreenRows( Taxometer owner )
    {
	// Empty strings are skipped, so the list holds zero, one or two rows, address first.
	if( !TextFormat.isEmptyString( owner.addressFrom ) )
	{
	    addElement( new ListItem( "", owner.addressFrom ) );
	}
	if( !TextFormat.isEmptyString( owner.comment ) )
	{
	    addElement( new ListItem( "", owner.comment ) );
	}
    }
}
