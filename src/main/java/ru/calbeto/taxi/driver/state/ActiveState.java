/*
 * Wraps one ready-made DetailedPanel, pins it and returns that same panel from createScreen;
 * passing a screen of another class makes the constructor throw ClassCastException.
 */
package ru.calbeto.taxi.driver.state;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.Screen;

public class ActiveState extends AppState {
	DetailedPanel screen;

	public ActiveState(AppContext app, Screen screen, int screenType) {
		super(app);
		this.screen = (DetailedPanel) screen;
		// Narrowed to byte, so a screenType above 127 wraps to a negative type.
		this.type = Integer.valueOf(screenType).byteValue();
		this.screen.pinned = true;
	}

	@Override
	public Screen createScreen() {
		return screen;
	}

	@Override
	public void DoClosing(AppState nextState) {
		super.DoClosing(nextState);
	}

}
