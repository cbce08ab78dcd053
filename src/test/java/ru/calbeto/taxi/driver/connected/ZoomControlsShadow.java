package ru.calbeto.taxi.driver.connected;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** Robolectric's shadow skips the constructor, so osmdroid's zoom changes would meet null fields: the setters do nothing. */
@Implements(ZoomButtonsController.class)
public class ZoomControlsShadow extends ShadowZoomButtonsController {
    @Implementation
    protected void setVisible(boolean visible) {
    }

    @Implementation
    protected boolean isVisible() {
        return false;
    }

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
