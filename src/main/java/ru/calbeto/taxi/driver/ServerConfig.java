/*
 * Holds the driver app's runtime configuration as static process-wide values plus a lazily created
 * singleton whose fields are filled from a server-sent Hashtable of numbered parameters.
 * applyServerSettings reads that table and copies values into fields. It also pushes some values
 * to Taxometer, SoundSignal, TaxiService and shared preferences, then reloads the order journal. A
 * JSON config bundled as an asset is read once under configLock and then queried by key; the
 * server list shares that lock. The server time offset lives under timeLock, and getCurrentTime
 * combines it with the device clock while compensating for clock jumps.
 */
package ru.calbeto.taxi.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.app.order.OrderJournal;
import ru.calbeto.taxi.driver.app.Notice;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.packet.DriverRecord;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.media.SoundSignal;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.media.AppVersion;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.StringCodec;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.tablecache.TableStorage;
import ru.calbeto.utils.net.http.JsonUtils;
import ru.calbeto.utils.common.settings.ServerAddress;
import ru.calbeto.utils.common.settings.TariffStore;

public class ServerConfig {
    /**
     * Cache for getVersionString; once it holds a non-empty value it is never rebuilt, so later
     * changes to versionParts are not reflected.
     */
    static String versionText;
    /**
     * Single-bit masks tested with hasFlag; values from 128 upward are shorts because a signed
     * byte only reaches 127.
     */
    static byte FLAG_1 = 1;
    static byte FLAG_2 = 2;
    static byte FLAG_4 = 4;
    static byte FLAG_8 = 8;
    static byte FLAG_16 = 16;
    static byte FLAG_32 = 32;
    static byte FLAG_64 = 64;
    static short FLAG_128 = 128;
    static short FLAG_256 = 256;
    static short FLAG_512 = 512;
    static short FLAG_1024 = 1024;
    /**
     * Set to true even when reading the asset fails, so the asset is opened at most once per
     * process and configJson then stays null.
     */
    static boolean configLoaded;
    static JSONObject configJson;
    private static boolean debugMode;
    static ServerConfig instance;
    public static String serverHost;
    public static String httpPort;
    public static String serverPath;
    public static boolean gpsEnabled;
    public static boolean photoChangeEnabled;
    public static int memberId;
    public static int peerId;
    public static int customValue;
    public static boolean ratingEnabled;
    public static String customText;
    public static boolean completionAlertEnabled;
    public static boolean priceSpring;
    public static String serviceDeskHost = "";
    public static String priceAutumn = "";
    public static String swingAmount = "";
    public static String ordersLimitText = "";
    public static String ordersMax = "";
    public static int peerIdDomain;
    public static boolean dwellLimits;
    public static boolean distGroups;
    static int sessionCounter;
    public static int[] versionParts = {};
    /**
     * Evaluates to 0, the sum of two empty-string lengths.
     */
    public static final int DEFAULT_CODE = "".length() + "".length();
    public static final byte[] emptyBytes = {};
    public static final AppVersion appVersion = new AppVersion("3.0.23");
    public static AppVersion currentVersion = AppVersion.UNKNOWN;
    /**
     * Guards configJson, configLoaded and serverList; each reader and writer of those fields
     * synchronizes on it.
     */
    static final Object configLock = new Object();

    public boolean showOrders;
    public boolean clientCallEnabled;
    public boolean dispatcherCallEnabled;
    public boolean showProfile;
    public int zonesTableHash;
    public int districtPollSeconds;
    public int messagesTableHash;
    public int messagesCancelTableHash;
    public int photoHeight;
    /**
     * Stays 1.0 until parameter 53 arrives in applyServerSettings.
     */
    public double distanceFactor = 1.0D;
    public int sortOrder;
    public int pageSize;
    public int geofenceRadius;
    public int photoWidth;
    public int photoMaxSize;
    public int rating;
    public int minWithClientSeconds;
    public boolean serverTimeEnabled;
    FeatureFlags prefsHelper;
    TariffStore serverList;
    public int refreshMillis;
    public String driverId;
    public String driverName;
    public String settlements;
    public int balance;
    public String dispatcherPhone;
    public double score;
    public boolean scoreEnabled;
    public boolean customEnabled;
    protected Hashtable serverParams;
    boolean soundEnabled;
    public String photoFileName;
    public String serverVersionText;
    boolean authorized;
    protected Vector allowedCodes;
    boolean categoriesLoaded;
    Vector categories;
    Vector news;
    public int driverInfoPollSeconds;
    public boolean autoDayNight = false;
    /**
     * -1 as a byte has all eight bits set.
     */
    public byte weekdayMask = -1;
    public byte hourMask = -1;
    /**
     * Defaults of 23:00 for night and 09:00 for day, replaced when parameter 21 is present.
     */
    public byte nightStartHour = 23;
    public byte nightStartMinute = 0;
    public byte dayStartHour = 9;
    public byte dayStartMinute = 0;
    public String locatorApiKey = "";
    /**
     * State for getCurrentTime's jump detection; resetTimers zeroes all four.
     */
    long lastDeviceTime = 0L;
    long lastResultTime = 0L;
    long lastOffset = 0L;
    long driftTotal = 0L;
    private boolean changed = false;
    /**
     * Added to System.currentTimeMillis() in getCurrentTime, so it acts as an offset rather than
     * an absolute time; guarded by timeLock.
     */
    long serverTime = 0L;
    Object timeLock = new Object();
    String authToken = "";
    /**
     * Hash values that requestChangedTables passes to TableStorage, which uses them to decide
     * whether a table needs requesting.
     */
    public int connectionTableHash = 0;
    public int ocherSpeed = 0;
    public int tripTableHash = 0;
    public int fareTableHash = 0;
    public int hasLeftTableHash = 0;
    public int arrivedTableHash = 0;
    public int waitingTableHash = 0;
    public int tookTableHash = 0;
    public int profile4 = 0;
    /**
     * Cache for isSmallScreen so the string resource is read only once.
     */
    boolean screenTypeChecked = false;
    boolean smallScreen = false;

    /**
     * Compares the server-reported currentVersion with the given version. currentVersion stays
     * AppVersion.UNKNOWN until parameter 57 arrives. requestChangedTables treats a result of 1 as
     * the condition for requesting the extra table.
     */
    public static final int compareVersion(AppVersion version) {
        return AppVersion.compare(currentVersion, version);
    }

    /**
     * Joins versionParts with dots, e.g. {3, 0, 23} gives "3.0.23". An empty array yields "",
     * which is never cached, so the string is rebuilt on each call.
     */
    public static synchronized String getVersionString() {
        if (TextFormat.isEmptyText(versionText)) {
            boolean first = true;
            StringBuilder builder = new StringBuilder();
            int i = 0;
            while (i < versionParts.length) {
                // The first flag suppresses the dot before the first part.
                builder.append(first ? "" : ".").append(versionParts[i]);
                i++;
                first = false;
            }

            versionText = builder.toString();
        }

        return versionText;
    }

    public static void setServerAddress(String host, String path) {
        serverHost = host;
        serverPath = path;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static final synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }

        return instance;
    }

    /**
     * Writes the new token with a synchronous commit before handing the old and new pair to
     * ServiceAccessor; on the first save the old token is "".
     */
    public static void saveDeviceToken(Context context, String newToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String oldToken = prefs.getString("device_token", "");
        prefs.edit().putString("device_token", newToken).commit();
        ServiceAccessor.getInstance().sendNamedData(oldToken, newToken);
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void setSessionCounter(int value) {
        sessionCounter = value;
    }

    public static int getSessionCounter() {
        return sessionCounter;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns defaultValue when the config is not loaded, the key is absent or the value cannot be
     * read as a string. It never triggers loading itself; only loadConfigObject reads the asset.
     */
    public String getConfigString(Context context, String key, String defaultValue) {
        try {
            synchronized (configLock) {
                return configJson != null && configJson.has(key) ? configJson.getString(key) : defaultValue;
            }
        } catch (JSONException ex) {
            Logger.log(ex);
            return defaultValue;
        }
    }

    /**
     * Reads the asset on the first call only, then returns the nested object stored under the key.
     * Returns null when the key is absent, the value is not an object or loading failed.
     */
    public final JSONObject loadConfigObject(Context context, String encoded) {
        synchronized (configLock) {
            try {
                if (!configLoaded) {
                    try (InputStream inputStream = context.getResources().getAssets().open(StringCodec.decode(new byte[]{}));
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        StringBuilder builder = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line).append("\n");
                        }

                        // The file text is trimmed and passed through StringCodec.decode before
                        // JSON parsing; lines are rejoined with "\n".
                        configJson = new JSONObject(StringCodec.decode(builder.toString().trim()));
                        configLoaded = true;
                    } catch (Exception ex) {
                        // Marking the config as loaded here stops every later call from retrying a
                        // failing read.
                        configLoaded = true;
                        Logger.log(ex);
                        if (isDebugMode()) {
                            ErrorLogger.log("Ошибка при инициализации параметров приложения", ex);
                        }
                    }
                }

                if (configJson != null) {
                    if (!configJson.has(encoded)) {
                        return null;
                    }

                    return configJson.getJSONObject(encoded);
                }
            } catch (JSONException ex) {
                Logger.log(ex);
                return null;
            }
        }

        return null;
    }

    /**
     * Turns the byte key into a string with ByteReader.readString and delegates to
     * loadConfigObject.
     */
    public final JSONObject loadConfigFromBytes(Context context, byte[] encoded) {
        return this.loadConfigObject(context, ByteReader.readString(encoded, true));
    }

    /**
     * The helper is built once over the default preferences; the context passed to later calls is
     * ignored.
     */
    public synchronized FeatureFlags getSettings(Context context) {
        if (prefsHelper == null) {
            prefsHelper = new FeatureFlags(PreferenceManager.getDefaultSharedPreferences(context));
        }

        return prefsHelper;
    }

    /**
     * Requires loadServerList to have run first, since serverList starts as null.
     */
    public ServerAddress getSelectedServer(Context context, SharedPreferences prefs) {
        synchronized (configLock) {
            return serverList.load(context, prefs);
        }
    }

    /**
     * Unlike syncServerTime, this overwrites the offset unconditionally and clears the
     * jump-tracking state, so getCurrentTime starts detection afresh.
     */
    public final void setServerTime(long time) {
        synchronized (timeLock) {
            resetTimers();
            serverTime = time;
            markChanged();
        }
    }

    /**
     * Keys are Integer parameter numbers. Keys 14, 15, 16, 18 and 20 are unboxed without a
     * containsKey check, so the table must contain them. Most optional fields keep their previous
     * value when their key is absent.
     */
    public void applyServerSettings(Context context, Hashtable settings) {
        serverParams = settings;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int refresh;
        // With key 2 true, key 3 is taken as seconds, e.g. 5 becomes 5000 ms; otherwise the
        // refresh interval is 2000 ms. serverTimeEnabled is never set back to false here.
        if (serverParams.containsKey(2) && (Boolean) serverParams.get(2)) {
            serverTimeEnabled = true;
            refresh = ((Integer) serverParams.get(3)) * 1000;
        } else {
            refresh = 2000;
        }
        refreshMillis = refresh;

        // syncServerTime only stores the value while serverTime is still 0.
        if (serverParams.containsKey(4)) syncServerTime((Long) serverParams.get(4));
        if (serverParams.containsKey(4)) syncServerTime((Long) serverParams.get(4));
        if (serverParams.containsKey(42)) zonesTableHash = (Integer) serverParams.get(42);
        if (serverParams.containsKey(54)) districtPollSeconds = (Integer) serverParams.get(54);
        if (serverParams.containsKey(43)) connectionTableHash = (Integer) serverParams.get(43);
        if (serverParams.containsKey(44)) ocherSpeed = (Integer) serverParams.get(44);
        if (serverParams.containsKey(50)) hasLeftTableHash = (Integer) serverParams.get(50);
        if (serverParams.containsKey(49)) fareTableHash = (Integer) serverParams.get(49);
        if (serverParams.containsKey(51)) arrivedTableHash = (Integer) serverParams.get(51);
        if (serverParams.containsKey(52)) waitingTableHash = (Integer) serverParams.get(52);
        if (serverParams.containsKey(55)) tookTableHash = (Integer) serverParams.get(55);
        if (serverParams.containsKey(48)) tripTableHash = (Integer) serverParams.get(48);
        if (serverParams.containsKey(45)) messagesTableHash = (Integer) serverParams.get(45);
        if (serverParams.containsKey(46)) messagesCancelTableHash = (Integer) serverParams.get(46);
        if (serverParams.containsKey(47)) photoHeight = (Integer) serverParams.get(47);
        if (serverParams.containsKey(53)) distanceFactor = (Double) serverParams.get(53);
        if (serverParams.containsKey(56)) profile4 = (Integer) serverParams.get(56);
        // Replacing currentVersion changes the result of compareVersion and therefore which tables
        // requestChangedTables asks for.
        if (serverParams.containsKey(57)) {
            serverVersionText = (String) serverParams.get(57);
            currentVersion = new AppVersion(serverVersionText);
        }

        // Tariff data from keys -4, 7, 8, 11, 12 and optionally 5 is pushed into the Taxometer
        // singleton.
        Taxometer.getInstance().setActions((Vector) serverParams.get(-4));
        if (serverParams.containsKey(5)) {
            Taxometer.getInstance().setMessageErrors((Hashtable) serverParams.get(5));
        }

        Taxometer.getInstance().setExtraItems((Vector) serverParams.get(7));
        Taxometer.getInstance().setFlagValue((Boolean) serverParams.get(8));
        Taxometer.getInstance().setCalcType((Byte) serverParams.get(11));
        Taxometer.getInstance().setPriceStep((Double) serverParams.get(12));
        // The server list text is persisted under "servers" for later use.
        if (serverParams.containsKey(13)) {
            prefs.edit().putString("servers", (String) serverParams.get(13)).commit();
        }

        if (serverParams.containsKey(9)) markAuthorized((Boolean) serverParams.get(9));
        if (serverParams.containsKey(10)) setAuthToken((String) serverParams.get(10));
        // Keys 14 to 16 can only hide the servers, login and password fields; nothing here makes
        // them visible again.
        if ((Boolean) serverParams.get(14)) {
            prefs.edit().putBoolean("servers_is_visible", false).commit();
        }

        if ((Boolean) serverParams.get(15)) {
            prefs.edit().putBoolean("login_is_visible", false).commit();
        }

        if ((Boolean) serverParams.get(16)) {
            prefs.edit().putBoolean("password_is_visible", false).commit();
        }

        // Automatic day/night switching follows bit 512 of the short in key 20.
        autoDayNight = hasFlag((Short) serverParams.get(20), FLAG_512);
        if (serverParams.containsKey(21)) {
            // four bytes packed into one int, lowest byte first
            int value = (Integer) serverParams.get(21);
            // For example, 0x17000900 gives dayStartMinute 0, dayStartHour 9, nightStartMinute 0
            // and nightStartHour 23.
            dayStartMinute = (byte) (value & 255);
            dayStartHour = (byte) (value >> 8 & 255);
            nightStartMinute = (byte) (value >> 16 & 255);
            nightStartHour = (byte) (value >> 24 & 255);
        }

        // Reset first so that a missing key 24 leaves sound disabled.
        soundEnabled = false;
        if (serverParams.containsKey(24)) {
            short value = (Short) serverParams.get(24);
            // The modeSingle and modeDouble bits go to SoundSignal.setMuted, and the modeTriple
            // bit enables sound.
            SoundSignal.setMuted(DriverRecord.hasFlag(value, DriverRecord.modeSingle), DriverRecord.hasFlag(value, DriverRecord.modeDouble));
            soundEnabled = DriverRecord.hasFlag(value, DriverRecord.modeTriple);
        }

        // Reloaded only after the Taxometer and sound settings above are in place.
        OrderJournal.getInstance(context).reload();
        // Key 18 is in seconds, e.g. 30 gives a 30000 ms ping timeout.
        TaxiService.pingTimeout = (Integer) serverParams.get(18) * 1000;
        // May be null, in which case isAllowedCode accepts every code.
        allowedCodes = (Vector) serverParams.get(19);
        if (serverParams.containsKey(28)) {
            showOrders = (Boolean) serverParams.get(28);
        }

        if (serverParams.containsKey(29)) {
            clientCallEnabled = (Boolean) serverParams.get(29);
        }

        if (serverParams.containsKey(30)) {
            dispatcherCallEnabled = (Boolean) serverParams.get(30);
        }

        if (serverParams.containsKey(31)) {
            showProfile = (Boolean) serverParams.get(31);
        }

        // Unlike most fields, this falls back to 0 when the key is absent instead of keeping its
        // old value.
        if (serverParams.containsKey(32)) {
            sortOrder = (Integer) serverParams.get(32);
        } else {
            sortOrder = 0;
        }

        if (serverParams.containsKey(40)) {
            locatorApiKey = (String) serverParams.get(40);
        }

        if (serverParams.containsKey(41)) {
            pageSize = (Integer) serverParams.get(41);
        }

        if (serverParams.containsKey(67)) {
            geofenceRadius = (Integer) serverParams.get(67);
        }

        if (serverParams.containsKey(68)) {
            photoWidth = (Integer) serverParams.get(68);
        }

        if (serverParams.containsKey(66)) {
            photoMaxSize = (Integer) serverParams.get(66);
        }

        if (serverParams.containsKey(65)) {
            driverInfoPollSeconds = (Integer) serverParams.get(65);
        }

        if (serverParams.containsKey(60)) {
            minWithClientSeconds = (Integer) serverParams.get(60);
        }

        if (serverParams.containsKey(59)) {
            rating = (Integer) serverParams.get(59);
        }

        if (serverParams.containsKey(69)) {
            driverId = (String) serverParams.get(69);
        }

        if (serverParams.containsKey(688)) {
            driverName = (String) serverParams.get(688);
        }

        // Reset to "" when absent, so stale settlements from a previous table are not kept.
        if (serverParams.containsKey(58)) {
            settlements = (String) serverParams.get(58);
        } else {
            settlements = "";
        }

        if (serverParams.containsKey(62)) {
            dispatcherPhone = (String) serverParams.get(62);
        }

        if (serverParams.containsKey(61)) {
            peerIdDomain = (Integer) serverParams.get(61);
        }

        // Only a negative score disables it; 0.0 still counts as enabled.
        if (serverParams.containsKey(63)) {
            score = (Double) serverParams.get(63);
            scoreEnabled = !(score < 0.0D);
        }

        if (serverParams.containsKey(64)) {
            balance = (Integer) serverParams.get(64);
        }

        // Stored as a decimal string, e.g. 8080 becomes "8080".
        if (serverParams.containsKey(70)) {
            httpPort = "" + ((Integer) serverParams.get(70)).intValue();
        }

        if (serverParams.containsKey(71)) {
            gpsEnabled = (Boolean) serverParams.get(71);
        }

        if (serverParams.containsKey(72)) {
            photoChangeEnabled = (Boolean) serverParams.get(72);
        }

        if (serverParams.containsKey(73)) {
            memberId = (Integer) serverParams.get(73);
        }

        if (serverParams.containsKey(74)) {
            peerId = (Integer) serverParams.get(74);
        }

        // These two keys come from ConfigKeys constants rather than literal numbers.
        if (serverParams.containsKey(ConfigKeys.BOOLEAN_KEY)) {
            ratingEnabled = (Boolean) serverParams.get(ConfigKeys.BOOLEAN_KEY);
        }

        if (serverParams.containsKey(ConfigKeys.STRING_KEY)) {
            customText = (String) serverParams.get(ConfigKeys.STRING_KEY);
        }

        if (serverParams.containsKey(78)) {
            completionAlertEnabled = (Boolean) serverParams.get(78);
        }

        if (serverParams.containsKey(79)) {
            priceSpring = (Boolean) serverParams.get(79);
        }

        if (serverParams.containsKey(80)) {
            serviceDeskHost = (String) serverParams.get(80);
        }

        if (serverParams.containsKey(81)) {
            priceAutumn = (String) serverParams.get(81);
        }

        if (serverParams.containsKey(82)) {
            swingAmount = (String) serverParams.get(82);
        }

        if (serverParams.containsKey(83)) {
            ordersLimitText = (String) serverParams.get(83);
        }

        if (serverParams.containsKey(84)) {
            ordersMax = (String) serverParams.get(84);
        }

        if (serverParams.containsKey(85)) {
            dwellLimits = (Boolean) serverParams.get(85);
        }

        if (serverParams.containsKey(86)) {
            distGroups = (Boolean) serverParams.get(86);
        }
    }

    /**
     * Falls back to an empty TariffStore on a malformed array, so serverList is non-null after any
     * call.
     */
    public void loadServerList(Context context, JSONArray array) {
        synchronized (configLock) {
            try {
                serverList = new TariffStore(array);
            } catch (JSONException ex) {
                Logger.log(ex);
                serverList = new TariffStore();
            }
        }
    }

    void setAuthToken(String token) {
        this.authToken = token;
    }

    public void setCategories(Vector categories) {
        this.categories = categories;
        this.categoriesLoaded = true;
    }

    void markAuthorized(boolean value) {
        this.authorized = value;
    }

    /**
     * Returns true when allowedCodes is null, or when neither the mapped code nor its
     * byte-truncated value is in the vector. For example, mapped 200 is checked both as 200 and as
     * (byte) 200 = -56.
     */
    public boolean isAllowedCode(int orderType) {
        int mapped = CodeMapper.map(orderType);
        return this.allowedCodes == null || !this.allowedCodes.contains(mapped) && !this.allowedCodes.contains((int) ((byte) mapped));
    }

    /**
     * Same lookup rules as getConfigString: the default is returned when the config is unloaded,
     * the key is missing or the value is not a boolean.
     */
    public boolean getConfigBoolean(Context context, String key, boolean defaultValue) {
        try {
            synchronized (configLock) {
                return configJson != null && configJson.has(key) ? configJson.getBoolean(key) : defaultValue;
            }
        } catch (JSONException ex) {
            Logger.log(ex);
            return defaultValue;
        }
    }

    /**
     * True only when every bit of flag is set, e.g. 0x0201 with 512 gives true.
     */
    final boolean hasFlag(short value, int flag) {
        return (value & flag) == flag;
    }

    /**
     * Maps 1 to 4 onto keys 35 to 38 and 6 onto key 39; any other input reads key 0. A missing key
     * returns 0. Requires applyServerSettings to have run, since serverParams starts null.
     */
    public int getServerParam(int param) {
        switch (param) {
            case 1:
                param = 35;
                break;
            case 2:
                param = 36;
                break;
            case 3:
                param = 37;
                break;
            case 4:
                param = 38;
                break;
            default:
                param = 0;
                break;
            case 6:
                param = 39;
        }

        return this.serverParams.containsKey(param) ? (Integer) this.serverParams.get(param) : 0;
    }

    /**
     * Keeps the first non-zero offset: later calls leave serverTime unchanged but still mark the
     * config changed.
     */
    public final void syncServerTime(long time) {
        synchronized (timeLock) {
            if (serverTime == 0L) {
                serverTime = time;
            }

            markChanged();
        }
    }

    /**
     * Like getSelectedServer, this needs serverList to be set by loadServerList first.
     */
    public void saveSelectedServer(Context context, SharedPreferences prefs) {
        synchronized (configLock) {
            serverList.save(context, prefs);
        }
    }

    /**
     * Clears and refills the existing vector rather than replacing it, so references obtained from
     * getNews see the new items. A malformed entry stops parsing and keeps the items added before
     * it.
     */
    public void parseNews(String json) {
        if (news == null) {
            news = new Vector();
        } else {
            news.clear();
        }

        try {
            if (!TextFormat.isEmptyText(json)) {
                JSONArray array = JsonUtils.parseArray(json);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); ++i) {
                        news.add(Notice.fromJson(array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException ex) {
            Logger.log(ex);
        }
    }

    /**
     * Reads the screen_type string resource once and caches whether it equals "small", ignoring
     * case; the "" + prefix turns a null into "null".
     */
    public boolean isSmallScreen(Context context) {
        if (this.screenTypeChecked) {
            return this.smallScreen;
        } else {
            this.screenTypeChecked = true;
            String type = "" + context.getResources().getString(ru.calbeto.taxi.driver.maxima.org755.disp2.R.string.screen_type);
            this.smallScreen = type.equalsIgnoreCase("small");
            return this.smallScreen;
        }
    }

    public boolean isDispatcherCallEnabled() {
        return this.dispatcherCallEnabled;
    }

    public String getDispatcherPhone() {
        return this.dispatcherPhone;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    /**
     * Synchronizes on this, not on timeLock.
     */
    public final synchronized void markChanged() {
        this.changed = true;
    }

    /**
     * Takes no lock itself; setServerTime calls it while holding timeLock.
     */
    public final void resetTimers() {
        this.lastDeviceTime = 0L;
        this.lastResultTime = 0L;
        this.lastOffset = 0L;
        this.driftTotal = 0L;
    }

    public final long getServerTime() {
        synchronized (this.timeLock) {
            return this.serverTime;
        }
    }

    // Compensates jumps of the device clock by more than five minutes
    public long getCurrentTime() {
        long now = System.currentTimeMillis();
        boolean uncertain = false;
        // A device clock jump of more than 300000 ms since the previous call is folded into
        // driftTotal. For example, last 1,000,000 and now 1,600,000 subtract 600,000, so the
        // result stays at 1,000,000 plus the offset.
        if (this.lastDeviceTime > 0L && Math.abs(now - this.lastDeviceTime) > 300000L) {
            this.driftTotal = this.driftTotal + this.lastDeviceTime - now;
            uncertain = true;
        }

        this.lastDeviceTime = now;
        long result = now + this.getServerTime();
        // A result jump without a device jump means the offset itself moved. The previous offset
        // is passed back, but syncServerTime only writes it while serverTime is 0.
        if (this.lastResultTime > 0L && Math.abs(result - this.lastResultTime) > 300000L && !uncertain) {
            this.syncServerTime(this.lastOffset);
        }

        this.lastResultTime = result;
        this.lastOffset = this.getServerTime();
        // Drift is applied last so the stored lastResultTime excludes it.
        return result + this.driftTotal;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Always -1.
     */
    public int getDefaultState() {
        return -1;
    }

    /**
     * Asks TableStorage to refresh tables 87 to 91 against their stored hashes. Table 100 is
     * requested only when compareVersion against appVersion returns 1.
     */
    public void requestChangedTables() {
        TableStorage.getInstance().requestIfChanged(89, this.hasLeftTableHash);
        TableStorage.getInstance().requestIfChanged(88, this.fareTableHash);
        TableStorage.getInstance().requestIfChanged(90, this.arrivedTableHash);
        TableStorage.getInstance().requestIfChanged(91, this.waitingTableHash);
        TableStorage.getInstance().requestIfChanged(87, this.tripTableHash);
        if (compareVersion(appVersion) == 1) {
            TableStorage.getInstance().requestIfChanged(100, this.tookTableHash);
        }
    }

    /**
     * False until loadServerList has run, and also when the list has no entries.
     */
    public boolean hasServerList() {
        synchronized (configLock) {
            return serverList != null && serverList.hasEntries();
        }
    }

    public Vector getCategories() {
        return this.categories;
    }

    public boolean hasCategories() {
        return this.categoriesLoaded;
    }

    /**
     * Created lazily so callers never receive null, even before parseNews.
     */
    public Vector getNews() {
        if (news == null) {
            news = new Vector();
        }

        return news;
    }
}
