/*
 * Walks ActivityRegister through server-sent steps of the kinds text, web, fields, value and
 * photo. Each test scripts the harness server and taps Register on the login screen. It then
 * checks the form body each tap sends and the content of the next step. The step helper wraps a
 * step's JSON in an OK reply carrying uid R1, which later requests echo as uid=R1. The built
 * screen is kept in the screen field so closeRegistration can take it through pause, stop and
 * destroy after each test, and between the two harness runs of the first test.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.fields.InitStepFragment;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Self-registration from the login screen against the stand-in's HTTP side: the logon is refused (the
 * settings record still gives the HTTP port), the driver taps Register, each answer is the next step.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The open method waits until ServerConfig.httpPort equals the server's HTTP port, which
     * REFUSED gives in field 73 as $HTTP_PORT.
     */
    static final String NO_LOGON = "-on 1 ";
    static final String REFUSED = "on 1 1 10=z:0 11=z:0 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 73=i:$HTTP_PORT";
    /**
     * Prefix of every registration request. app.sent(prefix) returns the whole request text that
     * starts with it, so asserts compare full bodies.
     */
    static final String CALL = "http POST /driverapi/register ";

    /**
     * For example, step("\"step\":3") gives {"result":"OK","data":{"uid":"R1","step":3}}.
     */
    static String step(String json) {
        return "http /driverapi/register {\"result\":\"OK\",\"data\":{\"uid\":\"R1\"," + json + "}}";
    }

    ActivityController<ActivityRegister> screen;

    @After
    public void closeRegistration() {
        // The field is null when a test fails before a screen was built.
        if (screen != null) screen.pause().stop().destroy();
    }

    ActivityRegister open(final AppHarness app) throws Exception {
        // Register is tapped only after the refused logon has stored the server's HTTP port in
        // ServerConfig.
        app.until("refused logon", () -> String.valueOf(app.server.httpPort()).equals(ServerConfig.httpPort));
        return register(app);
    }

    /** Taps Register on the login screen and starts the registration that it opens. */
    ActivityRegister register(final AppHarness app) throws Exception {
        // The register button is looked up on every poll because it can be missing or hidden until
        // the login layout shows.
        app.until("the login screen", () -> app.activity.registered && app.activity.findViewById(R.id.register) != null && app.activity.findViewById(R.id.register).isShown());
        app.activity.findViewById(R.id.register).performClick();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ActivityRegister.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(ActivityRegister.class, intent).setup();
        return screen.get();
    }

    static void shows(AppHarness app, Activity activity, String part) throws Exception {
        // Matches a substring of any text on screen, while texts().contains needs a whole text.
        app.until("\"" + part + "\" in registration", () -> AppHarness.texts(activity).stream().anyMatch(t -> t.contains(part)));
    }

    @Test
    public void registerBeforeAnyLogonAsksTheServersFieldsServerAndShowsErrors() throws Exception {
        try (AppHarness app = new AppHarness(null, "http /driverapi/register {\"result\":\"ERROR\",\"msg\":\"Регистрация закрыта\"}")) {
            ActivityRegister reg = register(app);
            // The first request is process 0, step 1, action 0 and has no uid, since no step has
            // answered yet.
            assertEquals(CALL + "method=sr_single_value\nprocess=0\nstep=1\naction=0\n", app.sent(CALL));
            shows(app, reg, "Регистрация закрыта");
            // After an error reply the screen stays on InitStepFragment and shows the message.
            assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.register_step) instanceof InitStepFragment);
        }
        closeRegistration();
        // a servers field that names no server: no address to ask, the step's error instead of a crash
        try (AppHarness app = new AppHarness(null)) {
            app.until("the login screen", () -> app.activity.findViewById(R.id.servers) != null);
            ((EditText) app.activity.findViewById(R.id.servers)).setText("нет сервера");
            ActivityRegister reg = register(app);
            // The error view appears while the screen still holds InitStepFragment.
            app.until("the error", () -> reg.findViewById(R.id.register_alert).isShown());
            assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.register_step) instanceof InitStepFragment);
        }
    }

    @Test
    public void textAndWebStepsGoBackAndNextAndBackFromFirstCancels() throws Exception {
        // The first step is scripted twice: once as step 1, and once with a msg field put before
        // result as the reply to going back, so step 1 returns carrying a message.
        String first = step("\"step\":1,\"prev\":0,\"next\":2,\"kind\":\"text\",\"html\":true,\"text\":\"<b>Добро</b> пожаловать\","
                + "\"cancel\":\"Отмена\",\"ready\":\"Далее\"");
        try (AppHarness app = new AppHarness("new", NO_LOGON, REFUSED, first,
                step("\"step\":2,\"prev\":1,\"next\":3,\"kind\":\"web\",\"url\":\"http://127.0.0.1/rules\",\"cancel\":\"Назад\",\"ready\":\"\""),
                first.replace("{\"result\"", "{\"msg\":\"Снова первый шаг\",\"result\""))) {
            final ActivityRegister reg = open(app);
            shows(app, reg, "Добро пожаловать");
            // With html set to true, the tags are rendered, so the raw markup is not among the
            // screen texts.
            assertFalse(AppHarness.texts(reg).contains("<b>Добро</b> пожаловать"));
            reg.findViewById(R.id.btnReady).performClick();
            // process is the step being left and step is its next or prev. Ready on step 1 (next
            // 2) sends process=1 step=2; Back on step 2 (prev 1) sends process=2 step=1.
            app.sent(CALL + "method=sr_single_value\nprocess=1\nstep=2\naction=0\nuid=R1\n");
            app.until("web step", () -> reg.findViewById(R.id.webView) != null);
            assertEquals("http://127.0.0.1/rules", shadowOf((WebView) reg.findViewById(R.id.webView)).getLastLoadedUrl());
            // The web step's ready text is empty, so its Ready button container is hidden.
            assertFalse(reg.findViewById(R.id.btnReadyContainer).isShown());
            reg.findViewById(R.id.btnCancel).performClick();
            app.sent(CALL + "method=sr_single_value\nprocess=2\nstep=1\naction=0\nuid=R1\n");
            shows(app, reg, "Снова первый шаг");
            assertTrue(AppHarness.texts(reg).contains("Добро пожаловать"));
            reg.findViewById(R.id.btnCancel).performClick();
            assertTrue(reg.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(reg).getResultCode());
        }
    }

    /**
     * The row is an adapter position, turned into a child index by subtracting the first visible
     * position. The helper returns the first child of the given type, or null if there is none;
     * the row must be on screen.
     */
    static <T extends View> T in(ListView list, int row, Class<T> type) {
        ViewGroup group = (ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition());
        for (int i = 0; i < group.getChildCount(); i++) if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        return null;
    }

    /**
     * The tall w480dp-h1600dp screen keeps all six form rows on screen, so in() finds a child for
     * each.
     */
    @Test
    @Config(qualifiers = "w480dp-h1600dp")
    public void formChecksRequiredFieldsAndSendsAllValues() throws Exception {
        try (AppHarness app = new AppHarness("new", NO_LOGON, REFUSED,
                step("\"step\":2,\"prev\":1,\"next\":3,\"kind\":\"fields\",\"cancel\":\"Назад\",\"ready\":\"Далее\",\"items\":["
                        + "{\"key\":\"name\",\"title\":\"Имя\",\"type\":\"text\",\"required\":true},"
                        + "{\"key\":\"phone\",\"title\":\"Телефон\",\"type\":\"phone\",\"required\":true},"
                        + "{\"key\":\"age\",\"title\":\"Стаж\",\"type\":\"int\"},"
                        + "{\"key\":\"rate\",\"title\":\"Ставка\",\"type\":\"decimal\",\"value\":\"1.5\"},"
                        + "{\"key\":\"car\",\"title\":\"Своя машина\",\"type\":\"bool\",\"value\":\"1\"},"
                        + "{\"key\":\"born\",\"title\":\"Дата рождения\",\"type\":\"date\",\"value\":\"01.02.1990\"}]"),
                step("\"step\":3,\"prev\":2,\"next\":0,\"kind\":\"text\",\"text\":\"Заявка принята\",\"cancel\":\"\",\"ready\":\"Закрыть\""))) {
            final ActivityRegister reg = open(app);
            shows(app, reg, "Дата рождения");
            ListView list = (ListView) reg.findViewById(R.id.list);
            // The phone type gives TYPE_CLASS_PHONE and the int type gives TYPE_CLASS_NUMBER; the
            // date value "01.02.1990" sets the picker to year 1990.
            assertEquals(InputType.TYPE_CLASS_PHONE, in(list, 1, EditText.class).getInputType());
            assertEquals(InputType.TYPE_CLASS_NUMBER, in(list, 2, EditText.class).getInputType());
            assertEquals(1990, in(list, 5, DatePicker.class).getYear());

            in(list, 0, EditText.class).setText("Иван");
            reg.findViewById(R.id.btnReady).performClick();
            // Only Имя is filled, so the toast lists the one missing required title, Телефон.
            app.until("the toast", () -> "Не заполнены поля:\nТелефон".equals(ShadowToast.getTextOfLatestToast()));
            app.idle(300);
            // After 300 ms of idling, no multi-value request has reached the server.
            assertNull(app.server.await(CALL + "method=sr_muli_values", 0));

            in(list, 1, EditText.class).setText("+79001234567");
            in(list, 4, CheckBox.class).setChecked(false);
            in(list, 5, DatePicker.class).updateDate(1991, 0, 15);
            reg.findViewById(R.id.btnReady).performClick();
            // Items go as itemN=key:value in row order with count=6. The empty int is sent as
            // "age:", the unchecked box as 0, the default decimal is kept, and updateDate(1991, 0,
            // 15) becomes 15.01.1991 because months count from 0.
            assertEquals(CALL + "method=sr_muli_values\nprocess=2\nstep=3\naction=1\nuid=R1\ncount=6\nitem0=name:Иван\n"
                    + "item1=phone:+79001234567\nitem2=age:\nitem3=rate:1.5\nitem4=car:0\nitem5=born:15.01.1991\n", app.sent(CALL + "method=sr_muli_values"));
            shows(app, reg, "Заявка принята");
            reg.findViewById(R.id.btnReady).performClick();
            assertTrue(reg.isFinishing());
        }
    }

    @Test
    public void valueStepIsMaskedSentWithPrefixAndKeptInPreferences() throws Exception {
        // Shared by both value steps: the prefix +7 is shown beside the field, the mask formats
        // the digits, and prefs_key names the preference that keeps them.
        String value = "\"prefix\":\"+7\",\"type\":\"phone\",\"mask\":\"(___) ___-__-__\",\"prefs_key\":\"reg_phone\",\"cancel\":\"Назад\",\"ready\":\"Далее\"";
        try (AppHarness app = new AppHarness("new", NO_LOGON, REFUSED,
                step("\"step\":3,\"prev\":2,\"next\":4,\"kind\":\"value\",\"caption\":\"Ваш телефон\"," + value),
                step("\"step\":4,\"prev\":3,\"next\":5,\"kind\":\"value\",\"caption\":\"Подтвердите телефон\"," + value))) {
            final ActivityRegister reg = open(app);
            shows(app, reg, "Ваш телефон");
            assertTrue(AppHarness.texts(reg).contains("+7"));
            reg.findViewById(R.id.btnReady).performClick();
            // An empty value gives this toast instead of a request.
            app.until("the toast", () -> "Значение не задано".equals(ShadowToast.getTextOfLatestToast()));

            EditText edit = (EditText) reg.findViewById(R.id.etValue);
            edit.setText("9001234567");
            // Ten typed digits fill the mask's ten slots: 9001234567 becomes (900) 123-45-67.
            assertEquals("(900) 123-45-67", edit.getText().toString());
            reg.findViewById(R.id.btnReady).performClick();
            // The value sent is the prefix plus the raw digits, +79001234567, while the preference
            // keeps the digits alone.
            assertEquals(CALL + "method=sr_single_value\nprocess=3\nstep=4\naction=1\nuid=R1\nvalue=+79001234567\n",
                    app.sent(CALL + "method=sr_single_value\nprocess=3"));
            assertEquals("9001234567", PreferenceManager.getDefaultSharedPreferences(reg).getString("reg_phone", null));
            shows(app, reg, "Подтвердите телефон");
            // The next step has the same prefs_key, so it opens with the stored digits shown
            // through the mask again.
            assertEquals("(900) 123-45-67", ((EditText) reg.findViewById(R.id.etValue)).getText().toString());
        }
    }

    @Test
    public void photoStepAsksPermissionsTakesPhotoAndSendsIt() throws Exception {
        try (AppHarness app = new AppHarness("new", NO_LOGON, REFUSED,
                step("\"step\":4,\"prev\":3,\"next\":5,\"kind\":\"photo\",\"title\":\"Права\",\"hint\":\"Сфотографируйте права\","
                        + "\"min\":400,\"max\":400,\"code\":300,\"cancel\":\"Назад\",\"ready\":\"Далее\""),
                step("\"step\":5,\"prev\":4,\"next\":0,\"kind\":\"text\",\"text\":\"Фото принято\",\"ready\":\"Закрыть\""))) {
            Robolectric.setupContentProvider(PicassoProvider.class);
            AppHarness.install("camera", "Camera", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            final ActivityRegister reg = open(app);
            shows(app, reg, "Сфотографируйте права");
            // The gallery button container is not shown in this step.
            assertFalse(reg.findViewById(R.id.btnSelectFromGalleryContainer).isShown());
            reg.findViewById(R.id.btnReady).performClick();
            app.until("the toast", () -> "Нет фото".equals(ShadowToast.getTextOfLatestToast()));

            // Remembers the login error dialog, so the wait below ends only on a newer
            // AlertDialog, the rationale.
            final Object loginError = ShadowDialog.getLatestDialog();
            reg.findViewById(R.id.btnMakePhoto).performClick();
            app.until("the rationale", () -> ShadowDialog.getLatestDialog() != loginError && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.until("the permission request", () -> shadowOf(reg).getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest asked = shadowOf(reg).getLastRequestedPermission();
            shadowOf(reg.getApplication()).grantPermissions(asked.requestedPermissions);
            // Grants what was asked and reports it by hand; the zero-filled results array equals
            // PERMISSION_GRANTED for every entry.
            reg.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            final Intent[] shot = new Intent[1];
            // Polls the started-for-result queue, skipping intents that are not the camera. The
            // capture intent is held in a one-element array because the lambda can only read
            // effectively final locals.
            app.until("the camera", () -> {
                ShadowActivity.IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
                if (started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) shot[0] = started.intent;
                return shot[0] != null;
            });
            // A blank 160x120 JPEG is written to the camera path before the result arrives, since
            // the result intent carries no image.
            try (FileOutputStream out = new FileOutputStream(FileUtils.cameraPhotoPath)) {
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            shadowOf(reg).receiveResult(shot[0], Activity.RESULT_OK, new Intent());
            app.until("the photo", () -> reg.findViewById(R.id.ivPhoto).isShown());
            reg.findViewById(R.id.btnReady).performClick();
            // The body ends in photo= followed by base64, and "/9j/" is how base64 encodes the
            // start of a JPEG.
            assertTrue(app.sent(CALL + "method=sr_photo").startsWith(CALL + "method=sr_photo\nprocess=4\nstep=5\naction=1\nuid=R1\nphoto=/9j/"));
            shows(app, reg, "Фото принято");
        }
    }

    @Test
    public void galleryPickWithoutAFileIsReported() throws Exception {
        try (AppHarness app = new AppHarness("new", NO_LOGON, REFUSED,
                step("\"step\":4,\"prev\":3,\"next\":5,\"kind\":\"photo\",\"title\":\"Права\",\"hint\":\"Сфотографируйте права\",\"required\":true,"
                        + "\"min\":400,\"max\":400,\"code\":300,\"cancel\":\"Назад\",\"ready\":\"Далее\""))) {
            final ActivityRegister reg = open(app);
            shows(app, reg, "Сфотографируйте права");
            // Read access is granted beforehand, so the tap goes straight to the picker intent
            // read on the next line.
            shadowOf(reg.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            reg.findViewById(R.id.btnSelectFromGallery).performClick();
            Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
            // the media provider has no row, so no file path, for the picked picture
            shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
            // The failed load is reported in a dialog whose text is read back.
            app.until("the error shown", () -> ActivityBaseTest.dialogTexts().contains("Не удалось загрузить фото"));
        }
    }
}

