/*
 * Shows an osmdroid map with up to three markers: the phone's own position, the order point given
 * to setClientLocation, and a second driver position taken from bus GPS fixes. onCreateView builds
 * the map and its overlays, seeds the markers from GpsTracker or the static lastLocation, and fits
 * the view. Later positions arrive through postLocation, which queues UpdatePositionTask on the
 * fragment's Handler, and through handleEvent. restartTracking starts the optional
 * LocationTracker, joins GpsTracker and registers a timer listener on the EventBus; stopTracking
 * undoes all three. Title and client location are read only in onCreateView, so their setters must
 * run before it.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.messages.EventBus;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.location.EventListener;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.location.SpeedCalculator;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.GpsFix;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.geo.LatLon;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.location.LocationResultListener;
import ru.calbeto.utils.geo.location.LocationResult;
import ru.calbeto.utils.geo.location.LocationTracker;

/**
 * Окно с картой.
 * Показывает текущее положение, точку заказа и положение водителя.
 */
public class MapFragment extends TariffBaseFragment implements EventListener, LocationResultListener {
    MapView mapView;
    private CharSequence title;
    /**
     * Weak reference to the OrderFragmentCallback given to setListener, so the fragment does not
     * keep the callback alive; onDetach sets it to null.
     */
    WeakReference listenerRef;

    /**
     * Слушатель обновления координат
     */
    private DataChangeListener orderListener;
    /**
     * Координаты текущего заказа.
     */
    double lat, lon;
    /**
     * Координаты моего местоположения
     */
    static GeoPoint lastLocation;

    /**
     * Created in onCreateView on the UI thread; postLocation and animated zoomToBounds post to it,
     * so both need onCreateView to have run.
     */
    Handler handler;
    /**
     * Null when ServerConfig has no locator API key; each use in the shown code checks for null
     * first.
     */
    LocationTracker locationTracker;
    org.osmdroid.views.overlay.SimpleLocationOverlay myLocationOverlay; // положение моего телефона
    org.osmdroid.views.overlay.SimpleLocationOverlay clientLocationOverlay; // положение пассажира (точки в которую надо заехать)
    /**
     * Filled by handleEvent from GPS fix messages and set to null when the fix is a zero point or
     * lies close to the order point.
     */
    org.osmdroid.views.overlay.SimpleLocationOverlay driverLocationOverlay; // положение курьера

    private org.osmdroid.api.IMapController mapController;

    /**
     * Read by OrderListenerImpl on each timer tick; only a positive id makes it send a route
     * request.
     */
    int orderId;
    /**
     * Флаг: карта уже подогнана под известные точки
     */
    boolean initialized = false;

    /**
     * driverPlaced tracks the own-location marker, driverPlacedFlag the second driver marker and
     * clientPlaced the order marker; UpdatePositionTask sets each to true the first time it fits
     * the map with that marker present, so each marker's first appearance forces one refit.
     */
    boolean driverPlaced = false;
    boolean driverPlacedFlag = false;
    boolean clientPlaced = false;

    /**
     * Fits the map to the smallest box around every non-null point, padded by about 0.0001 degree
     * on each side; with animated set, the zoom is posted to the handler one second later. Null,
     * empty or all-null input leaves the map unchanged. Example: points (55.75, 37.60) and (55.76,
     * 37.62) give roughly south 55.7499, west 37.5999, north 55.7601, east 37.6201.
     */
    void zoomToBounds(GeoPoint[] points, boolean animated) {
        if (points == null || points.length <= 0) {
            return;
        }
        // The extremes start at opposite limits, so the first non-null point replaces all four.
        double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
        double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;

        for (GeoPoint point : points) {
            if (point == null) {
                continue;
            }
            if (south > point.getLatitude()) {
                south = point.getLatitude();
            }
            if (west > point.getLongitude()) {
                west = point.getLongitude();
            }
            if (north < point.getLatitude()) {
                north = point.getLatitude();
            }
            if (east < point.getLongitude()) {
                east = point.getLongitude();
            }
        }

        // If every point was null, the starting limits remain; this check finds them and returns
        // without zooming.
        if (NumberUtils.isEqual(north, -Double.MAX_VALUE) || NumberUtils.isEqual(east, -Double.MAX_VALUE))
            return;
        if (NumberUtils.isEqual(south, Double.MAX_VALUE) || NumberUtils.isEqual(west, Double.MAX_VALUE))
            return;

        // The padding keeps a single point, or several identical points, from producing a box of
        // zero size.
        BoundingBoxE6 boundingBox = new BoundingBoxE6(south - 0.0001f, west - 0.0001f,
                north + 0.0001f, east + 0.0001f);

        if (animated) {
            // ShowBoundsTask performs the zoom later and logs any exception instead of throwing
            // it.
            handler.postDelayed(new ShowBoundsTask(this, boundingBox), 1000);
        } else {
            mapView.zoomToBoundingBox(boundingBox);
        }
    }

    /**
     * Unregisters the previous timer listener before registering a new OrderListenerImpl, so
     * repeated calls do not leave several listeners registered.
     */
    private void resubscribe() {
        EventBus.getInstance().unregister(orderListener);
        orderListener = new OrderListenerImpl(this);
        EventBus.getInstance().register(orderListener, true);
    }

    /**
     * Установить клиента, к которому ехать
     */
    public void setClientLocation(double _latitude, double _longitude) {
        lat = _latitude;
        lon = _longitude;
    }

    /**
     * Tells the registered callback that the map closed, then stops the location tracker and the
     * bus timer listener. If no callback is set or it has been collected, nothing is stopped. Any
     * exception, including a callback that is not an OrderFragmentCallback, is logged as a
     * warning.
     */
    final void returnToListener() {
        try {
            if (listenerRef != null && listenerRef.get() != null) {
                ((OrderFragmentCallback) listenerRef.get()).onMapClosed(this);
                if (locationTracker != null)
                    locationTracker.stop();
                EventBus.getInstance().unregister(orderListener);
            }
        } catch (Exception e) {
            ErrorLogger.logWarning("\u041e\u0431\u0437\u043e\u0440 \u043a\u0430\u0440\u0442\u044b", e);
        }
    }

    /**
     * Animated fit over the order, own and second driver markers; markers with no location are
     * null and zoomToBounds skips them.
     */
    final void zoomToAll() {
        try {
            zoomToBounds(new GeoPoint[]{clientLocationOverlay.getMyLocation(), myLocationOverlay.getMyLocation(), driverLocationOverlay.getMyLocation()}, true);
        } catch (Exception e) {
            ErrorLogger.logWarning("\u041e\u0431\u0437\u043e\u0440 \u043a\u0430\u0440\u0442\u044b", e);
        }
    }

    /**
     * Centers the map on the own-location marker without changing the zoom; any exception is
     * logged as a warning.
     */
    final void centerOnDriver() {
        try {
            mapController.setCenter(myLocationOverlay.getMyLocation());
        } catch (Exception e) {
            ErrorLogger.logWarning("\u041f\u043e\u0437\u0438\u0446\u0438\u043e\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435", e);
        }
    }

    /**
     * Passes a position to UpdatePositionTask through the handler, so the overlay changes run on
     * the thread that created it in onCreateView.
     */
    void postLocation(double lat, double lon) {
        handler.post(new UpdatePositionTask(this, lat, lon));
    }

    // region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in this order: identity and tracker first, then buttons and title, then
        // the map and overlays, and last the initial marker placement, which needs the overlays to
        // exist.
        View rootView = inflater.inflate(R.layout.activity_map_to_client_route, container, false);
        handler = new Handler();
        FragmentActivity activity = getActivity();

        // A per-install id is kept under the "UUID" key in the inherited preferences; it is
        // generated only when absent, reused afterwards and passed to LocationTracker.
        String clientId = preferences.getString("UUID", null);
        if (clientId == null) {
            clientId = generateUuid();

            SharedPreferences.Editor editor;
            editor = preferences.edit();
            editor.putString("UUID", clientId);
            editor.apply();
        }

        // Without a locator API key no LocationTracker is created, and the field stays null.
        if (!TextFormat.isEmptyString(ServerConfig.getInstance().locatorApiKey)) {
            locationTracker = new LocationTracker(activity,
                    this,
                    clientId,
                    ServerConfig.getInstance().locatorApiKey);
        }

        rootView.findViewById(R.id.autolocate).setOnClickListener(new AutoLocateClickListener(this));
        rootView.findViewById(R.id.overview).setOnClickListener(new OverviewClickListener(this));
        rootView.findViewById(R.id.btn_hide_map).setOnClickListener(new HideMapClickListener(this));

        ((TextView) rootView.findViewById(R.id.titletext)).setText(title);

        mapView = new MapView(activity, 256);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);

        mapController = mapView.getController();
        mapController.setZoom(15);

        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.mapContent);
        frameLayout.addView(mapView);

        // Overlays are added in this order, so the own-location marker, added last, is drawn above
        // the other two.
        clientLocationOverlay = new org.osmdroid.views.overlay.SimpleLocationOverlay(activity, new OrderIconProvider(this));
        mapView.getOverlayManager().add(clientLocationOverlay);

        driverLocationOverlay = new org.osmdroid.views.overlay.SimpleLocationOverlay(activity, new ClientIconProvider(this));
        mapView.getOverlayManager().add(driverLocationOverlay);

        myLocationOverlay = new org.osmdroid.views.overlay.SimpleLocationOverlay(activity, new DriverIconProvider(this));
        mapView.getOverlayManager().add(myLocationOverlay);

        boolean myLocationSetted = false;
        boolean orderLocationSetted = false;

        // These two return values are discarded; only getCurrentPoint below feeds the marker.
        GpsTracker.getLatitude();
        GpsTracker.getLongitude();

        // The own position comes from GpsTracker when it has a point; otherwise it comes from the
        // static lastLocation left by an earlier UpdatePositionTask, unless that is a zero point.
        LatLon current = GpsTracker.getCurrentPoint();
        if (!LatLon.isEmpty(current)) {
            GeoPoint geoPoint = new GeoPoint(current.latitude, current.longitude);
            myLocationOverlay.setLocation(geoPoint);
            myLocationSetted = true;
        } else if (lastLocation != null && !SpeedCalculator.isZeroPoint(lastLocation.getLatitude(), lastLocation.getLongitude())) {
            myLocationOverlay.setLocation(new GeoPoint(lastLocation));
            myLocationSetted = true;
        }

        // The order marker is placed only when setClientLocation gave a non-zero point before this
        // view was built.
        if (!SpeedCalculator.isZeroPoint(lat, lon)) {
            GeoPoint orderLocation = new GeoPoint(lat, lon);
            clientLocationOverlay.setLocation(orderLocation);
            orderLocationSetted = true;
        }

        // With both points, the map fits them after a one-second delay. With one point, it centers
        // on that point at zoom 15. With none, it keeps the default center.
        if (orderLocationSetted && myLocationSetted) {
            zoomToBounds(new GeoPoint[]{myLocationOverlay.getMyLocation(), clientLocationOverlay.getMyLocation()}, true);
        } else if (orderLocationSetted) {
            mapController.setCenter(clientLocationOverlay.getMyLocation());
        } else if (myLocationSetted) {
            mapController.setCenter(myLocationOverlay.getMyLocation());
        }

        // initialized stays false, so the first non-zero position from UpdatePositionTask refits
        // the map to all markers present.
        initialized = false;
        return rootView;
    }

    @Override
    public void onLocationResult(LocationResult mlocResult) {
        // Null results are dropped; the rest are handed to LocationResultTask on the UI thread.
        if (mlocResult != null)
            getActivity().runOnUiThread(new LocationResultTask(this, mlocResult));
    }

    @Override
    public void onPositionChanged(boolean success, double latitude, double longitude, double accuracy, long fix, int mode) {
        // Each GpsTracker report recenters the map, whatever its success flag or accuracy; before
        // onCreateView the controller is null and the report is ignored.
        if (mapController != null)
            mapController.setCenter(new GeoPoint(latitude, longitude));
    }

    public void setTitle(CharSequence _title) {
        title = _title;
    }

    public final void setListener(OrderFragmentCallback listener) {
        listenerRef = new WeakReference(listener);
    }

    @Override
    protected void setupFragment() {
    }

    @Override
    public boolean handleEvent(BusMessage msg) {
        // Code 42 carries a GpsFix for the second driver marker. A zero point hides the marker,
        // and so does a fix within 0.015 of the order point as measured by GeoUtils.distance.
        // Example: with an order point set, a distance of 0.01 hides the marker and 0.02 shows it;
        // without an order point, any non-zero fix shows it. Every message, including code 42, is
        // then passed to the base class.
        if (msg.code == 42) {
            GpsFix fix = (GpsFix) msg.payload;

            // проверим, не ноль ли точка
            if (!SpeedCalculator.isZeroPoint(fix.latitude, fix.longitude)) {
                // не надо показывать водителя, если он рядом с точкой заказа
                boolean distantDriverLocation = true;
                GeoPoint orderPoint = clientLocationOverlay.getMyLocation();
                if (orderPoint != null) {
                    if (!(GeoUtils.distance(orderPoint.getLatitude(), orderPoint.getLongitude(), fix.latitude, fix.longitude) > 0.015)) {
                        distantDriverLocation = false;
                    }
                }
                if (distantDriverLocation) {
                    driverLocationOverlay.setLocation(new GeoPoint(fix.latitude, fix.longitude));
                } else {
                    driverLocationOverlay.setLocation(null);
                }
            } else {
                driverLocationOverlay.setLocation(null);
            }
        }
        return super.handleEvent(msg);
    }

    /**
     * Starts the LocationTracker if present, registers for GpsTracker callbacks into
     * onPositionChanged, and starts the 10-second OrderListenerImpl timer through resubscribe;
     * stopTracking reverses all three.
     */
    public void restartTracking() {
        if (locationTracker != null) {
            locationTracker.start();
        }
        GpsTracker.addListener(this);
        resubscribe();
    }

    /**
     * Returns a random UUID with its hyphens removed, which leaves 32 hex characters.
     */
    String generateUuid() {
        StringBuilder builder = new StringBuilder(UUID.randomUUID().toString());
        int idx;
        // A UUID string never begins with a hyphen, so testing for an index greater than 0 still
        // removes every hyphen.
        while ((idx = builder.indexOf("-")) > 0) {
            builder.deleteCharAt(idx);
        }
        return builder.toString();
    }

    /**
     * Called from stopMapUpdates, onStop and onDetach, so it can run more than once in a
     * lifecycle.
     */
    void stopTracking() {
        GpsTracker.removeListener(this);
        EventBus.getInstance().unregister(orderListener);
        if (locationTracker != null) {
            locationTracker.stop();
        }
    }

    public void stopMapUpdates() {
        stopTracking();
    }

    @Override
    public void onDetach() {
        // Tracking stops and the callback reference is dropped before the map view is detached and
        // the base class detaches.
        stopTracking();

        if (listenerRef != null) {
            listenerRef = null;
        }
        if (mapView != null) {
            mapView.onDetach();
        }
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Leaving the screen stops all tracking; onResume restarts only the LocationTracker, so
        // GpsTracker and bus updates come back only after restartTracking.
        stopTracking();
        super.onStop();
    }

    public void setOrderId(int _orderId) {
        orderId = _orderId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // LocationTracker is null when no locator API key was configured in onCreateView.
        if (locationTracker != null) {
            locationTracker.start();
        }
    }
}
