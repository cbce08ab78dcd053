package ru.calbeto.taxi.driver.app.order;

/**
 * Задача: получает текущие координаты и показывает маршрут
 * до адреса назначения заказа.
 */
class ShowDestinationTask extends OpenNavigatorTask
{
    ShowDestinationTask( Taxometer parent, int interval )
    {
	super( parent, interval );
    }

    @Override
    double destinationLatitude()
    {
	return owner.destinationLatitude;
    }

    @Override
    double destinationLongitude()
    {
	return owner.destinationLongitude;
    }
}
