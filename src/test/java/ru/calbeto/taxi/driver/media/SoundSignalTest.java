/*
 * Tests SoundSignal, the sound playback behind server messages, new orders and connection events,
 * with every MediaPlayer recorded as ShadowMediaPlayer creates it. Sounds are found by their raw
 * resource ids through played(). Between steps, waitFor advances the main looper and sleeps, so
 * playback running off the test thread can finish. setUp unmutes the signal and clears
 * ServerConfig's cached prefsHelper before every test, because that singleton outlives a single
 * test.
 */
package ru.calbeto.taxi.driver.media;

import android.content.*;
import android.media.MediaPlayer;
import android.preference.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.concurrent.*;

import ru.calbeto.taxi.driver.*;
import ru.calbeto.taxi.driver.dialogs.NumberPickerPreference;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundSignalTest {
    final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    final List<String> notices = new CopyOnWriteArrayList<>();
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every source reports a 300 ms duration, so the players can run to completion and be
        // released.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundSignal.setMuted(false, false);
        // The private field is cleared by reflection, so the next use of ServerConfig in this test
        // does not pick up the helper left by an earlier one.
        java.lang.reflect.Field cached = ServerConfig.class.getDeclaredField("prefsHelper");
        cached.setAccessible(true);
        cached.set(ServerConfig.getInstance(), null);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // At most 200 rounds, each advancing the main looper by 50 ms and sleeping 20 ms, so about
        // 10 s of looper time and 4 s of wall time. After that the condition is checked once more
        // and asserted with its label.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    MediaPlayer played(int resource) {
        // Returns the first recorded player whose source is the given raw resource, or null if
        // none has been created yet.
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == resource) return p;
        return null;
    }

    @Test
    public void messageAndOrderPlayTheirSoundsOnlyWhenServerTurnsSoundOn() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            app.shows("Свободен");
            app.server.send("4 246=s:Первое");
            app.until("first message", () -> ShadowDialog.getLatestDialog() != null);
            // Before any config packet, sound is off: the first message creates no player at all.
            assertFalse(ServerConfig.getInstance().isSoundEnabled());
            assertTrue(players.isEmpty());

            // Once config packet 1 has turned sound on, a message plays its sound and a type-23
            // order packet plays new_zakaz.
            app.server.send("1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 26=h:4");
            app.until("sound on", () -> ServerConfig.getInstance().isSoundEnabled());
            app.server.send("4 246=s:Второе");
            app.until("message sound", () -> played(R.raw.soobshenie_iz_dispetcherskoi) != null);
            app.server.send("32 255=b:0 0=i:23 1=i:77 3=b:1 2=s:Ленина 4=x:0f 5=x:0f35");
            app.until("new order sound", () -> played(R.raw.new_zakaz) != null);
        }
    }

    @Test
    public void connectionSignalsFollowSettingsAndPlayerRecovers() throws Exception {
        boolean[] active = {true};
        // The supplier tells SoundSignal whether it is active, and each notice is recorded as
        // "event:caption".
        SoundSignal signal = new SoundSignal(context, () -> active[0], (event, caption) -> notices.add(event + ":" + caption));

        // Event 5 without a caption plays chime and posts the default connection-lost text.
        signal.signal(5, null);
        waitFor("lost sound", () -> played(R.raw.chime) != null);
        waitFor("lost popup", () -> notices.contains("5:ВНИМАНИЕ!\nСВЯЗЬ ПОТЕРЯНА"));

        notices.clear();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each of these calls is silenced in turn: muted, pref "147" off, pref "134" off, inactive
        // for event 6, and playSound while inactive. None of them posts a notice.
        SoundSignal.setMuted(true, false);
        signal.signal(5, null);
        prefs.edit().putBoolean("147", false).commit();
        signal.signal(6, null);
        prefs.edit().putBoolean("147", true).putBoolean("134", false).commit();
        signal.signal(6, null);
        prefs.edit().putBoolean("134", true).commit();
        active[0] = false;
        signal.signal(6, null);
        signal.playSound(3, null);
        assertTrue(notices.isEmpty());

        active[0] = true;
        signal.signal(6, "связь");
        waitFor("back sound", () -> played(R.raw.crow) != null && shadowOf(played(R.raw.crow)).isReallyPlaying());
        // Only chime and crow exist, so none of the silenced calls created a player.
        assertEquals(2, players.size());
        assertTrue(notices.contains("6:связь"));
        // With a 300 ms duration, chime reaches END, which means it was released after finishing.
        waitFor("finished player released", () -> shadowOf(played(R.raw.chime)).getState() == ShadowMediaPlayer.State.END);
        // An error callback on the crow player puts it back to IDLE instead of leaving it in the
        // error state.
        shadowOf(played(R.raw.crow)).invokeErrorListener(100, 0);
        assertEquals("player error recovers", ShadowMediaPlayer.State.IDLE, shadowOf(played(R.raw.crow)).getState());
    }

    @Test
    public void settingsScreenResetsSoundPathAndKeepsPickedVolume() throws Exception {
        // A stored sound_path is expected to be removed by a click on one of the screen's
        // preferences, so every preference that has a click listener is clicked.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sound_path", "/sdcard/sounds").commit();
        OptionsActivity_Signals screen = Robolectric.buildActivity(OptionsActivity_Signals.class).setup().get();
        PreferenceScreen root = screen.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference p = root.getPreference(i);
            if (p.getOnPreferenceClickListener() != null) p.performClick(root);
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("sound_path"));
        assertNull(screen.findPreference("sound_path").getSummary());

        NumberPickerPreference volume = (NumberPickerPreference) screen.findPreference("signals_volume");
        // The volume starts at 100. Picking 40 and confirming stores 40, so a later bell plays at
        // 40 / 100 = 0.4 on the left channel.
        assertEquals(100, volume.getValue());
        volume.performClick(root);
        volume.onProgressChanged(null, 40, true);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(40, volume.getValue());

        new SoundSignal(context, () -> true, null).playSound(3, null);
        waitFor("quiet bell", () -> played(R.raw.bell) != null);
        assertEquals(0.4f, shadowOf(played(R.raw.bell)).getLeftVolume(), 0.001);
    }
}
