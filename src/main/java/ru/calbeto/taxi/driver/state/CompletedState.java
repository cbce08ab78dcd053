/*
 * Wraps a given DetailedPanel, pins it and returns it from createScreen. The type is narrowed to
 * byte, and a screen of another class makes the constructor throw.
 */
package ru.calbeto.taxi.driver.state;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.Screen;

public class CompletedState extends AppState {
	DetailedPanel screen;

	public CompletedState(AppContext app, Screen screen, int stateType) {
		super(app);
		this.screen = (DetailedPanel) screen;
		this.type = Integer.valueOf(stateType).byteValue();
		this.screen.pinned = true;
	}

	@Override
	public Screen createScreen() {
		return screen;
	}
}
