/*
 * Base for the app states. Each state carries a byte type, a stack of screens guarded by lock, and
 * a createScreen fallback used when that stack is empty. DoClosing logs in debug builds and closes
 * every stacked screen that is a Callback; overriding subclasses call super to keep that step.
 */
package ru.calbeto.taxi.driver.state;

import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.messages.Callback;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.ui.Screen;

public abstract class AppState {
	protected byte type;
	protected Object lock=new Object();
	protected Vector screens = new Vector();
	protected AppContext app;
	public AppState(AppContext app) {
		this.app=app;
	}
	
	public abstract Screen createScreen();
	
	/**
	 * Действия в момент закрытия состояния 
	 */
	public void DoClosing(AppState nextState){
		if (AppConfig.isDebug())
			Logger.info("AppState.DoClosing: " + getClass().toString());
		
		// уведомление пользовательских фрагментов
		closeScreens();
	}
	
	/**
	 * A null or empty list matches any state. Otherwise getKind is boxed to Byte, so the list must
	 * hold Byte values to match.
	 */
	public boolean matches(Vector statuses)
	{
		return statuses==null || statuses.size()==0 ? true : statuses.contains(getKind());
	}
	public final byte getType() {
		return type;
	}
	
	/**
	 * Returns the screen pushed last, or the result of createScreen when none are stacked; holding
	 * lock keeps this consistent with closeScreens.
	 */
	public Screen getCurrentScreen()
	{
		synchronized (lock) {
			return screens == null || screens.size() == 0 ? createScreen() : (Screen)screens.lastElement();    		
		}
	}
	
	protected byte getKind() {
		return 0;
	}

	public final void closeScreens(){
		synchronized (lock) {
			if (screens != null) {
				for (Object f : screens) {
					if (f instanceof Callback)
						((Callback)f).close();
				}
			}
		}
	}
}
