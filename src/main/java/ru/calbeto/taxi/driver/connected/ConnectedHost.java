/*
 * Gives the fragment the current screen, opens pages by id and receives the tab title.
 */
package ru.calbeto.taxi.driver.connected;

import ru.calbeto.taxi.driver.ui.Screen;

public interface ConnectedHost {

    Screen getCurrentView();

    void openPage(int pageId);

    void setCurrentTab(String s);

}
