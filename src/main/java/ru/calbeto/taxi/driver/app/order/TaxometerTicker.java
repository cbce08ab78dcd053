/*
 * Repeating Task whose every run asks the owner's TaxometerHost to redraw the current order
 * screen; the owner's taxometerHost must be set before it runs.
 */
package ru.calbeto.taxi.driver.app.order;

import ru.calbeto.messages.Task;

/**
 * Повторяющаяся задача таксометра: обновляет экран текущего заказа.
 */
class TaxometerTicker extends Task
{
    final Taxometer owner;
    
    TaxometerTicker( Taxometer owner )
    {
	super( 0 );
	this.owner = owner;
    }
    
    @Override
    protected void execute()
    {
	owner.taxometerHost.refresh();
    }
}
