package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

/**
 * Команда выбора в списке услуг: добавить (28).
 */
class ExtraItemsListener extends Vector
{
    ExtraItemsListener( Taxometer owner )
    {
	addElement( Integer.valueOf( 28 ) );
    }
}
