/*
 * State with type 6 for a running order. Its constructor loads the order's tariff, addresses,
 * client data, discount and bonus into the Taxometer singleton, and its screen comes from that
 * taxometer. Moving to a state that is not an OrderState tears this down, while moving between
 * OrderStates keeps the taxometer and its screen. matches compares against the taxometer's state
 * instead of getKind.
 */
package ru.calbeto.taxi.driver.state;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.app.order.Charge;
import ru.calbeto.taxi.driver.app.order.OrderDetails;
import ru.calbeto.taxi.driver.app.order.Surcharge;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.Screen;

public class OrderState extends AppState {

	Context context;
	public OrderState(AppContext app,Context context, OrderDetails order) {
		super(app);
		type = 6;
		this.context = context;
		
		// initialize taxometer
		Taxometer t = Taxometer.getInstance();
		t.setFlatRate(order.tariff.fixedPriceMode);
		t.setMinInputPrice(order.tariff.getMinimalPrice()); 
		t.setBasePrice(order.tariff.getLandingPrice());
		// The extra surcharge is added before the extras list is cleared, and the tariff charges
		// are added after it.
		if(order.tariff.hasExtraSurcharge())
			t.addCharge(new Surcharge(-1, order.tariff.getExtraSurchargeName(), (byte)3, 
					order.tariff.getExtraSurchargeValue(), order.tariff.getExtraSurchargeLimit(), true)); 
		if(t.getExtras() != null)
			t.getExtras().removeAllElements();
		Vector charges = order.tariff.getCharges();
		if(charges != null)
		{
			for(int i = 0; i < charges.size(); i++)
				t.addCharge((Charge)charges.elementAt(i));
		}
		t.setWaitingPrice(order.tariff.getWaitingPrice());
		t.setFreeWaitingTime(order.tariff.getFreeWaitingTime());
		t.setIdlePrice(order.tariff.getIdlePrice());
		t.setWaitingLimit(order.tariff.getWaitingLimit());
		t.setCalcType(order.tariff.getRounding()); 
		t.setPriceStep(order.tariff.getPriceStep());
		t.setOrderId(order.orderId);
		// Called again below with the order's own addresses, which are the values passed last;
		// setWaitingLimit likewise receives waitingLimitOverride last.
		t.setAddresses(order.tariff.addressFrom, order.tariff.addressTo, order.tariff.addressVia);
		if(order.tariff.hasPrepayment)
			t.setPrepayment(order.tariff.prepayment);		

		// сумма без скидки и со скидкой (фиксированной при discountType == 0, иначе в процентах)
		double discountedSum,fullSum;
		if(order.tariff.hasDiscount)
		{
			t.setDiscount(order.tariff.discountType,order.tariff.discountValue,order.tariff.discountLimit);
			fullSum = order.tariff.getStartingSum();
			// With a starting sum of 500, discountValue 50 under type 0 gives 450. discountValue
			// 10 under any other type gives 500 minus 10 percent, also 450.
			discountedSum = order.tariff.getStartingSum() - (order.tariff.discountType == 0 ? order.tariff.discountValue : order.tariff.getStartingSum() * order.tariff.discountValue / 100.0);
		} else {
			discountedSum = order.tariff.getStartingSum();
			fullSum = order.tariff.getStartingSum();
		}
		t.setPriceBounds(fullSum, discountedSum);
		t.setAddresses(order.startAddress,order.endAddress,order.routeAddress); 
		t.setClientInfo(order.clientName,order.clientPhone,order.clientComment);		
		t.setBonus(order.tariff.bonusType,order.tariff.bonusValue,order.tariff.bonusLimit);		
		t.setWaitingLimit(order.tariff.waitingLimitOverride);
		screenType = order.tariff.getScreenType();
	}
	
	private byte screenType;
	
	@Override
	public Screen createScreen() {
		Screen screen = Taxometer.getInstance().getCurrentScreen();
		return screen != null ? screen : Taxometer.getInstance().openOrderScreen(context,this);
	}

	@Override
	public void DoClosing(AppState nextState) {
		if (!(nextState instanceof OrderState)) {
			// If the taxometer has no current screen, createScreen opens a new order screen here
			// only for it to be closed. A null next state also takes this path, because instanceof
			// is false for null.
			createScreen().close();
			Taxometer.getInstance().reset();
			super.DoClosing(nextState);
			ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "closed");  
		}
	}
	
	@Override
	public boolean matches(Vector statuses) {
		if(statuses != null)
		{
			if(statuses.size() == 0)
				return true;
			for (int i = 0; i < statuses.size(); i++) {
				if (Taxometer.getInstance().getState() == ((Byte)statuses
						.elementAt(i)).byteValue())
						return true;
			}
			return false;
		} else
			return true;
	}

	public final byte getScreenType() {
		return screenType;
	}
}
