/*
 * State with type 1 whose screen is a single ScreenDialog, built on the first request and reused
 * after that. On closing, it disconnects the dispatcher only when no next state is given or the
 * next state has type 2.
 */
package ru.calbeto.taxi.driver.state;

import android.content.Context;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.ScreenDialog;

public class ConnectionState extends AppState {

	Context context;
	CustomizableContentPanel screen;
	public static boolean errorShown = false;
	Dispatcher dispatcher;
	public ConnectionState(Context context, Dispatcher dispatcher, AppContext app) {
		super(app);
		type = 1; 
		this.context = context;
		this.dispatcher = dispatcher;
	}

	@Override
	public Screen createScreen() {
		// Cached after the first call, so the dialog's arguments, including connectionTableHash,
		// are read only once.
		if (screen != null)
			return screen;
		screen = new ScreenDialog(false, 35, AppAplication.getInstance().getString(R.string.app_name), null, null,
				0, null, null, "", 30 * 60 * 1000, (short) 74, ServerConfig.getInstance().connectionTableHash, (short)0, 0, false, false,
				(byte) 0);
		return screen;

	}

	@Override
	public void DoClosing(AppState nextState) {
		try {
			if (nextState == null || nextState.getType() == 2)
				dispatcher.disconnect();
		} catch (Exception e) {
			Logger.error("Ошибка при отключении от сервера",e);
		} finally {
			// Placed in finally so the screens are closed even when disconnecting throws.
			super.DoClosing(nextState);
		}
	}
	
}
