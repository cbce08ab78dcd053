package ru.calbeto.taxi.driver.connected;

/**
 * Parent that supplies a child page with its data when the page is (re)created.
 */
public interface DialogHost {

    void onPageCreated(TariffBaseFragment fragment);
}
