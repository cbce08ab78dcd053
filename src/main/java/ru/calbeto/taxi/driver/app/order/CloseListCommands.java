package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

/**
 * Команда закрытия списка услуг и списка выбранных услуг (7).
 */
class CloseListCommands extends Vector
{
    CloseListCommands( Taxometer owner )
    {
	addElement( Integer.valueOf( 7 ) );
    }
}
