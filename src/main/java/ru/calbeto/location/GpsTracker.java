/*
 * Tracks the device's GPS provider and shares the latest fix with the app through static fields
 * and registered listeners. A single instance, built from the context given to setContext,
 * registers itself with LocationManager in startListening. onLocationChanged then stores the
 * coordinates, flips the fix state reported to each GpsStateObserver, and derives speed through
 * SpeedCalculator. When more than two seconds have passed since the last dispatched fix, it also
 * pushes the position to every EventListener. fillFromLastFix and obtainFix read the stored fix
 * for callers, and resetStaleFix drops it once no fix has been dispatched for a long while.
 */
package ru.calbeto.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.geo.LatLon;

public class GpsTracker implements LocationListener {
    /**
     * Minimum gap between dispatches in onLocationChanged, compared in seconds: a fix goes out
     * only when more than 2.0 s have passed since lastLocationTime.
     */
    private static final int SPEED_SAMPLE_THRESHOLD_MS = 2000;
    /**
     * Multiplied by POLL_INTERVAL_MS in resetStaleFix; with the default 5000 ms this gives 120000.
     */
    private static final int NO_FIX_TIMEOUT_MULTIPLIER = 24;
    /**
     * Freshness window for lastPosition in requestCurrentLocation: 5000 * 3 = 15000 ms with the
     * default interval.
     */
    private static final int FRESH_FIX_TOLERANCE_MULTIPLIER = 3;
    /**
     * Staleness limit in resetStaleFix: 5000 * 36 = 180000 ms, three minutes without a dispatched
     * fix, with the default interval.
     */
    private static final int POLL_RETRY_MULTIPLIER = 36;

    /**
     * Values handed to setState; they match the provider status codes 0/1/2 that onStatusChanged
     * reads.
     */
    private static final int STATE_NO_DEVICE = 0;
    private static final int STATE_DEVICE_READY = 1;
    private static final int STATE_FIX_ACQUIRED = 2;

    /**
     * Minimum time between updates asked of LocationManager, and the base of the three multipliers
     * above; a new value reaches the provider only on the next startListening.
     */
    public static long POLL_INTERVAL_MS = 5000;
    public static float POLL_DISTANCE_METERS = 5;
    /**
     * Created lazily by getInstance; setContext has to run first, because the constructor asks
     * that context for the location service.
     */
    static GpsTracker instance = null;
    static Context context;
    /**
     * Wall-clock time of the last location or status callback; getSatellitesCount treats a count
     * older than 120 s as zero.
     */
    static long lastEventTimeMs = 0;
    static double latitude;
    static double longitude;
    static double bearing;
    private static int accuracy;
    static Vector<EventListener> listeners = new Vector<>();
    static int satellitesCount = 0;
    private static long lastCoordinatesReceivedAt = 0;
    /**
     * Server time of the last fix stored by onLocationChanged; resetStaleFix sets it back to 0,
     * which also keeps it from firing again until a new fix arrives.
     */
    static long lastLocationUpdateTimeMs = 0;
    static int delayMs = 1000;
    static Vector points;
    /**
     * Guards the joint write of coordinates and lastLocationUpdateTimeMs in onLocationChanged and
     * their joint read in fillFromLastFix.
     */
    static Object coordinatesLock = new Object();
    private static Runnable positionChecker = new PositionChecker();
    private static LatLon lastPosition = LatLon.EMPTY;
    /**
     * Last value passed to setState, one of the STATE_ constants.
     */
    int state = 0;
    Vector<GpsStateObserver> stateObservers;
    LocationManager locationManager;
    Object stateObserversLock = new Object();
    boolean started = false;
    Object startStopLock = new Object();
    /**
     * Serializes onLocationChanged and resetStaleFix, so a stale reset cannot run in the middle of
     * a fix being processed.
     */
    Object fixLock = new Object();
    /**
     * True while arriving fixes carry non-zero coordinates; together with state it decides
     * hasValidSignal.
     */
    boolean receivingFix = false;

    /**
     * Время последнего полученного фикса координат. Используется для расчета рассояния и скорости
     */
    public long lastLocationTime = 0;

    /**
     * Последние полученные координаты. Используется для расчета рассояния и скорости
     */
    public Location lastLocation = null;

    /**
     * Only fetches LocationManager; no updates are requested until startListening.
     */
    protected GpsTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        stateObservers = new Vector<>();
    }

    /**
     * Synchronized so the null check and creation happen atomically and concurrent first calls
     * share one instance.
     */
    public static final synchronized GpsTracker getInstance() {
        if (instance == null) {
            instance = new GpsTracker(context);
            log("Создали GPSLocationListener");
        }
        return instance;
    }

    public static void setContext(Context context) {
        GpsTracker.context = context;
    }

    public static final void log(String str) {
        if (AppConfig.isDebug()) {
            Logger.debug("GPS: " + str);
        }
    }

    /**
     * Tries the stored GPS fix first. Only when that is missing or expired, and ServerConfig holds
     * a non-empty locatorApiKey, does it ask MapLauncher.fetchCoordinatesFromYandex to fill the
     * vector. Returns false when neither source succeeds.
     */
    public static final boolean obtainFix(Context context, AppContext appContext, Vector vector) {
        if (fillFromLastFix(vector)) {
            return true;
        }
        if (!TextFormat.isEmptyString(ServerConfig.getInstance().locatorApiKey) && MapLauncher.fetchCoordinatesFromYandex(context, appContext, ServerConfig.getInstance().locatorApiKey, vector)) {
            // When the lookup left a third element, the slot where fillFromLastFix puts the
            // bearing, it is forced to 0.0.
            if (vector.size() > 2) {
                vector.set(2, 0.0);
            }
            return true;
        }
        return false;
    }

    /**
     * Appends latitude, longitude and bearing, in that order, only if the last fix is younger than
     * 90 s by server time. Example: a fix stored at 1000000 and read at 1050000 is returned, but
     * read at 1090000 it is refused. A difference of zero or less is refused too, and a refused
     * call leaves the vector untouched.
     */
    public static final boolean fillFromLastFix(Vector vector) {
        long currentTime = ServerConfig.getInstance().getCurrentTime();
        synchronized (coordinatesLock) {
            if (currentTime - lastLocationUpdateTimeMs >= 90000 || currentTime - lastLocationUpdateTimeMs <= 0) {
                return false;
            }
            vector.add(Double.valueOf(latitude));
            vector.add(Double.valueOf(longitude));
            vector.add(Double.valueOf(bearing));
            return true;
        }
    }

    /**
     * A listener already registered is ignored, so each one is notified once per dispatch.
     */
    public static void addListener(EventListener listener) {
        synchronized (listeners) {
            log("RegListener");
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(EventListener listener) {
        synchronized (listeners) {
            log("UnRegListener");
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Reports 0 when no location or status callback came within the last 120000 ms.
     */
    public static int getSatellitesCount() {
        return System.currentTimeMillis() - lastEventTimeMs > 120000 ? 0 : satellitesCount;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    /**
     * Wraps the last stored coordinates, which are 0.0 before any fix; logs and returns null if
     * building the LatLon throws.
     */
    public static LatLon getCurrentPoint() {
        try {
            return new LatLon(getLatitude(), getLongitude());
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    /**
     * Observers are called while stateObserversLock is held, so registration from other threads
     * waits until all of them have been told.
     */
    public void setState(int newState) {
        synchronized (stateObserversLock) {
            state = newState;
            for (GpsStateObserver observer : stateObservers) {
                observer.onStateChanged(newState);
            }
        }
    }

    public void addStateObserver(GpsStateObserver stateObserver) {
        synchronized (stateObserversLock) {
            log("RegisterStateObserver");
            if (!stateObservers.contains(stateObserver)) {
                stateObservers.add(stateObserver);
            }
        }
    }

    /**
     * While started is true, further calls do nothing. Updates come no more often than
     * POLL_INTERVAL_MS and 10 m, and are delivered on the main looper, so the listener callbacks
     * run on the main thread.
     */
    public void startListening() {
        synchronized (startStopLock) {
            if (!started) {
                log("Запустили прослушку");
                started = true;
                // A new session counts as having no fix until onLocationChanged sees non-zero
                // coordinates.
                receivingFix = false;
                setState(STATE_DEVICE_READY);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, POLL_INTERVAL_MS, 10f, this, Looper.getMainLooper());
            }
        }
    }

    public void removeStateObserver(GpsStateObserver stateObserver) {
        synchronized (stateObserversLock) {
            log("UnRegisterStateObserver");
            if (stateObservers.contains(stateObserver)) {
                stateObservers.remove(stateObserver);
            }
        }
    }

    /**
     * Only updates and state are stopped; stored coordinates, speed and listeners are kept.
     */
    public void stopListening() {
        synchronized (startStopLock) {
            if (started) {
                log("Остановили прослушку");
                started = false;
                setState(STATE_NO_DEVICE);
                locationManager.removeUpdates(this);
            }
        }
    }

    /**
     * Does nothing unless a fix is stored and |now - lastLocationTime| exceeds POLL_INTERVAL_MS *
     * 36. Then it wipes the stored fix and speed history and tells each listener once, with zero
     * speed and bearing and the server time.
     */
    public void resetStaleFix() {
        synchronized (fixLock) {
            Vector vector;
            long currentTime = ServerConfig.getInstance().getCurrentTime();

            if (lastLocationUpdateTimeMs != 0 &&
                    Math.abs(currentTime - lastLocationTime) > POLL_INTERVAL_MS * POLL_RETRY_MULTIPLIER) {
                lastLocationUpdateTimeMs = 0;
                clearLastLocation();
                SpeedCalculator.reset();
                synchronized (listeners) {
                    // Listeners are copied under their lock and called outside it, so one may
                    // register or unregister during the loop without blocking or disturbing it.
                    vector = (Vector<EventListener>) listeners.clone();
                }
                LatLon geoPoint = lastPosition;
                boolean isPositionActual = !LatLon.isEmpty(geoPoint);
                double locLatitude;
                double locLongitude;
                // lastPosition is used only when it is non-empty and lastCoordinatesReceivedAt is
                // below POLL_INTERVAL_MS * 24. Otherwise the last GPS coordinates go out, and the
                // first argument of onPositionChanged tells which case applied.
                if (isPositionActual &&
                        lastCoordinatesReceivedAt < POLL_INTERVAL_MS * NO_FIX_TIMEOUT_MULTIPLIER) {
                    locLatitude = geoPoint.latitude;
                    locLongitude = geoPoint.longitude;
                    isPositionActual = true;
                } else {
                    locLatitude = latitude;
                    locLongitude = longitude;
                    isPositionActual = false;
                }
                Iterator listenerIt = vector.iterator();
                while (listenerIt.hasNext()) {
                    EventListener listener = (EventListener) listenerIt.next();
                    log("Отправляем координаты слушателю");

                    // Each call is guarded separately, so one failing listener does not keep the
                    // rest from being told.
                    try {
                        listener.onPositionChanged(isPositionActual, locLatitude, locLongitude, 0, currentTime, 0);
                    } catch (Exception e) {
                        ErrorLogger.log("Ошибка при отправке сообщения об изменении местоположения: " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Returns false instead of throwing when the manager is missing or the provider query fails.
     */
    public boolean isGpsEnabled() {
        try {
            if (locationManager == null) {
                return false;
            }
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (AppConfig.isDebug()) {
                Logger.debug("GPS: Проверили доступность GPS: " + enabled);
            }
            return enabled;
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    /**
     * Both flags are needed: onStatusChanged alone can set STATE_FIX_ACQUIRED, while receivingFix
     * turns true only after a fix with non-zero coordinates.
     */
    public boolean hasValidSignal() {
        return receivingFix && state == STATE_FIX_ACQUIRED;
    }

    /**
     * Returns latitude and longitude from the platform's last known GPS location. Failing that, it
     * uses lastPosition if that is non-empty and lastCoordinatesReceivedAt lies within
     * POLL_INTERVAL_MS * 3 of wall-clock time, and otherwise returns null. The locals shadow the
     * static coordinates, which stay unchanged.
     */
    public Vector requestCurrentLocation() {
        log("Запросли текущее положение");
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        double latitude, longitude;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            LatLon geoPoint = lastPosition;
            if (LatLon.isEmpty(geoPoint) ||
                    Math.abs(System.currentTimeMillis() - lastCoordinatesReceivedAt) >= POLL_INTERVAL_MS * FRESH_FIX_TOLERANCE_MULTIPLIER) {
                log("Запросли текущее положение - не смогли получить");
                return null;
            }
            latitude = geoPoint.latitude;
            longitude = geoPoint.longitude;
        }
        Vector<Double> result = new Vector<>();
        result.add(latitude);
        result.add(longitude);
        log("Запросли текущее положение - вернули: "
                + latitude + ", " + longitude);
        return result;
    }

    /**
     * The next fix then passes the two-second check because lastLocationTime is 0, but it is only
     * recorded, not sent, because lastLocation is null.
     */
    public void clearLastLocation() {
        lastLocation = null;
        lastLocationTime = 0L;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Wall-clock time, read by getSatellitesCount; every other timestamp here comes from
        // ServerConfig.
        lastEventTimeMs = System.currentTimeMillis();
        synchronized (fixLock) {
            long currentTime = ServerConfig.getInstance().getCurrentTime();

            double latitude = location.getLatitude();
            GpsTracker.latitude = latitude;
            double longitude = location.getLongitude();
            GpsTracker.longitude = longitude;
            double bearing = location.getBearing();
            GpsTracker.bearing = bearing;

            log("GPSLocationListener.onLocationChanged Пришли изменения по GPS:"
                    + latitude + ", " + longitude);

            // Written again together with lastLocationUpdateTimeMs, under the lock fillFromLastFix
            // reads under.
            synchronized (coordinatesLock) {
                GpsTracker.latitude = latitude;
                GpsTracker.longitude = longitude;
                lastLocationUpdateTimeMs = currentTime;
                GpsTracker.bearing = bearing;
            }
            // receivingFix stays true while non-zero coordinates keep coming; each flip changes the state
            // only once, not on every fix.
            if (SpeedCalculator.isZeroPoint(latitude, longitude)) {
                if (this.receivingFix) {
                    this.receivingFix = false;
                    log("Пришли пустые координаты - сбрасываем признак, что получаем идут координаты с приёмника");
                    setState(STATE_DEVICE_READY);
                }
            } else if (!this.receivingFix) {
                this.receivingFix = true;
                log("Пришли непустые координаты - выставляем признак, что получаем идут координаты с приёмника");
                setState(STATE_FIX_ACQUIRED);
            }
            // A fix within two seconds of the last dispatched one still updates the stored
            // coordinates and fix state, but skips speed and listeners. Example: lastLocationTime
            // 10000 and currentTime 11500 give 1.5 s and are skipped; 12500 gives 2.5 s and
            // continues.
            if (Math.abs((currentTime - lastLocationTime) / 1000.0) > SPEED_SAMPLE_THRESHOLD_MS / 1000.0) {
                //Отправляем изменения по GPS
                Vector arrVector;
                synchronized (listeners) {
                    arrVector = (Vector<EventListener>) listeners.clone();
                }
                double avgSpeed;
                // Provider speed is in m/s and becomes km/h: 10 m/s * 3.6 = 36. It replaces the
                // average outright instead of being added as a sample.
                if (location.hasSpeed()) {
                    avgSpeed = location.getSpeed() * 3.6;
                    SpeedCalculator.setAverageSpeed(avgSpeed);
                } else if (lastLocation != null) {
                    avgSpeed = SpeedCalculator.computeSpeed(latitude, longitude,
                            currentTime - lastLocationTime);
                    SpeedCalculator.addSpeedSample(avgSpeed);
                }
                log("Средняя скорость: " + SpeedCalculator.getAverageSpeed());
                // Taken before lastLocation is overwritten, so the first fix after a start or
                // reset is only recorded, and listeners hear from the next dispatched fix on.
                boolean hasLast = lastLocation != null;
                lastLocation = location;
                lastLocationTime = currentTime;
                Iterator listenerIterator = arrVector.iterator();
                while (listenerIterator.hasNext()) {
                    EventListener listener = (EventListener) listenerIterator.next();
                    log("Отправляем координаты слушателю");
                    if (hasLast)
                        try {
                            // Listeners get the provider's own fix time, not server time, and the
                            // bearing truncated to whole degrees.
                            listener.onPositionChanged(false, latitude, longitude,
                                    SpeedCalculator.getAverageSpeed(), location.getTime(), (int) bearing);
                        } catch (Exception e) {
                            ErrorLogger.log("Ошибка при отправке сообщения об изменении местоположения: " + e.getMessage(), e);
                        }
                }
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        setState(STATE_NO_DEVICE);
    }

    @Override
    public void onProviderEnabled(String provider) {
        setState(STATE_DEVICE_READY);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        // Status 0, 1 and 2 are LocationProvider's OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and
        // AVAILABLE; any other value leaves the state unchanged.
        if (status == 0) {
            setState(STATE_NO_DEVICE);
        } else if (status == 1) {
            setState(STATE_DEVICE_READY);
        } else if (status == 2) {
            setState(STATE_FIX_ACQUIRED);
        }
        // The count comes from the optional "satellites" extra; without it the count is reset to
        // 0, not kept.
        int satellites = 0;
        if (bundle != null && bundle.containsKey("satellites")) {
            satellites = bundle.getInt("satellites", 0);
        }
        satellitesCount = satellites;
        lastEventTimeMs = System.currentTimeMillis();
    }
}
