package ru.calbeto.taxi.driver.ui;

/**
 * Choice row of an order price: the driver may be asked for a price (auction).
 */
public class PriceItem extends ChoiceItem {
    boolean promptable;
    boolean accepted;
    String price;

    public PriceItem(int id, byte type, String title, CharSequence[] options, int choices, boolean promptable, String price) {
        super(id, type, title, options, false, choices);
        this.promptable = promptable;
        this.price = price;
    }

    public boolean isPromptable() {
        return promptable;
    }

    /**
     * True once the driver's bid was accepted (bus 70).
     */
    public boolean isInAuction() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getPrice() {
        return price;
    }
}
