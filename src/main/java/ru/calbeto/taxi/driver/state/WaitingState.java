/*
 * Wraps a given DetailedPanel, pins it and returns it from createScreen; DoClosing only delegates
 * to the base class.
 */
package ru.calbeto.taxi.driver.state;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.Screen;

public class WaitingState extends AppState {
	DetailedPanel screen;
	
	public WaitingState(AppContext app,Screen screen,int stateType) {
		super(app);
		this.screen=(DetailedPanel)screen;
		// Narrowed to byte, so a stateType above 127 wraps to a negative type.
		this.type = Integer.valueOf(stateType).byteValue();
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
