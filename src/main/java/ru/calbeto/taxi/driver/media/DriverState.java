package ru.calbeto.taxi.driver.media;

/**
 * State of the driver's screens that the pages share: the display state a list last reported.
 */
public class DriverState {
    int state;

    public DriverState getUiState() {
        return this;
    }

    public void setState(int state) {
        this.state = state;
    }
}
