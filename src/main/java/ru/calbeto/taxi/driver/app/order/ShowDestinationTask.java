package ru.calbeto.taxi.driver.app.order;

/**
 * Задача: получает текущие координаты и показывает маршрут
 * до адреса назначения заказа.
 */
class ShowDestinationTask extends SaveOrderTask
{
    ShowDestinationTask( Taxometer parent, int dstLabel )
    {
	super( parent, dstLabel );
    }

    @Override
    double destinationLatitude()
    {
	return owner.zoneLatitude;
    }

    @Override
    double destinationLongitude()
    {
	return owner.zoneLongitude;
    }
}
