package ru.calbeto.taxi.driver.messages;

/**
 * Payload of bus message 66: the popup where the driver offers a price, starting from this one.
 */
public class PriceMessage {
    public final String price;

    public PriceMessage(String price) {
        this.price = price;
    }
}
