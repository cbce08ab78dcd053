package ru.calbeto.taxi.driver.app.order;

import android.content.Context;

import ru.calbeto.taxi.driver.app.taxometer.OrderInfo;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerListener;
import ru.calbeto.taxi.driver.ui.IntentStarter;
import ru.calbeto.taxi.driver.ui.Screen;

/**
 * <b>Сервисная сторона таксометра.</b>
 * 
 * Ведёт зоновый таксометр (TaxometerController) текущего заказа и сохраняет
 * его данные через Taxometer; показ экранов, звуки, уведомления и связь
 * с сервером реализует сервис.
 */
public abstract class TaxometerHost implements TaxometerListener, IntentStarter
{
    TaxometerController controller;
    
    /** Зоновый таксометр (один, создаётся при первом запросе). */
    public TaxometerController controllerFor( Order order )
    {
	if( controller == null )
	{
	    controller = new TaxometerController( this, order );
	}
	return controller;
    }
    
    /**
     * Начинает расчёт заказа: минимальная цена, сумма услуг и стоимость ожидания,
     * затем запуск по GPS и таймеру. Простой до начала поездки (idleMillis)
     * Taxometer считает сам (idleCost), поэтому в таксометр зон он не добавляется.
     */
    public void startZoneTaxometer( String orderId, Order order, int idleMillis, double minPrice, double charges, double waitingCost )
    {
	TaxometerController zoneController = controllerFor( order );
	zoneController.setOrder( orderId, order );
	zoneController.setMinPrice( minPrice );
	zoneController.setChargesSum( charges );
	zoneController.setWaitingCost( waitingCost );
	zoneController.start();
    }
    
    /** Текущий результат зонового таксометра (null, пока он не создан). */
    public OrderInfo getResult()
    {
	return controller == null ? null : controller.getResult();
    }
    
    public void onSegmentSaved( String orderId, String zoneName, double distanceMeters, int timeMs, int idleMs,
	    long infoTimestamp, int segmentType, int typeBeforeIdle, long startTime )
    {
	Taxometer.getInstance().saveTaxometerData( orderId, zoneName, (int) distanceMeters, timeMs, idleMs,
		infoTimestamp, segmentType, typeBeforeIdle, startTime );
    }
    
    public void onZoneUpdated( String zoneName, double latitude, double longitude )
    {
	Taxometer.getInstance().saveLastZoneLocation( zoneName, latitude, longitude );
    }
    
    public void onRecalculated()
    {
	refresh();
    }
    
    public abstract void showScreen( Screen screen );
    
    /** Перерисовывает текущий экран заказа. */
    public abstract void refresh();
    
    public abstract void notifyState( int state );
    
    /**
     * Сервер завершил заказ, пока идёт зоновый таксометр (водитель подтвердил завершение
     * на экране таксометра): таксометр останавливается, водитель получает итог.
     */
    public void confirmCompletion()
    {
	if( controller != null )
	{
	    controller.finish();
	}
	Taxometer.getInstance().applyAction( (byte) 6, true );
    }
    
    /** Остановка с клиентом: простой идёт отдельным сегментом. */
    public void startIdle( Context context )
    {
	Taxometer.getInstance().startTaxiMenu( context );
	if( controller != null )
	{
	    controller.saveSegment();
	}
    }
    
    /** Конец остановки: расчёт продолжается, как до неё. */
    public void endIdle( Context context )
    {
	Taxometer.getInstance().stopTaxiMenu( context );
	if( controller != null )
	{
	    controller.restoreSegment();
	}
    }
    
    /** Сервер прислал шаг не для текущего заказа (2) или не в режиме заказа (3). */
    public abstract void reportStateMismatch( byte errorCode, String orderId, byte state );
    
    public abstract void log( byte level, String message );
    
    public abstract void playSound( int sound );
    
    public abstract void notifyUser( int event, boolean sound, boolean vibrate );
    
    public abstract void clearNotification( int id );
    
    public abstract void showNotice( String text );
    
    /** Набирает номер телефона. */
    public abstract void dial( String phone );
    
    public abstract boolean isConnected();
    
    /** Отправляет команду заказа на сервер. */
    public abstract void sendAction( int action );
    
    /** Отправляет команду заказа с координатами и точностью. */
    public abstract void sendAction( int action, double latitude, double longitude, int accuracy );
    
    public abstract void setPanelMessage( long screenId, String message );
}
