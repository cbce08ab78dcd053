package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

/**
 * Команда выбора в списке услуг: добавить (28).
 */
class AddExtraCommands extends Vector
{
    AddExtraCommands( Taxometer owner )
    {
	addElement( Integer.valueOf( 28 ) );
    }
}
