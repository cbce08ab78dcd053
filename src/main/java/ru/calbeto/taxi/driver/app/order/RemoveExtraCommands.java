package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

/**
 * Команда выбора в списке выбранных услуг: удалить (38).
 */
class RemoveExtraCommands extends Vector
{
    RemoveExtraCommands( Taxometer owner )
    {
	addElement( Integer.valueOf( 38 ) );
    }
}
