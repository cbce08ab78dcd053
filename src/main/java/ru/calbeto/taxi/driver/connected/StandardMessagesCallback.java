package ru.calbeto.taxi.driver.connected;

import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.PanelListener;

/**
 * Listener of the standard messages panel. The command the driver chose there goes to the owner,
 * with the chosen message's key when there is one.
 */
public class StandardMessagesCallback implements PanelListener {
    final PhotoCallback owner;

    public StandardMessagesCallback(PhotoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPanelAction(CustomizableContentPanel panel) {
        if (TextFormat.isEmptyString(panel.getSelectedKey()))
            owner.onStepChanged(panel.getSelectedCommand(), panel.getType());
        else
            owner.onPhotosSelected(new String[]{panel.getSelectedKey()}, panel.getSelectedCommand(), panel.getType());
    }
}
