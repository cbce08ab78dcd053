package ru.calbeto.taxi.driver.connected;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost and TabSpec run: Robolectric's default TabHost shadow puts the tab
 * headers into the TabHost itself and never hides the other tabs' pages.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
