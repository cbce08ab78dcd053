/*
 * Adds sound to the base signal. It maps numeric sound ids to raw audio resources and decides from
 * server feature flags and two mute switches whether an event is suppressed. For events 5 and 6 it
 * starts playback on a background thread before showing the usual notice. The mute switches are
 * static, so one setMuted call affects every instance.
 */
package ru.calbeto.taxi.driver.media;

import android.content.Context;

import ru.calbeto.taxi.driver.FeatureFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public class SoundSignal extends SignalBase {

	public SoundSignal(Context ctx, SignalSettings settings, SignalCallback callback) {
		super(ctx, settings, callback);
	}

	/**
	 * Checked only for event 5; alarmMuted plays the same role for event 6.
	 */
	private static boolean bellMuted;
	private static boolean alarmMuted;

	public static void setMuted(boolean bell, boolean alarm) {
		bellMuted = bell;
		alarmMuted = alarm;
	}

	/**
	 * Ids 1 to 33 each map to one raw resource; any other id falls through the switch and returns
	 * 0.
	 */
	public static int getSoundResource(int id) {
		int soundResource = 0;

		switch (id) {
		case 1:
			soundResource = R.raw.alarm;
			break;
		case 2:
			soundResource = R.raw.away;
			break;
		case 3:
			soundResource = R.raw.bell;
			break;
		case 4:
			soundResource = R.raw.bugle;
			break;
		case 5:
			soundResource = R.raw.chime;
			break;
		case 6:
			soundResource = R.raw.crow;
			break;
		case 7:
			soundResource = R.raw.cuckooclock;
			break;
		case 8:
			soundResource = R.raw.drum;
			break;
		case 9:
			soundResource = R.raw.elves;
			break;
		case 10:
			soundResource = R.raw.growth;
			break;
		case 11:
			soundResource = R.raw.shurik;
			break;
		case 12:
			soundResource = R.raw.snow;
			break;
		case 13:
			soundResource = R.raw.spring;
			break;
		case 14:
			soundResource = R.raw.typewriter;
			break;
		case 15:
			soundResource = R.raw.fall;
			break;
		case 16:
			soundResource = R.raw.gong_small;
			break;
		case 17:
			soundResource = R.raw.accord;
			break;
		case 18:
			soundResource = R.raw.sunrise;
			break;
		case 19:
			soundResource = R.raw.signal;
			break;
		case 20:
			soundResource = R.raw.up;
			break;

		case 21:
			soundResource = R.raw.zakaz_otmenen;
			break;
		case 22:
			soundResource = R.raw.naznachena_bron;
			break;
		case 23:
			soundResource = R.raw.naznacheno_nakazanie;
			break;
		case 24:
			soundResource = R.raw.naznacheno_pooshrenie;
			break;
		case 25:
			soundResource = R.raw.new_zakaz;
			break;
		case 26:
			soundResource = R.raw.new_zakaz_avtonaznachenie;
			break;
		case 27:
			soundResource = R.raw.poteruana_svyaz_s_serverom;
			break;
		case 28:
			soundResource = R.raw.poteryano_soedinenie_so_sputnikami;
			break;
		case 29:
			soundResource = R.raw.prizovoya_poezdka;
			break;

		case 30:
			soundResource = R.raw.soedinenie_so_sputnikami_vosstanovleno;
			break;
		case 31:
			soundResource = R.raw.soobshenie_iz_dispetcherskoi;
			break;
		case 32:
			soundResource = R.raw.srabotal_indikator;
			break;
		case 33:
			soundResource = R.raw.svyaz_s_serverom_vosstanovlena;
			break;
		}
		return soundResource;
	}

	@Override
	protected boolean isSuppressed(int iEvent) {

		FeatureFlags data = ServerConfig.getInstance().getSettings(context);
		boolean configured = super.isSuppressed(iEvent);
		boolean result = true;
		// 134 — общий флаг, iEvent + 141 — флаг конкретного события
		if (!configured && (iEvent != 5 || !bellMuted) && (iEvent != 6 || !alarmMuted) && data.getBoolean(134, true)) {
			if (!data.getBoolean(iEvent + 142 - 1, true))
				return true;
			result = false;
		}
		return result;
	}

	@Override
	protected void showNotice(int iEvent, String caption) {
		if (iEvent == 5 && !bellMuted || iEvent == 6 && !alarmMuted)
			playSound(iEvent, iEvent == 6 ? "ВНИМАНИЕ!\nСВЯЗЬ ВОССТАНОВЛЕНА" : "ВНИМАНИЕ!\nСВЯЗЬ ПОТЕРЯНА");

		super.showNotice(iEvent, caption); 
	}

	/**
	 * Playback runs on a new thread and is skipped when settings exist and are inactive.
	 * Failures to start are only logged.
	 */
	public void playSound(int iEvent, String popup) {
		try {
			
			if(settings != null && !settings.isActive())
				return;
			// The thread is started and not kept, so nothing here waits for or stops playback.
			new Thread(new SignalRunnable(this,iEvent,popup)).start();
		} catch (Exception e) {
			Logger.error("Ошибка в процессе запуска \"расширенной\" сигнализации", e);
		}
	}

}
