package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

/**
 * <b>Заказ для состояния "заказ" (OrderState).</b>
 * 
 * Номер, адреса, данные клиента и тариф заказа, которыми
 * OrderState настраивает таксометр.
 */
public class OrderDetails
{
    public String orderId;
    public String startAddress;
    public String endAddress;
    public String routeAddress;
    public String clientName;
    public String clientPhone;
    public String clientComment;
    public Tariff tariff = new Tariff();
    
    /**
     * Тариф заказа: минимальная цена и посадка, наценка, услуги, ожидание, простой,
     * округление, скидка, бонусы и предоплата.
     */
    public static class Tariff
    {
	public boolean fixedPriceMode;
	public double minimalPrice;
	public double landingPrice;
	public boolean hasExtraSurcharge;
	public String extraSurchargeName;
	public byte extraSurchargeKind;
	public double extraSurchargeAmount;
	public Vector charges;
	public double waitingPrice;
	public int freeWaitingTime;
	public double idlePrice;
	public byte rounding;
	public double priceStep;
	public String addressFrom;
	public String addressTo;
	public String addressVia;
	public boolean hasPrepayment;
	public double prepayment;
	public boolean hasDiscount;
	public byte discountType;
	public double discountValue;
	public double discountLimit;
	public double startingSum;
	public byte bonusType;
	public double bonusValue;
	public double bonusLimit;
	// Граница ожидания (радиус геозоны шагов; больше 0 - окно подписи при завершении): OrderState берёт её и getWaitingLimit(), и этим полем
	public int waitingLimitOverride;
	public byte screenType;
	
	public double getMinimalPrice() { return minimalPrice; }
	public double getLandingPrice() { return landingPrice; }
	public boolean hasExtraSurcharge() { return hasExtraSurcharge; }
	public String getExtraSurchargeName() { return extraSurchargeName; }
	public byte getExtraSurchargeValue() { return extraSurchargeKind; }
	public double getExtraSurchargeLimit() { return extraSurchargeAmount; }
	public Vector getCharges() { return charges; }
	public double getWaitingPrice() { return waitingPrice; }
	public int getFreeWaitingTime() { return freeWaitingTime; }
	public double getIdlePrice() { return idlePrice; }
	public int getWaitingLimit() { return waitingLimitOverride; }
	public byte getRounding() { return rounding; }
	public double getPriceStep() { return priceStep; }
	public double getStartingSum() { return startingSum; }
	public byte getScreenType() { return screenType; }
    }
}
