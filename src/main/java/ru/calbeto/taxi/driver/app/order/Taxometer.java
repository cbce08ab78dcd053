/*
 * Runs one taxi order on the driver's side, from accepting it to being paid, through a single
 * shared instance that init creates and getInstance returns. Server updates, step changes, edits
 * pushed for the order, and results from panels and buttons all lead into applyAction. applyAction
 * moves the state byte through 1, 2, 3, 4 and 6, builds the screen for that step and records the
 * step's time in OrderJournal. calculatePrice works out the price on demand from idle, waiting and
 * zone-meter costs, charges, an extra charge, a discount and a minimum. Zone-meter counters go
 * into SQLite tables so restoreZones can rebuild the meter after a restart. reset clears the
 * per-order fields between orders, and close stops the meter and closes the database handles.
 */
package ru.calbeto.taxi.driver.app.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.messages.Callback;
import ru.calbeto.messages.EventBus;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.location.MapLauncher;
import ru.calbeto.location.SpeedCalculator;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.CharFilter;
import ru.calbeto.taxi.driver.app.taxometer.OrderInfo;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerResult;
import ru.calbeto.taxi.driver.db.TariffZoneDbHelper;
import ru.calbeto.taxi.driver.events.OrderEvent;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.media.ValueConverter;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.state.AppState;
import ru.calbeto.taxi.driver.state.OrderState;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.FareItem;
import ru.calbeto.taxi.driver.ui.Indicator;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ModeSwitchItem;
import ru.calbeto.taxi.driver.ui.PanelListener;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.TripInfoItem;
import ru.calbeto.taxi.driver.ui.NumberEntry;
import ru.calbeto.taxi.driver.ui.ValidatedItem;
import ru.calbeto.taxi.driver.ui.segment.DistanceSegment;
import ru.calbeto.taxi.driver.ui.segment.IdleSegment;
import ru.calbeto.taxi.driver.ui.segment.Segment;
import ru.calbeto.taxi.driver.ui.segment.TimeSegment;
import ru.calbeto.utils.geo.LatLon;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * Registers itself as the listener on the panels it builds, so every panel result comes back
 * through onPanelAction and is identified by comparing references with the screen fields below.
 */
public final class Taxometer implements Callback, PanelListener {
    /**
     * The device time zone's raw offset is read once by setStartTime and then reused. It is
     * static, so the cached value survives reset and a later init.
     */
    static boolean timeZoneLoaded;
    static int timeZoneOffset;
    /**
     * Set by init and replaced on each init call; getInstance returns null before the first init.
     */
    static Taxometer instance;
    /**
     * Set by setPriceBounds and shown only in the trip breakdown; calculatePrice does not read it.
     */
    double fixedCost;
    /**
     * Charges attached to the order, including the bonus-discount entry added by setBonus.
     * addCharge creates the vector on first use, so it stays null until the first charge arrives.
     */
    Vector extras;
    Order order;
    /**
     * Applied by calculatePrice after all charges and the extra charge, and before the minimum
     * price.
     */
    Surcharge discount;
    String addressFrom;
    String addressTo;
    String comment;
    TaxometerTicker ticker;
    /**
     * Paid waiting before the ride. checkWaiting computes waitingCost and fills or rounds
     * waitingMinutes; setWaitingMinutes can also set the minutes from the server.
     */
    double waitingCost;
    double waitingMinutes;
    /**
     * The zone-meter screen. It is non-null only after startOrderZone has run, and most code uses
     * order != null && taxiMenu != null as the test for a running zone meter.
     */
    ModeSwitchItem taxiMenu;
    boolean isPaused;
    /**
     * taxometerCost holds the zone controller's result price and totalPrice its fee. fillSettings
     * and onOrderUpdated copy both in, and calculatePrice adds totalPrice unless flatRate is set.
     */
    double taxometerCost;
    double totalPrice;
    /**
     * Signed result of discount.applyTo during the last calculatePrice. buildFareScreen reads it
     * to show the price before the discount.
     */
    double discountAmount;
    ValidatedItem priceDialog;
    Screen currentScreen;
    CustomizableContentPanel waitingDialog;
    boolean priceInputAllowed;
    /**
     * Lowest price the driver may enter in the price dialog; an entry that rounds below it is
     * rejected.
     */
    double minInputPrice;
    boolean completionAlert;
    /**
     * Payment terms from setPayment. paymentFlag == Flags.flagOn makes paymentAmount an absolute
     * sum, and any other flag makes it a percentage of the price.
     */
    boolean hasPayment;
    String paymentType;
    byte paymentFlag;
    double paymentAmount;
    boolean paymentSplit;
    int paymentCount;
    /**
     * When hasStatus is set, completion leads to the payment screen instead of the fare screen.
     * orderStatus 2 allows action 20 there, and orderComment is the number action 15 dials.
     */
    boolean hasStatus;
    int orderStatus;
    String orderComment;
    public int waitingTime;
    DetailedPanel waitingScreen;
    public boolean hasExtraCharge;
    public byte extraChargeKind;
    public double extraChargeValue;
    public String extraChargeLabel;
    public double latitude;
    public double longitude;
    public boolean hasCoordinates;
    public double destinationLatitude;
    String currency;
    Screen orderScreen;
    long totalMinutes;
    long billedMinutes;
    /**
     * Time the plain (non-zone) order screen was shown. When that screen closes, onPanelAction
     * adds the whole minutes spent on it to pendingMinutes.
     */
    long pendingStartTime;
    int pendingMinutes;
    Screen arrivedScreen;
    Screen waitScreen;
    /**
     * Reference time for paid waiting. showScreenAt sets it to the arrival or order-start time and
     * clears it to 0 when no paid waiting is shown; arrivedScreen also clears it; checkWaiting
     * bills nothing while it is 0.
     */
    long waitStartTime;
    Screen hasLeftScreen;
    Screen tookScreen;
    CustomizableContentPanel fareScreen;
    DetailedPanel extraItemsScreen;
    DetailedPanel removeItemsScreen;
    String paymentTitle;
    DetailedPanel paymentScreen;
    /**
     * Set to the shared instance on each panel result; nothing else in this class reads it.
     */
    Taxometer activeInstance;
    /**
     * Optional charges the driver added on the fare screen. sumCharges always includes them, and
     * fillSettings empties the vector after handing it to the journal.
     */
    Vector selectedItems;
    /**
     * Catalogue index of the charge waiting for a value from the input dialog; set in the add-item
     * branch and read in the inputDialog branch.
     */
    int selectedIndex;
    ValidatedItem inputDialog;
    TaxometerHost taxometerHost;
    public double destinationLongitude;
    public boolean hasDestination;
    /**
     * Used as the geofence radius around the pickup point on the took and has-left screens. A
     * positive value also enables the one-time completion alert in onAction.
     */
    int waitingLimit;
    Context context;
    AppContext view;
    /**
     * Rounding mode and step that NumberUtils.round applies to every price. The same pair rounds a
     * price the driver types in.
     */
    byte calcType;
    double priceStep;
    public String phoneNumber;
    Boolean flagValue;
    /**
     * Compared case-insensitively with the order id carried by incoming events; events for another
     * id are reported or ignored.
     */
    String orderId;
    String messageText;
    long orderStartTime;
    /**
     * Free waiting allowance in milliseconds, set from minutes by setOrderStart.
     */
    long freeWaitMillis;
    /**
     * waitTariff prices waiting before the ride, while tariff prices idle time during it. Either
     * may be null, in which case that cost is zero or left unchanged.
     */
    TariffTier waitTariff;
    TariffTier tariff;
    double basePrice;
    double minPrice;
    private final byte codeNone;
    private final byte codeOne;
    private final byte codeTwo;
    /**
     * Transition rows {actionCode, state, action to apply} scanned by onAction. It starts empty,
     * so that scan applies nothing unless the array is replaced.
     */
    byte[][] rules;
    /**
     * Records that completion already went to the payment screen. applyAction keeps it only while
     * hasStatus is set and state is 6, and onOrderUpdated then replays completion.
     */
    public boolean restored;
    /**
     * Server-defined actions keyed by action code; onAction consults them for connection needs and
     * for what to send when the action finishes.
     */
    Hashtable actionsByCode;
    /**
     * Catalogue of charges the driver may add on the fare screen. Keys on the add-item panel are
     * positions in this vector, so replacing it changes what those keys refer to.
     */
    Vector extraItems;
    /**
     * Keyed by Byte so that the lookup in onAction with new Byte(messageCode) finds the entry; the
     * value is dialled when an action cannot be sent.
     */
    Hashtable errorMessages;
    boolean tariffAllowedFlag;
    boolean hasLeftFlag;
    /**
     * When set, getOrderMode chooses zone mode even without a valid GPS signal.
     */
    boolean forceZones;
    /**
     * Order step: 0 none, 1 took, 2 has left, 3 arrived or waiting, 4 with client, 6 fare or
     * payment. Each screen builder sets it to its own step.
     */
    public byte state;
    /**
     * 0 means not yet decided, 1 plain meter and 2 zone meter. getOrderMode decides it lazily, and
     * reset and onOrderUpdated set it back to 0.
     */
    byte zoneMode;
    /**
     * Makes the completion alert in onAction fire at most once per order.
     */
    boolean alertShown;
    /**
     * Time action 4 was first applied. canHandle measures the minimum with-client time from it,
     * and later applications of action 4 keep the first value.
     */
    long waitingSince;
    /**
     * Makes onTimer build the waiting screen only once per order.
     */
    boolean screenReady;
    /**
     * Prepaid part of the price. calculatePrice computes it only while the price is fixed and the
     * payment is split, and every journal total is stored net of it.
     */
    double paymentSum;
    // set when the order start time is already more than five minutes in the past
    boolean serverTimeLagged;
    /**
     * Accumulated idle time in milliseconds. It starts at 1, as reset also sets it, and
     * buildWaitingScreen starts its indicator at idleMillis + 1.
     */
    int idleMillis;
    long idleStartTime;
    double idleCost;
    /**
     * When set, showScreenAt and checkWaiting measure waiting from orderStartTime rather than from
     * the arrival time they are given.
     */
    boolean useOrderStart;
    /**
     * When set, calculatePrice bills basePrice instead of waiting cost plus meter fee, and
     * sumCharges leaves out the order's extras.
     */
    boolean flatRate;
    boolean waitingTimeSet;
    final int modeOne;
    final int modeTwo;
    final int modeThree;
    boolean flagFour;
    boolean flagFive;
    boolean flagSix;
    boolean flagSeven;
    DbHelper dbHelper;
    SQLiteDatabase database;
    TariffZoneDbHelper zoneDbHelper;

    /**
     * If the database cannot be opened, the SQLiteException is logged and not rethrown. Any helper
     * or database field not yet assigned at that point stays null.
     */
    Taxometer(Context context) {
        codeNone = 0;
        codeOne = 1;
        codeTwo = 2;
        rules = new byte[][]{};
        restored = false;
        actionsByCode = new Hashtable();
        extraItems = new Vector();
        errorMessages = new Hashtable();
        tariffAllowedFlag = false;
        hasLeftFlag = false;
        forceZones = false;
        state = 0;
        zoneMode = 0;
        alertShown = false;
        waitingSince = 0L;
        screenReady = false;
        paymentSum = 0.0;
        serverTimeLagged = false;
        // Matches the value reset restores, so a new order starts from the same idle baseline.
        idleMillis = 1;
        idleStartTime = 0L;
        idleCost = 0.0;
        useOrderStart = false;
        flatRate = false;
        waitingTimeSet = false;
        modeOne = 1;
        modeTwo = 2;
        modeThree = 3;
        flagFour = false;
        flagFive = false;
        flagSix = false;
        flagSeven = false;
        try {
            dbHelper = new DbHelper(context);
            database = dbHelper.getWritableDatabase();
            zoneDbHelper = new TariffZoneDbHelper(context);
        } catch (SQLiteException sqlException) {
            Logger.error("Ошибка при открытии базы таксометра", sqlException);
        }
    }

    /**
     * Must run before getInstance is used. The context, view and host are set after construction,
     * so the constructor does not depend on them. OrderJournal receives the same database and
     * helper this instance opened.
     */
    public static void init(Context applicationContext, AppContext appContext, TaxometerHost taxometerHost) {
        instance = new Taxometer(applicationContext);
        instance.context = applicationContext;
        instance.view = appContext;
        instance.taxometerHost = taxometerHost;
        OrderJournal.init(instance.context, instance.database, instance.dbHelper);
    }

    /**
     * Copies the current price picture into the journal. When the zone meter runs, its result
     * price and fee are read first. A non-default zone makes the fee replace the meter price and
     * stores the zone description. Totals are stored net of prepayment. selectedItems is emptied
     * at the end, after getTotal has counted it and the journal has received the vector.
     */
    private void fillSettings(OrderJournal settings) {
        OrderInfo info;
        if (order != null && taxiMenu != null) {
            TaxometerController controller = taxometerHost.controllerFor(order);
            info = controller.getResult();
            taxometerCost = info.price;
            totalPrice = taxometerHost.controllerFor(order).getFee();
            if (controller.hasNonDefaultZone()) {
                taxometerCost = totalPrice;
                settings.setZoneName(controller.getDescription(context));
            }
        } else {
            info = null;
        }
        settings.setSelectedItems(selectedItems);
        // Total due after prepayment; getTotal recomputes the full price here, so paymentSum may
        // change during this call.
        settings.setTotal(getTotal() - paymentSum);
        settings.setPayment(paymentSum);
        settings.setWaitingCost(waitingCost);
        // Stores totalMinutes minus whole waiting minutes. For example, totalMinutes 12 and
        // waitingMinutes 7.6 gives 12 - 7 = 5.
        settings.setWaitingMinutes((int) (double) (totalMinutes - (int) waitingMinutes));
        settings.setWaitingLimit((int) waitingMinutes);
        settings.setHasOrder(order != null);
        settings.setTaxometerCost(taxometerCost);
        settings.setIdle((int) getIdleMinutesRounded());
        settings.setIdleMinutes(pendingMinutes);
        if (order != null && taxiMenu != null && info != null) {
            // The controller's time and idle figures are scaled by 60 before storing, so 2.5
            // becomes 150.0.
            settings.setTaxoTime(info.time * 60.0);
            settings.setTaxoDistance(info.distance);
            settings.setTaxoIdle(info.idleTime * 60.0);
        }
        settings.setBasePrice(basePrice);
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * Any exception from closing is logged and swallowed, so the shutdown path continues.
     */
    public static void deInit() {
        try {
            if (instance != null) {
                instance.close();
            }
        } catch (Exception e) {
            ErrorLogger.log("deInit", e);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static final synchronized Taxometer getInstance() {
        return instance;
    }

    /**
     * Builds and shows the idle-timer panel: a label describing the idle tariff, one indicator
     * started from the idle time so far, and a single menu entry. idleStartTime is recorded so
     * that onPanelAction can add the time spent on this panel to idleMillis when it closes.
     */
    Screen buildWaitingScreen() {
        StringBuffer label = new StringBuffer();
        int unitsResource;
        // The tariff description is built only when an idle tariff exists, and its base-cost part
        // only when baseCost is non-zero. For example, baseCost 100.0 and stepCost 10.0 give a
        // label starting with 100 and later showing 10 / stepDistance.
        if (tariff != null) {
            unitsResource = 80;
            if (!NumberUtils.isZero(tariff.baseCost)) {
                label.append(Double.valueOf(tariff.baseCost).intValue());
                label.append(" ");
                label.append(StringResources.get(context, (short) 60));
                label.append(' ');
                label.append(StringResources.get(context, (short) 125));
                label.append(' ');
                label.append(tariff.freeDistance);
                label.append(StringResources.get(context, (short) 80));
                label.append(" ");
                label.append(StringResources.get(context, (short) 67));
                label.append(" ");
            }
            label.append(Double.valueOf(tariff.stepCost).intValue());
            label.append(" ");
            label.append(StringResources.get(context, (short) 60));
            label.append(' ');
            label.append('/');
            label.append(' ');
            label.append(tariff.stepDistance);
            label.append(" ");
        } else {
            unitsResource = 126;
        }
        label.append(StringResources.get(context, (short) unitsResource));

        Vector items = new Vector();
        ValueConverter converter = null;
        // The wait tier's rate is multiplied by 60 * 1000 before it goes to the converter, so rate
        // 1.0 becomes 60000.0.
        if (waitTariff != null) {
            converter = new ValueConverter(waitTariff.rate * 60.0 * 1000.0, waitTariff.calcType);
        }
        // The title depends on whether a waiting tier is set, and the indicator starts from
        // idleMillis + 1.
        Indicator indicator = new Indicator((byte) 1,
                waitTariff != null ? StringResources.get(context, (short) 127) : StringResources.get(context, (short) 74),
                idleMillis + 1, label.toString(), (byte) 0, (byte) 0, (byte) 1);
        if (converter != null) {
            indicator.setConverter(converter);
        }
        items.addElement(indicator);
        Hashtable menuItems = new Hashtable();
        menuItems.put(7, StringResources.get(context, (short) 128));
        waitingScreen = new DetailedPanel(StringResources.get(context, (short) 74), null, items, menuItems,
                CharFilter.filterAvailable(new int[]{}), CharFilter.filterAvailable(new int[]{}));
        // The panel is persistent and cancelable; its close still reaches onPanelAction, which
        // adds the elapsed idle time.
        waitingScreen.persistent = true;
        waitingScreen.setCancelable(true);
        waitingScreen.setListener(this);
        idleStartTime = ServerConfig.getInstance().getCurrentTime();
        taxometerHost.showScreen(waitingScreen);
        return waitingScreen;
    }

    public final boolean isCompletionAlert() {
        return completionAlert;
    }

    /**
     * True when any of three supported navigation apps is available. The third is checked only
     * when the first two are absent. Screens hide their navigation buttons (152 or 153) when this
     * is false.
     */
    boolean hasNavigator() {
        if (!MapLauncher.isYandexAvailable(context, true, true) && !MapLauncher.isGoogleMapsInstalled(context)) {
            return MapLauncher.isProgorodInstalled(context);
        }
        return true;
    }

    public void saveSettings() {
        OrderJournal.getInstance().save();
    }

    public OrderJournal getSettings() {
        return OrderJournal.getInstance();
    }

    /**
     * Adds charges to sum in two passes. Plain charges are added directly. Surcharge entries are
     * collected and applied afterwards, type 4 first, and whatever applyTo returns for the running
     * total is added to it. Example: sum 500 with plain charge 50 gives 550; a type-4 surcharge
     * returning 55 gives 605; an amount surcharge returning -30 gives 575.
     */
    double sumCharges(double sum, boolean skipExtras, boolean excludeBonus) {
        Vector amountCharges = new Vector();
        Vector percentCharges = new Vector();
        // skipExtras (flat rate) leaves out the order's extras. excludeBonus drops only the entry
        // named exactly as in setBonus.
        if (!skipExtras && extras != null) {
            Enumeration e = extras.elements();
            while (e.hasMoreElements()) {
                Charge charge = (Charge) e.nextElement();
                if (excludeBonus && !TextFormat.isEmptyString(charge.name)
                        && charge.name.equalsIgnoreCase("Скидка по бонусам")) {
                    continue;
                }
                if (charge instanceof Surcharge) {
                    if (charge.getType() == 4) {
                        percentCharges.addElement(charge);
                    } else {
                        amountCharges.addElement(charge);
                    }
                    continue;
                }
                sum += charge.getAmount();
            }
        }
        // Charges the driver added are always included, even with skipExtras.
        if (selectedItems != null) {
            Enumeration e = selectedItems.elements();
            while (e.hasMoreElements()) {
                Charge charge = (Charge) e.nextElement();
                if (charge instanceof Surcharge) {
                    if (charge.getType() == 4) {
                        percentCharges.addElement(charge);
                    } else {
                        amountCharges.addElement(charge);
                    }
                    continue;
                }
                sum += charge.getAmount();
            }
        }
        // Each type-4 surcharge sees the total that includes every plain charge and each earlier
        // surcharge. Amount surcharges follow and see the percent results.
        Enumeration e = percentCharges.elements();
        while (e.hasMoreElements()) {
            sum += ((Surcharge) e.nextElement()).applyTo(sum);
        }
        e = amountCharges.elements();
        while (e.hasMoreElements()) {
            sum += ((Surcharge) e.nextElement()).applyTo(sum);
        }
        return sum;
    }

    /**
     * Carries out one order step. Codes 1 to 4 build the took, has-left, arrived and with-client
     * screens, stamp that step's time in OrderJournal and broadcast the step. Code 6 finishes the
     * order with either the payment screen or the final fare screen. Any other code shows an error
     * dialog containing the code. Returns the screen built, or null on the payment and error
     * paths.
     */
    Screen applyAction(byte actionCode, boolean showDialog) {
        MessageBus.send(new BusMessage(603));
        // restored survives only while hasStatus is set and the order already sits at the fare
        // step.
        restored = hasStatus && restored && state == 6;
        Screen result = null;
        if (actionCode != 6) {
            switch (actionCode) {
                case 1:
                    result = tookScreen();
                    currentScreen = result;
                    // Each step's time is saved to the journal right away, so a restart finds the
                    // step times already stored.
                    OrderJournal.getInstance().setTookTime(ServerConfig.getInstance().getCurrentTime());
                    OrderJournal.getInstance().save();
                    ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "took");
                    ServiceAccessor.getInstance().refreshMainWindowState();
                    break;
                case 2:
                    result = hasLeftScreen();
                    currentScreen = result;
                    OrderJournal.getInstance().setLeftTime(ServerConfig.getInstance().getCurrentTime());
                    OrderJournal.getInstance().save();
                    // Dropping the previous step's screen reference makes the next visit build it
                    // fresh.
                    if (tookScreen != null) {
                        tookScreen = null;
                    }
                    ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "has_left");
                    break;
                case 3:
                    result = arrivedScreen();
                    currentScreen = result;
                    OrderJournal.getInstance().setArrivedTime(context, ServerConfig.getInstance().getCurrentTime());
                    OrderJournal.getInstance().save();
                    if (hasLeftScreen != null) {
                        hasLeftScreen = null;
                    }
                    ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "waiting");
                    break;
                case 4:
                    // Only the first entry into the with-client step sets the reference used by
                    // canHandle's minimum time.
                    if (waitingSince == 0L) {
                        waitingSince = ServerConfig.getInstance().getCurrentTime();
                    }
                    // checkWaiting returns a waiting-charge dialog when paid waiting is billed, or
                    // null otherwise. With null the order screen is shown at once. With a dialog
                    // the order screen is built when the dialog closes, in onPanelAction, but a
                    // zone meter is started now.
                    result = checkWaiting();
                    currentScreen = result;
                    if (result == null) {
                        result = returnToOrder(showDialog);
                        currentScreen = result;
                    } else if (getOrderMode() == 2 && taxiMenu == null) {
                        startOrderZone(taxometerHost.controllerFor(order));
                    }
                    OrderJournal.getInstance().setWithClientTime(ServerConfig.getInstance().getCurrentTime());
                    OrderJournal.getInstance().save();
                    ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "with_client");
                    break;
                default:
                    view.showErrorDialog(TextFormat.fillPlaceholders(StringResources.get(context, (short) 102), String.valueOf(actionCode)));
                    break;
            }
        } else {
            boolean menuUpdated;
            // A running zone meter in zone mode is written to the journal first, and its screen is
            // disposed after the fare screen has been built.
            if (order != null && taxiMenu != null && zoneMode == 2) {
                updateTaxometer(false);
                menuUpdated = true;
            } else {
                menuUpdated = false;
            }
            if (fareScreen != null) {
                fareScreen = null;
            }
            // With payment status and either no zone order or a zero fee, the payment screen is
            // shown and payment is requested at once. The host is notified only the first time,
            // before restored is set.
            if (hasStatus && (order == null || NumberUtils.isZero(totalPrice))) {
                if (!restored) {
                    taxometerHost.notifyState(0);
                }
                restored = true;
                showPaymentScreen();
                requestPayment();
            } else {
                // The completion time is stamped and saved both before and after buildFareScreen,
                // and the journal is marked final only after the second save.
                OrderJournal settings = OrderJournal.getInstance();
                fillSettings(settings);
                settings.setCompletedTime(ServerConfig.getInstance().getCurrentTime());
                settings.save();
                result = currentScreen = buildFareScreen();
                settings.setCompletedTime(ServerConfig.getInstance().getCurrentTime());
                settings.save();
                settings.setFinal(true);
                if (menuUpdated && orderScreen instanceof ModeSwitchItem) {
                    orderScreen.dispose();
                }
            }
            ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "complited");
        }
        // The host refreshes after every branch, including the error dialog.
        taxometerHost.refresh();
        return result;
    }

    /**
     * Rebuilds the screen for an order the app state points at. Screen type 2, or type 0 with
     * hasLeftFlag set, opens the has-left screen directly. Any other non-zero type is replayed
     * through applyAction, and the journal is reloaded. Type 0 otherwise starts at the took
     * screen.
     */
    public final Screen openOrderScreen(Context context, OrderState orderState) {
        boolean hasLeft = this.hasLeftFlag;
        if (orderState.getScreenType() != 0 ? orderState.getScreenType() == 2 : hasLeft) {
            state = 2;
            ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "has_left");
            return hasLeftScreen();
        }
        if (orderState.getScreenType() != 0) {
            Screen screen = applyAction(orderState.getScreenType(), true);
            OrderJournal.getInstance(context).reload();
            return screen;
        }
        state = 1;
        ServiceAccessor.getInstance().sendBroadcastMessage("ru.maxima.taxi.driver", "onorder", "took");
        return tookScreen();
    }

    @Override
    public void close() {
        if (order != null && taxiMenu != null) {
            taxometerHost.controllerFor(order).stop();
        }
        dbHelper.close();
        database.close();
        zoneDbHelper.close();
    }

    public final void setCalcType(byte calcType) {
        this.calcType = calcType;
    }

    public final void setExtraCharge(byte type, double value, String label) {
        hasExtraCharge = true;
        extraChargeKind = type;
        extraChargeValue = value;
        extraChargeLabel = label;
    }

    public final void setErrorMessage(byte code, String message) {
        // Wraps the code in a Byte so that onAction's lookup with new Byte(...) uses the same key
        // type.
        errorMessages.put(new Byte(code), message);
    }

    public final void setPriceStep(double priceStep) {
        this.priceStep = priceStep;
    }

    /**
     * minimalCost becomes the floor that calculatePrice raises a lower total to. fixedCost appears
     * only in the trip breakdown.
     */
    public final void setPriceBounds(double fixedCost, double minimalCost) {
        minPrice = minimalCost;
        this.fixedCost = fixedCost;
    }

    /**
     * Stores the free waiting allowance in milliseconds: minutes * 60 * 1000, so 5 gives 300000.
     */
    public final void setOrderStart(int minutes) {
        freeWaitMillis = minutes * 60 * 1000;
    }

    /**
     * A positive resourceId replaces the message with that resource string. The message also goes
     * to the payment panel when one exists. Type 2 plays a sound, notifies and clears notification
     * 0. Type 3 shows a dialog and notifies. Other types do nothing more.
     */
    public void handleError(int type, int resourceId, String message) {
        if (resourceId > 0) {
            message = StringResources.get(context, (short) resourceId);
        }
        showPaymentMessage(message);
        switch (type) {
            case 2:
                taxometerHost.playSound(5);
                taxometerHost.notifyUser(5, true, true);
                taxometerHost.clearNotification(0);
                return;
            case 3:
                view.showMessageDialog(message);
                taxometerHost.notifyUser(5, true, true);
                return;
            default:
                return;
        }
    }

    /**
     * Splits button codes between a main list and an other list. The server may map buttonId to a
     * replacement code. When that code is non-zero and differs from defaultCode, it becomes the
     * main code and the default moves to the other list. Extra codes join the other list unless
     * they are zero, equal the replacement or are not allowed. Example: default 13 mapped to 21,
     * both allowed, gives main [21] and other [13].
     */
    void addItemCodes(int buttonId, int defaultCode, int[] extraCodes, Vector mainCodes, Vector otherCodes) {
        ServerConfig config = ServerConfig.getInstance();
        int mappedCode = config.getServerParam(buttonId);
        boolean remapped = mappedCode != 0 && mappedCode != defaultCode;
        if (config.isAllowedCode(remapped ? mappedCode : defaultCode)) {
            mainCodes.addElement(remapped ? mappedCode : defaultCode);
        }
        if (remapped && config.isAllowedCode(defaultCode)) {
            otherCodes.addElement(defaultCode);
        }
        if (extraCodes != null) {
            for (int i = 0; i < extraCodes.length; i++) {
                if (extraCodes[i] != 0 && (!remapped || extraCodes[i] != mappedCode) && config.isAllowedCode(extraCodes[i])) {
                    otherCodes.addElement(extraCodes[i]);
                }
            }
        }
    }

    /**
     * Asks for one numeric value for a charge. The answer is read back in onPanelAction's
     * inputDialog branch, which uses selectedIndex to find the charge.
     */
    void showInputDialog(int code, String title) {
        Vector entries = new Vector();
        entries.addElement(new NumberEntry(code, (byte) 0, title.toLowerCase(), 0));
        inputDialog = new ValidatedItem(context,
                StringResources.get(context, (short) 124) + ": " + title.toLowerCase(), false, entries, false);
        inputDialog.setListener(this);
        taxometerHost.showScreen(inputDialog);
    }

    public final void putAction(int code, ActionEntry action) {
        actionsByCode.put(code, action);
    }

    /**
     * Converts the server's order time by subtracting the device's raw zone offset, which leaves
     * out daylight saving. It sets serverTimeLagged when the result is more than 300000 ms behind
     * now. Example: offset 0, time 1000000 and now 1400000 give 1000000 + 300000 < 1400000, so the
     * flag is set. Only reset clears the flag.
     */
    public final void setStartTime(long time) {
        if (!timeZoneLoaded) {
            timeZoneOffset = TimeZone.getDefault().getRawOffset();
            timeZoneLoaded = true;
        }
        orderStartTime = time - timeZoneOffset;
        long now = ServerConfig.getInstance().getCurrentTime();
        if (orderStartTime + 300000L < now) {
            serverTimeLagged = true;
        }
    }

    public void startTaxiMenu(Context context) {
        if (taxiMenu != null) {
            taxiMenu.activateSpecial(context);
        }
    }

    public void setFlagValue(Boolean flagValue) {
        this.flagValue = flagValue;
    }

    /**
     * hasPayment stays true until reset. split decides whether calculatePrice works out
     * paymentSum, and count is shown with the payment terms.
     */
    public final void setPayment(String type, byte flag, double amount, boolean split, int count) {
        hasPayment = true;
        paymentType = type;
        paymentFlag = flag;
        paymentAmount = amount;
        paymentSplit = split;
        paymentCount = count;
    }

    /**
     * Updates the position of the last-used-zone row whose guid matches, inside a transaction. No
     * row is inserted when none matches.
     */
    public void saveLastZoneLocation(String zoneGuid, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {
            values.put("lat", Double.valueOf(latitude));
            values.put("lon", Double.valueOf(longitude));
            database.update("table_taxometer_last_used_tariff_zone_info", values, "tariff_zone_guig=?", new String[]{zoneGuid});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Starts a fresh record set for a new order. All three taxometer tables are wiped, then two
     * rows are inserted: zero distance, time and idle for the order under an empty zone guid, and
     * a single last-used-zone row holding the start timestamp and calculation type.
     */
    public void insertOrderData(String idOrder, long infoTimestamp, byte calcType) {
        clearTaxometerData();
        ContentValues values = new ContentValues();
        values.put("id_order", idOrder);
        values.put("tariff_zone_guig", "");
        values.put("distance_meters", Integer.valueOf(0));
        values.put("time", Integer.valueOf(0));
        values.put("idle", Integer.valueOf(0));
        long rowId = database.insert("table_taxometer_data", null, values);
        values.clear();
        values.put("tariff_zone_guig", "");
        values.put("start_time_millisec", Integer.valueOf(0));
        values.put("info_timestamp", Long.valueOf(infoTimestamp));
        values.put("calculate_type", Byte.valueOf(calcType));
        values.put("calculate_type_before_idle", Byte.valueOf((byte) 0));
        database.insert("table_taxometer_last_used_tariff_zone_info", null, values);
        if (AppConfig.isDebug()) {
            Logger.debug(String.format("", Long.valueOf(rowId)));
        }
    }

    /**
     * Upserts one zone's counters and then records it as the last-used zone. The counter row is
     * found by guid and inserted when the update touches nothing. The last-used-zone update has no
     * where clause, so every row in that table (normally the single one insertOrderData wrote)
     * takes this zone and its times.
     */
    public void saveTaxometerData(String idOrder, String zoneGuid, int meters, int time, int idle, long infoTimestamp,
                                  int calcType, int calcTypeBeforeIdle, long startTime) {
        ContentValues values = new ContentValues();
        values.put("distance_meters", Integer.valueOf(meters));
        values.put("time", Integer.valueOf(time));
        values.put("idle", Integer.valueOf(idle));
        values.put("id_order", idOrder);
        int affectedRows = database.update("table_taxometer_data", values, "tariff_zone_guig=?", new String[]{zoneGuid});
        if (affectedRows == 0) {
            values.put("tariff_zone_guig", zoneGuid);
            database.insert("table_taxometer_data", null, values);
        }
        values.clear();
        values.put("start_time_millisec", Long.valueOf(startTime));
        values.put("info_timestamp", Long.valueOf(infoTimestamp));
        values.put("calculate_type", Integer.valueOf(calcType));
        // The calculation type before idle is kept only when the current type is 3; otherwise 0 is
        // stored.
        values.put("calculate_type_before_idle", Integer.valueOf(calcType != 3 ? 0 : calcTypeBeforeIdle));
        values.put("tariff_zone_guig", zoneGuid);
        int affectedInfoRows = database.update("table_taxometer_last_used_tariff_zone_info", values, null, null);
        if (AppConfig.isDebug()) {
            Logger.info(String.format("DB (taxometer), обновлено записей: %d (%d)",
                    Integer.valueOf(affectedRows), Integer.valueOf(affectedInfoRows)));
        }
    }

    public void setAddresses(String from, String to, String comment) {
        addressFrom = from;
        addressTo = to;
        this.comment = comment;
    }

    /**
     * Applies edits pushed for this order: key 1 sets the pickup address, 2 the destination, 3 the
     * comment, and other keys are ignored. Before the with-client step (state below 4),
     * applyAction rebuilds the current step's screen so it shows the new text. Ids are compared
     * case-insensitively, and an empty sender id is ignored.
     */
    public void onMessageReceived(String senderId, HashMap values) {
        if (!TextFormat.isEmptyString(senderId) && senderId.equalsIgnoreCase(orderId)) {
            for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
                switch ((Integer) entry.getKey()) {
                    case 1:
                        addressFrom = (String) entry.getValue();
                        break;
                    case 2:
                        addressTo = (String) entry.getValue();
                        break;
                    case 3:
                        comment = (String) entry.getValue();
                        break;
                    default:
                        break;
                }
                System.out.println(entry.getKey() + "/" + entry.getValue());
            }
            if (state < 4) {
                applyAction(state, false);
            }
            ServiceAccessor.getInstance().refreshMainWindowState();
        }
    }

    /**
     * Rebuilds the zone meter after a restart from the two tables. It reads the last-used-zone
     * row, then resets the controller and feeds it each stored zone counter row for this order. It
     * then starts a new segment of the saved type in the active zone. Nothing is changed when the
     * order id is empty or either table has no matching row.
     */
    void restoreZones(String orderId, ModeSwitchItem menu, TaxometerController controller) {
        if (TextFormat.isEmptyString(orderId)) {
            return;
        }
        Cursor cursor = database.query("table_taxometer_last_used_tariff_zone_info", null, null, null, null, null, null);
        try {
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                return;
            }
            int zoneGuidIndex = cursor.getColumnIndex("tariff_zone_guig");
            int calculateTypeIndex = cursor.getColumnIndex("calculate_type");
            int calculateTypeBeforeIdleIndex = cursor.getColumnIndex("calculate_type_before_idle");
            int latitudeIndex = cursor.getColumnIndex("lat");
            int longitudeIndex = cursor.getColumnIndex("lon");
            int startTimeIndex = cursor.getColumnIndex("start_time_millisec");
            String zoneGuid = cursor.getString(zoneGuidIndex);
            byte calcType = (byte) cursor.getInt(calculateTypeIndex);
            byte calcTypeBeforeIdle = (byte) cursor.getInt(calculateTypeBeforeIdleIndex);
            double lastLatitude = cursor.getDouble(latitudeIndex);
            double lastLongitude = cursor.getDouble(longitudeIndex);
            cursor.getLong(startTimeIndex);

            Cursor dataCursor = database.query("table_taxometer_data", null, "id_order=?", new String[]{orderId}, null, null, null);
            try {
                if (dataCursor == null) {
                    return;
                }
                if (!dataCursor.moveToFirst()) {
                    return;
                }
                controller.reset();
                int guidIndex = dataCursor.getColumnIndex("tariff_zone_guig");
                dataCursor.getColumnIndex("distance_meters");
                int distanceIndex = dataCursor.getColumnIndex("distance_meters");
                int timeIndex = dataCursor.getColumnIndex("time");
                int idleIndex = dataCursor.getColumnIndex("idle");
                do {
                    String guid = dataCursor.getString(guidIndex);
                    int meters = dataCursor.getInt(distanceIndex);
                    int time = dataCursor.getInt(timeIndex);
                    int idle = dataCursor.getInt(idleIndex);
                    guid.equalsIgnoreCase(zoneGuid);
                    controller.addZone(guid, meters, time, idle);
                } while (dataCursor.moveToNext());

                Segment row = null;
                TaxometerResult params = controller.getZoneParams(zoneGuid);
                // Type 2 starts a distance segment, 1 a time segment and 3 an idle segment. A
                // distance segment starts from the saved position with zero distance.
                if (calcType == 2) {
                    DistanceSegment distanceRow = new DistanceSegment(params.getDistancePrice(), params.distanceInterval);
                    row = distanceRow;
                    distanceRow.distance = 0.0;
                    distanceRow.lastLatitude = lastLatitude;
                    distanceRow.lastLongitude = lastLongitude;
                    Vector coordinates = new Vector();
                    // With a current GPS position, the segment starts there instead, with the
                    // straight-line gap from the saved position already counted and scaled by
                    // distanceFactor.
                    if (GpsTracker.fillFromLastFix(coordinates)) {
                        distanceRow = new DistanceSegment(params.getDistancePrice(), params.distanceInterval);
                        row = distanceRow;
                        distanceRow.lastLatitude = ((Double) coordinates.elementAt(0)).doubleValue();
                        distanceRow.lastLongitude = ((Double) coordinates.elementAt(1)).doubleValue();
                        distanceRow.distance = GeoUtils.distance(lastLatitude, lastLongitude, distanceRow.lastLatitude.doubleValue(),
                                distanceRow.lastLongitude.doubleValue()) * ServerConfig.getInstance().distanceFactor;
                    }
                } else if (calcType == 1) {
                    row = new TimeSegment(params.getMinutePrice(), params.minuteInterval);
                } else if (calcType == 3) {
                    row = new IdleSegment(params.getIdlePrice(), params.idleInterval);
                }
                // Start and end are both set to now, so the new segment begins with no elapsed
                // time.
                row.startTime = row.endTime = ServerConfig.getInstance().getCurrentTime();
                controller.setState(zoneGuid, row);
                // An idle segment also switches the menu into its special mode, saves the segment,
                // and restores the segment type used before idle.
                if (row.getType() == 3) {
                    menu.activateSpecial(context);
                    controller.saveSegment();
                    controller.setSegmentType(calcTypeBeforeIdle);
                }
            } finally {
                dataCursor.close();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces all error messages. Integer keys are narrowed to byte, so 128 becomes -128 and
     * would collide with a key of -128.
     */
    public final void setMessageErrors(Hashtable messages) {
        errorMessages.clear();
        if (messages != null) {
            for (Map.Entry entry : (Set<Map.Entry>) messages.entrySet()) {
                setErrorMessage(((Integer) entry.getKey()).byteValue(), (String) entry.getValue());
            }
        }
    }

    /**
     * Replaces the action table. A later entry with the same code overwrites an earlier one.
     */
    public final void setActions(Vector items) {
        actionsByCode.clear();
        if (items != null) {
            Enumeration enumeration = items.elements();
            while (enumeration.hasMoreElements()) {
                ActionEntry item = (ActionEntry) enumeration.nextElement();
                putAction(item.getCode(), item);
            }
        }
    }

    /**
     * Zones with no stored route keep whatever the order delivered.
     */
    public final void setOrder(Order order) {
        this.order = order;
        // Полигоны тарифных зон заказа - из сохранённых (пакет 25)
        if (order != null && order.tariffZones != null) {
            for (int i = 0; i < order.tariffZones.size(); i++) {
                Route route = zoneDbHelper.loadZone(((TariffZone) order.tariffZones.elementAt(i)).code);
                if (route != null) {
                    order.setZoneInfo(route);
                }
            }
        }
    }

    public void saveZone(Route route) {
        zoneDbHelper.saveZone(route);
    }

    public final void setWaitTariff(TariffTier tariffValue) {
        waitTariff = tariffValue;
    }

    public final void setWaitingPrice(double pricePerMinute) {
        // Wraps the per-minute price into a TariffTier built with the same fixed arguments
        // setIdlePrice uses.
        setWaitTariff(new TariffTier(0, 0.0, pricePerMinute, 1, Order.calcTypeNormal, 1.0, Order.calcTypeNormal, 1.0));
    }

    public final void setFreeWaitingTime(int minutes) {
        // The minutes are also copied into the waiting tier's freeDistance, but only when a tier
        // is already set, so setWaitingPrice must be called first for that copy to happen.
        setOrderStart(minutes);
        if (waitTariff != null) {
            waitTariff.freeDistance = minutes;
        }
    }

    public final void setIdlePrice(double pricePerMinute) {
        // Goes through setTariff, so idleCost is recalculated at once for the idle time already
        // counted.
        setTariff(new TariffTier(0, 0.0, pricePerMinute, 1, Order.calcTypeNormal, 1.0, Order.calcTypeNormal, 1.0));
    }

    public final void setClientInfo(String name, String phone, String clientComment) {
        phoneNumber = phone;
        // An empty client comment keeps the comment already held.
        if (!TextFormat.isEmptyString(clientComment)) {
            comment = clientComment;
        }
    }

    public final void setDiscount(byte type, double value, double limit) {
        // Type 0 makes an absolute discount and any other type a percentage; the discount replaces
        // any earlier one.
        setDiscount(new Surcharge(-1, "", (byte) 3, type == 0 ? Surcharge.kindAbsolute : Surcharge.kindPercent, value, true));
    }

    public final void setPrepayment(double amount) {
        // Recorded as an absolute (flagOn), split payment with count 0.
        setPayment(null, Flags.flagOn, amount, true, 0);
    }

    public final void setBonus(byte type, double value, double limit) {
        // A zero bonus adds nothing. Otherwise it is added as a charge whose exact name
        // sumCharges, sumZoneCharges and buildFareScreen look for, so the name must stay identical
        // in all four places.
        if (!NumberUtils.isZero(value)) {
            addCharge(new Surcharge(-1, "Скидка по бонусам", (byte) 3, type == 0 ? Surcharge.kindAbsolute : Surcharge.kindPercent, value, true));
        }
    }

    public final void addExtraItem(Charge charge) {
        extraItems.addElement(charge);
    }

    public final void setDiscount(Surcharge discount) {
        this.discount = discount;
    }

    /**
     * Does nothing once the zone-meter screen exists. Otherwise it builds that screen and starts
     * the host's zone meter with the current minimum, charge total and waiting cost. Stored
     * counters for this order are then restored. Without them the controller is reset and a fresh
     * record set is written, which wipes any earlier order's rows.
     */
    void startOrderZone(TaxometerController controller) {
        if (taxiMenu == null) {
            Hashtable menuItems = new Hashtable();
            menuItems.put(8, StringResources.get(context, (short) 94));
            menuItems.put(248, StringResources.get(context, (short) 95));
            ModeSwitchItem menu = new ModeSwitchItem(orderId, menuItems);
            taxiMenu = menu;
            orderScreen = menu;
            currentScreen = menu;
            // The destination button is hidden without a destination or a navigation app.
            if (!hasDestination || !hasNavigator()) {
                taxiMenu.hideButton(153);
            }
            taxiMenu.setSubtitle(order.tariffZonesCalculation);
            taxiMenu.persistent = true;
            taxiMenu.setListener(this);
            taxometerHost.startZoneTaxometer(orderId, order, idleMillis, minPrice, sumZoneCharges(false), waitingCost);
            if (hasZoneOrder(orderId)) {
                restoreZones(orderId, taxiMenu, controller);
                return;
            }
            controller.reset();
            insertOrderData(orderId, ServerConfig.getInstance().getCurrentTime(), controller.getSegmentType());
        }
    }

    /**
     * Sends a step change for the current order to applyAction. Completion (step 6) while the zone
     * meter runs in the with-client step is passed to the host for confirmation instead. A step
     * for another order is reported with code 2. A non-OrderState event, or any event with no
     * active step, is reported with code 3.
     */
    public void onStateChanged(AppState appState, byte step, String id) {
        byte errorCode;
        if (appState instanceof OrderState && state != 0) {
            if (orderId.equalsIgnoreCase(id)) {
                if (state == 4 && order != null && taxiMenu != null && step == 6) {
                    taxometerHost.confirmCompletion();
                    return;
                }
                applyAction(step, true);
                return;
            }
            errorCode = 2;
        } else {
            errorCode = 3;
        }
        taxometerHost.reportStateMismatch(errorCode, orderId, state);
    }

    /**
     * Builds the waiting screen once: only for an OrderState, only while arrived (state 3) and
     * only if screenReady is still false. The time is shifted by the same zone offset setStartTime
     * uses, which stays 0 if setStartTime never ran.
     */
    public void onTimer(AppState appState, long time) {
        if (appState instanceof OrderState && !screenReady) {
            if (state != 3) {
                return;
            }
            screenReady = true;
            currentScreen = showScreenAt(time - timeZoneOffset);
            if (currentScreen instanceof DetailedPanel) {
                ((DetailedPanel) currentScreen).setClosed(true);
            }
            if (arrivedScreen != null) {
                arrivedScreen = null;
            }
            taxometerHost.refresh();
        }
    }

    /**
     * Applies a full order update from the server unless the order is already at the fare step. It
     * takes the total net of prepayment before the update, reloads prices, charges, actions,
     * extras, timers and payment terms, and pushes the new tariff into a running zone meter. A
     * change of the total by more than 1.0 plays a sound and shows a notice. Finally it replays
     * completion or rebuilds the current step's screen.
     */
    public final void onOrderUpdated(AppState appState, OrderData orderData) {
        if (state == 6) {
            return;
        }
        if (!orderId.equalsIgnoreCase(orderData.orderId)) {
            taxometerHost.log((byte) 2,
                    "Пришло изменение по заказу (" + orderData.orderId
                    + "), не совпадающему с текущим (" + orderId + ")");
            return;
        }
        if (orderData.hasTaxometerUpdate) {
            updateTaxometer(orderData.taxometerUpdateFinal);
        }
        if (orderData.hasExtraField) {
            setExtraCharge(orderData.modeCode, orderData.extraAmount, orderData.label);
            // The minimum becomes the price less the extra charge. For example, price 1000 with
            // modeCode 0 and 150 gives 850, and with another mode and 10 gives 1000 - 100 = 900.
            getInstance().setPriceBounds(orderData.getPrice(), orderData.getPrice()
                    - (orderData.modeCode == 0 ? orderData.extraAmount
                    : orderData.getPrice() * orderData.extraAmount / 100.0));
        } else {
            hasExtraCharge = false;
            setPriceBounds(orderData.getPrice(), orderData.getPrice());
        }
        if (orderData.hasAddressCoordinates) { // 13 has no coordinates: the point of 32/6 stays until reset()
            setCoordinates(true, orderData.addressLatitude, orderData.addressLongitude);
        }
        OrderInfo info;
        boolean zonesActive;
        if (order != null && taxiMenu != null) {
            info = taxometerHost.controllerFor(order).getResult();
            taxometerCost = info.price;
            totalPrice = taxometerHost.controllerFor(order).getFee();
            zonesActive = true;
        } else {
            info = null;
            zonesActive = false;
        }
        // Uses the meter figures copied just above, so the comparison at the end is between the
        // price before and after this update.
        double previousTotal = getTotal() - paymentSum;
        setBasePrice(orderData.getCost());
        setMessageText(orderData.getComment());
        setOrder(orderData.getOrder());
        if (orderData.hasDiscount()) {
            setDiscount(new Surcharge(-1, orderData.getDiscountTitle(), (byte) 3, orderData.getDiscountType(),
                    orderData.getDiscountValue(), true));
        }
        // A non-null list replaces the order's extras; a null list clears them. Either way the
        // bonus entry from setBonus goes too.
        Vector charges = orderData.getItems();
        if (charges != null) {
            if (extras != null) {
                extras.removeAllElements();
            }
            for (int index = 0; index < charges.size(); index++) {
                addCharge((Charge) charges.elementAt(index));
            }
        } else if (extras != null) {
            extras.removeAllElements();
        }
        if (orderData.getActions() != null) {
            setActions(orderData.getActions());
        }
        if (orderData.getExtraItems() != null) {
            setExtraItems(orderData.getExtraItems());
        }
        // Zero values from the server leave the current waiting and idle figures untouched.
        if (orderData.getRideSeconds() != 0) {
            setWaitingMinutes(orderData.getRideSeconds());
        }
        if (orderData.getIdleSeconds() != 0) {
            setIdleMinutes(orderData.getIdleSeconds());
        }
        setUseOrderStart(orderData.isWaiting());
        setFlatRate(orderData.isFlatRate());
        setPriceInputAllowed(orderData.isPriceInputAllowed());
        setMinInputPrice(orderData.getMinInputPrice());
        setCompletionAlert(orderData.isCompletionAlert());
        if (orderData.hasPaymentInfo()) {
            setPayment(orderData.getPaymentNote(), orderData.getPaymentType(), orderData.getPaymentSum(),
                    orderData.getPaymentCount() == 0, orderData.getPaymentCount());
        }
        setStatus(orderData.hasTimeout, orderData.timeout, orderData.driverNote);
        if (zonesActive) {
            taxiMenu.setSubtitle(orderData.getOrder().tariffZonesCalculation);
            TaxometerController controller = taxometerHost.controllerFor(order);
            controller.setTariff(orderData.getOrder());
            controller.setMinPrice(minPrice);
            controller.setChargesSum(sumZoneCharges(false));
            controller.setWaitingCost(waitingCost);
        }
        // Meter prices are cleared and refilled only while the zone meter still runs:
        // taxometerCost from the snapshot taken above and totalPrice from a fresh fee.
        taxometerCost = 0.0;
        totalPrice = 0.0;
        if (order != null) {
            // With an order but no zone meter, the with-client screen is rebuilt after the mode is
            // settled again.
            if (!zonesActive && appState instanceof OrderState) {
                zoneMode = 0;
                showOrderScreen();
            }
            if (taxiMenu != null && info != null) {
                taxometerCost = info.price;
                totalPrice = taxometerHost.controllerFor(order).getFee();
            }
        } else {
            // Without an order the zone-meter screen reference is dropped; in the with-client step
            // a plain order screen replaces it.
            taxiMenu = null;
            if (state == 4) {
                zoneMode = 0;
                showOrderScreen();
            }
        }
        // A tolerance of 1.0 keeps rounding noise from alerting the driver.
        if (Math.abs(getTotal() - paymentSum - previousTotal) > 1.0) {
            taxometerHost.playSound(3);
            view.showMessageDialog(StringResources.get(context, (short) 129));
        }
        if (restored && appState instanceof OrderState) {
            applyAction((byte) 6, false);
            return;
        }
        // an update while the driver waits for the client (state 3, waiting screen up) keeps the waiting going
        if (state < 4 && !(state == 3 && screenReady)) {
            applyAction(state, false);
        }
        ServiceAccessor.getInstance().refreshMainWindowState();
    }

    @Override
    public void onPanelAction(CustomizableContentPanel panel) {
        activeInstance = instance;
        boolean changed = true;
        if (waitingDialog != null && panel == waitingDialog) {
            currentScreen = returnToOrder(true);
            taxometerHost.refresh();
            waitingDialog = null;
            return;
        }
        if (state == 6 && panel == extraItemsScreen) {
            // An empty key or command 7 counts as no choice.
            if (!TextFormat.isEmptyString(extraItemsScreen.getSelectedKey()) && extraItemsScreen.getSelectedCommand() != 7) {
                if (selectedItems == null) {
                    selectedItems = new Vector();
                }
                Charge charge = (Charge) extraItems.elementAt(Integer.parseInt(extraItemsScreen.getSelectedKey()));
                // Types 0, 3 and 4 are added at once as copies. Types 1 and 2 need a value first,
                // so the catalogue index is kept and the input dialog opens; saving then waits for
                // the inputDialog branch.
                if (charge.getType() == 0) {
                    selectedItems.addElement(charge.copy());
                } else if (charge.getType() == 1) {
                    selectedIndex = Integer.parseInt(extraItemsScreen.getSelectedKey());
                    showInputDialog(charge.getCode(), StringResources.get(context, (short) 121));
                    changed = false;
                } else if (charge.getType() == 2) {
                    selectedIndex = Integer.parseInt(extraItemsScreen.getSelectedKey());
                    showInputDialog(charge.getCode(), StringResources.get(context, (short) 120));
                    changed = false;
                } else if (charge.getType() == 4 || charge.getType() == 3) {
                    selectedItems.addElement(charge.copy());
                } else {
                    changed = false;
                }
            } else {
                changed = false;
            }
            // The panel is dropped so the next action 28 builds it afresh.
            extraItemsScreen.setListener((PanelListener) null);
            extraItemsScreen = null;
            if (changed) {
                saveSelectedItems();
            }
            currentScreen = buildFareScreen();
        } else if (state == 6 && panel == removeItemsScreen) {
            if (!TextFormat.isEmptyString(removeItemsScreen.getSelectedKey()) && removeItemsScreen.getSelectedCommand() != 7) {
                // Keys of the remove panel are charge codes, so the first selected item with that
                // code is removed and any duplicates stay.
                int id = Integer.parseInt(removeItemsScreen.getSelectedKey());
                if (selectedItems != null && selectedItems.size() > 0) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (((Charge) selectedItems.elementAt(i)).code == id) {
                            selectedItems.removeElementAt(i);
                            break;
                        }
                    }
                }
            } else {
                changed = false;
            }
            removeItemsScreen = null;
            if (changed) {
                saveSelectedItems();
            }
            currentScreen = buildFareScreen();
        } else if (state == 6 && panel == inputDialog) {
            if (inputDialog.isConfirmed()) {
                // The catalogue entry chosen earlier is copied and given the typed value. A value
                // that does not parse is logged and not added, but the list is still saved and the
                // fare rebuilt.
                RateServiceEntry charge = (RateServiceEntry) ((RateServiceEntry) extraItems.elementAt(selectedIndex)).copy();
                try {
                    charge.setValue(Double.parseDouble((String) inputDialog.valueAt(context, 0)));
                    selectedItems.addElement(charge);
                } catch (Exception e) {
                    ErrorLogger.log(StringResources.get(context, (short) 122), e);
                }
                saveSelectedItems();
                currentScreen = buildFareScreen();
            }
        } else {
            if (panel == orderScreen && taxiMenu == null) {
                if (pendingStartTime != 0L) {
                    // Only whole minutes are added, so 150000 ms adds 2; the start time is then
                    // cleared so the same span is not counted twice.
                    pendingMinutes = (int) (pendingMinutes + (ServerConfig.getInstance().getCurrentTime() - pendingStartTime) / 60000L);
                    pendingStartTime = 0L;
                }
                return;
            }
            // Closing the zone screen with the client writes the meter into the journal and then
            // sends action 18. When restored is set, the action is not sent.
            if (state == 4 && panel == taxiMenu) {
                if (taxiMenu != null) {
                    updateTaxometer(false);
                }
                if (!restored) {
                    onAction(18);
                }
                return;
            }
            if (panel == waitingScreen) {
                // Adds the time spent on the idle panel and prices the whole idle time. For
                // example, 90000 ms gives 1.5 minutes.
                idleMillis = (int) (idleMillis + (ServerConfig.getInstance().getCurrentTime() - idleStartTime));
                if (tariff != null) {
                    double minutes = idleMillis / 60000.0;
                    if (minutes > 0.0) {
                        idleCost = tariff.calculatePrice(minutes);
                        return;
                    }
                    idleCost = 0.0;
                }
                return;
            }
            if (panel != priceDialog) {
                return;
            }
            ValidatedItem dialog = (ValidatedItem) panel;
            if (dialog.isConfirmed()) {
                Object value = dialog.valueAt(context, 0);
                if (value != null && value instanceof String) {
                    double enteredPrice;
                    try {
                        // Text that does not parse becomes 0, which is rejected whenever the
                        // minimum is positive.
                        enteredPrice = Double.parseDouble((String) value);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        enteredPrice = 0.0;
                    }
                    // The typed price is rounded with the same step and mode as every price. A
                    // value equal to or above minInputPrice is stored as the fixed price, which
                    // calculatePrice returns from then on.
                    double roundedPrice = NumberUtils.round(enteredPrice, priceStep, calcType);
                    if (NumberUtils.isEqual(roundedPrice, minInputPrice) || roundedPrice > minInputPrice) {
                        OrderJournal.getInstance().setPriceFixed(true);
                        OrderJournal.getInstance().setFixedPrice(roundedPrice);
                        OrderJournal.getInstance().save();
                        currentScreen = buildFareScreen();
                    } else {
                        currentScreen = buildFareScreen();
                        view.showAutoClosingMessage("",
                                TextFormat.fillPlaceholders(StringResources.get(context, (short) 123),
                                        minInputPrice + " " + StringResources.get(context, (short) 60)), 3);
                    }
                }
            } else {
                currentScreen = buildFareScreen();
            }
        }
        taxometerHost.refresh();
    }

    public final void setForceZones(boolean forceZones) {
        this.forceZones = forceZones;
    }

    public void setCoordinates(boolean hasCoordinates, double latitude, double longitude) {
        this.hasCoordinates = hasCoordinates;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final void setStatus(boolean hasStatus, int status, String comment) {
        this.hasStatus = hasStatus;
        orderStatus = status;
        orderComment = comment;
    }

    /**
     * Blocks only action 18 in the with-client step, when the server sets a minimum with-client
     * time and waitingSince is set. If fewer seconds have passed, a message shows for 5 seconds
     * and false is returned. Example: minimum 60 and 45000 ms waited gives 45 < 60, so the action
     * is blocked. Every other action passes.
     */
    public boolean canHandle(int code, AppContext client) {
        if (code == 18 && state == 4 && ServerConfig.getInstance().minWithClientSeconds > 0 && waitingSince > 0L) {
            long waitedMillis = ServerConfig.getInstance().getCurrentTime() - waitingSince;
            if (waitedMillis > 0L && waitedMillis / 1000L < ServerConfig.getInstance().minWithClientSeconds) {
                client.showAutoClosingMessage(StringResources.get(context, (short) 187),
                        StringResources.get(context, (short) 344), 5);
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one counter row exists for the order; startOrderZone uses this to choose
     * restoring over a fresh start.
     */
    boolean hasZoneOrder(String orderId) {
        boolean result = false;
        Cursor cursor = database.query("table_taxometer_data", null, "id_order=?", new String[]{orderId}, null, null, null);
        try {
            if (cursor == null) {
                return false;
            }
            if (!cursor.moveToFirst()) {
                return false;
            }
            result = true;
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * A price fixed in the journal wins outright. Otherwise the base is idle cost plus waiting
     * cost and meter fee, or basePrice with flat rate. sumCharges adds the charges and the extra
     * charge is subtracted. The discount is then applied, and the result is raised to minPrice and
     * rounded to priceStep. Example: idle 0, waiting 50, fee 450 and charge 100 give 600; a
     * discount returning -60 gives 540, which is above a minimum of 300.
     */
    double calculatePrice(boolean excludeBonus) {
        double price;
        if (OrderJournal.getInstance().isPriceFixed()) {
            price = OrderJournal.getInstance().getFixedPrice();
        } else {
            double chargesSum = sumCharges(idleCost + (!flatRate ? waitingCost + totalPrice : basePrice), flatRate, excludeBonus);
            if (hasExtraCharge) {
                // The percent extra charge is taken from idle cost, meter fee and non-excluded
                // plain charges only, leaving out waiting cost and surcharges. For example, 10
                // percent of 500 is 50.0.
                double baseCost = idleCost + (!flatRate ? totalPrice : 0.0);
                if (extras != null) {
                    Enumeration e = extras.elements();
                    while (e.hasMoreElements()) {
                        Charge charge = (Charge) e.nextElement();
                        if (!charge.excluded && !(charge instanceof Surcharge)) {
                            baseCost += charge.getAmount();
                        }
                    }
                }
                if (selectedItems != null) {
                    Enumeration e = selectedItems.elements();
                    while (e.hasMoreElements()) {
                        Charge charge = (Charge) e.nextElement();
                        if (!charge.excluded && !(charge instanceof Surcharge)) {
                            baseCost += charge.getAmount();
                        }
                    }
                }
                // An absolute extra charge subtracts its value as is; a percent one is rounded
                // with step 1.0 and mode 0.
                chargesSum -= extraChargeKind == 0 ? extraChargeValue
                        : NumberUtils.round(baseCost * extraChargeValue / 100.0, 1.0, 0);
            }
            // Side effect: discountAmount is updated on each call that gets this far.
            if (discount != null) {
                discountAmount = discount.applyTo(chargesSum);
                chargesSum += discountAmount;
            }
            price = NumberUtils.round(chargesSum < minPrice ? minPrice : chargesSum, priceStep, calcType);
        }
        // paymentSum is recomputed only for a split payment with a fixed price, and it cannot
        // exceed the price. For example, 30 percent of 540 gives 162.0.
        if (hasPayment && paymentSplit && OrderJournal.getInstance().isPriceFixed()) {
            paymentSum = paymentFlag == Flags.flagOn ? paymentAmount : paymentAmount * price / 100.0;
            if (paymentSum > price) {
                paymentSum = price;
            }
        }
        return price;
    }

    /**
     * Builds the waiting-at-pickup screen for an arrival time and measures waiting from it.
     * timeDiff is that time, or the order start when useOrderStart is set, minus now; it is
     * positive while early and negative once late. Paid waiting is shown when a paid tier exists
     * and either the arrival time is used or the order start lies less than 3 minutes (180000 ms)
     * in the past. Otherwise a single timer is shown and waitStartTime is cleared, so checkWaiting
     * bills nothing.
     */
    Screen showScreenAt(long time) {
        Vector items = new Vector();
        String bottomNote = new StringBuilder().append("").append(TextFormat.isEmptyString(comment) ? "" : "\n" + comment).toString();
        waitStartTime = ServerConfig.getInstance().getCurrentTime();
        if (useOrderStart) {
            time = orderStartTime;
        }
        long timeDiff = time - waitStartTime;
        // From here waitStartTime holds the reference time, not now; checkWaiting reads it.
        waitStartTime = time;
        Indicator indicator;
        if (!useOrderStart && hasTimeLimit() || hasTimeLimit() && freeWaitMillis >= 0L && timeDiff + 180000L > 0L) {
            // Early arrival: a countdown to the order time, the full free allowance after it, then
            // the paid timer.
            if (timeDiff > 0L) {
                indicator = new Indicator((byte) 1, StringResources.get(context, (short) 103), timeDiff + 1L, bottomNote,
                        (byte) 0, (byte) 1, (byte) 0);
                indicator.addItem((byte) 4, Integer.valueOf(1));
                indicator.addItem((byte) 2, null);
                items.addElement(indicator);
                indicator = new Indicator((byte) 1, StringResources.get(context, (short) 86), freeWaitMillis + 1L,
                        bottomNote, (byte) 3, (byte) 1, (byte) 0);
                indicator.setNormalColor(ru.calbeto.taxi.driver.maxima.org755.disp2.R.color.indicator_normal__waiting_client);
                indicator.addItem((byte) 4, Integer.valueOf(2));
                indicator.addItem((byte) 2, null);
                items.addElement(indicator);
                items.addElement(new Indicator((byte) 1, StringResources.get(context, (short) 104), 1L, bottomNote,
                        (byte) 3, (byte) 0, (byte) 1));
            } else {
                // Late arrival. For example, 2 minutes late (-120000) with 5 minutes free (300000)
                // leaves 180000 free and starts the paid timer at 1; 7 minutes late shows free at
                // 1 and paid at 120000.
                indicator = new Indicator((byte) 1, StringResources.get(context, (short) 86),
                        timeDiff + freeWaitMillis > 0L ? timeDiff + freeWaitMillis : 1L, bottomNote,
                        (byte) 0, (byte) 1, (byte) 0);
                indicator.setNormalColor(ru.calbeto.taxi.driver.maxima.org755.disp2.R.color.indicator_normal__waiting_client);
                indicator.addItem((byte) 4, Integer.valueOf(1));
                indicator.addItem((byte) 2, null);
                items.addElement(indicator);
                indicator = new Indicator((byte) 1, StringResources.get(context, (short) 104),
                        timeDiff + freeWaitMillis > 0L ? 1L : Math.abs(timeDiff + freeWaitMillis), bottomNote,
                        (byte) 3, (byte) 0, (byte) 1);
                items.addElement(indicator);
            }
        } else {
            waitStartTime = 0L;
            indicator = new Indicator((byte) 1, StringResources.get(context, (short) 105), 1L, bottomNote, (byte) 0,
                    (byte) 0, (byte) 1);
            items.addElement(indicator);
        }
        currentScreen = waitScreen = new DetailedPanel(false, -1, StringResources.get(context, (short) 74), null,
                items, null, 0, null, null, "", 0, (short) 91, ServerConfig.getInstance().waitingTableHash, (short) 0, 0,
                false, false, (byte) 0);
        // The navigation button is hidden without a pickup point or a navigation app.
        if (!hasCoordinates || !hasNavigator()) {
            waitScreen.hideButton(153);
        }
        waitScreen.persistent = true;
        state = 3;
        ((DetailedPanel) waitScreen).setClosed(true);
        currentScreen = waitScreen;
        return waitScreen;
    }

    public final void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void stopTaxiMenu(Context context) {
        if (taxiMenu != null) {
            taxiMenu.deactivateSpecial(context);
        }
    }

    public final void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Replaces the catalogue. The add-item panel keys are positions in it, so an open panel would
     * then point at different entries.
     */
    public final void setExtraItems(Vector charges) {
        extraItems.removeAllElements();
        if (charges != null) {
            Enumeration enumeration = charges.elements();
            while (enumeration.hasMoreElements()) {
                addExtraItem((Charge) enumeration.nextElement());
            }
        }
    }

    /**
     * Recomputes idleCost for the idle time already counted when a tariff is set; a null tariff
     * leaves idleCost as it is.
     */
    public final void setTariff(TariffTier tariffValue) {
        tariff = tariffValue;
        if (tariffValue != null) {
            idleCost = tariffValue.calculatePrice(idleMillis / 60000.0);
        }
    }

    public final void addCharge(Charge charge) {
        if (extras == null) {
            extras = new Vector();
        }
        extras.addElement(charge);
    }

    public void setDestination(boolean hasDestination, double latitude, double longitude) {
        this.hasDestination = hasDestination;
        destinationLatitude = latitude;
        destinationLongitude = longitude;
    }

    /**
     * Central button handler; it returns true when the action was consumed. Checks run in a fixed
     * order: the one-time completion alert, navigation and destination buttons, payment-screen
     * buttons, client and dispatcher calls, the minimum with-client time, connection needs,
     * commands 248 and 8, price entry 39, then step actions and the transition table. The finally
     * block reports a sendable action even when a branch inside the try returned.
     */
    public boolean onAction(int actionCode) {
        // Only the completion alert and the two navigation buttons use the mapped code; every
        // later check uses the raw actionCode.
        int mappedCode = CodeMapper.map(actionCode);
        // The first completion request of an order with a positive waitingLimit raises the alert
        // and is swallowed. Later requests go through.
        if (mappedCode == 31 && ServerConfig.completionAlertEnabled && !alertShown && waitingLimit > 0) {
            MessageBus.send(new BusMessage(66, new OrderEvent(orderId)));
            alertShown = true;
            return true;
        }
        if (mappedCode == 152) {
            EventBus.getInstance().post(new OpenNavigatorTask(this, 0));
            return true;
        }
        if (mappedCode == 153) {
            // A destination at 0,0 counts as unset and gives the message instead.
            if (hasDestination && !SpeedCalculator.isZeroPoint(destinationLatitude, destinationLongitude)) {
                EventBus.getInstance().post(new ShowDestinationTask(this, 0));
                return true;
            }
            view.showMessageDialog("Координаты адреса доставки не заданы");
            return true;
        }
        // On the payment screen, action 20 requires orderStatus 2. Otherwise, or for action 15,
        // the number in orderComment is dialled, and an error shows when none is set.
        if ((actionCode == 20 || actionCode == 15) && paymentScreen != null) {
            if (actionCode == 20 && orderStatus != 2) {
                showPaymentMessage(StringResources.get(context, (short) 337));
                taxometerHost.showNotice(StringResources.get(context, (short) 337));
                return true;
            }
            if (!TextFormat.isEmptyString(orderComment)) {
                showPaymentMessage(TextFormat.fillPlaceholders(StringResources.get(context, (short) 336), orderComment));
                taxometerHost.dial(orderComment);
                return true;
            }
            view.showErrorDialog(StringResources.get(context, (short) 338));
            return true;
        }
        if (actionCode == 26 && ServerConfig.getInstance().clientCallEnabled) {
            if (!TextFormat.isEmptyString(phoneNumber)) {
                taxometerHost.dial(phoneNumber);
                return true;
            }
            view.showErrorDialog(StringResources.get(context, (short) 319));
            return true;
        }
        if (actionCode == 250 && ServerConfig.getInstance().isDispatcherCallEnabled()
                && !TextFormat.isEmptyString(ServerConfig.getInstance().getDispatcherPhone())) {
            taxometerHost.dial(ServerConfig.getInstance().getDispatcherPhone());
            return true;
        }
        // A blocked action still reports true, so the caller treats it as handled.
        if (!canHandle(actionCode, view)) {
            return true;
        }
        Object handler = actionsByCode.get(actionCode);
        String notAllowedMessage = StringResources.get(context, (short) 87);
        ActionEntry action;
        if (handler != null) {
            action = (ActionEntry) handler;
            if (action.requiresConnection() && !taxometerHost.isConnected()) {
                view.showErrorDialog(notAllowedMessage);
                return true;
            }
        } else {
            action = null;
        }
        // Commands 248 and 8 go straight to the server and need a connection, whatever the action
        // table says.
        if (actionCode == 248 || actionCode == 8) {
            if (!taxometerHost.isConnected()) {
                view.showErrorDialog(notAllowedMessage);
                return true;
            }
            taxometerHost.sendAction(actionCode);
            return true;
        }
        if (actionCode == 39) {
            Vector fields = new Vector();
            // The price dialog is prefilled with the current total truncated to an int, for
            // example 539.9 becomes 539.
            fields.addElement(new NumberEntry(0, (byte) 0, "", Double.valueOf(getTotal()).intValue()));
            priceDialog = new ValidatedItem(context, StringResources.get(context, (short) 88), true, fields, false);
            priceDialog.setListener(this);
            taxometerHost.showScreen(priceDialog);
            return true;
        }
        // Action 30 offline is the one case that reports false before any work is done.
        if (actionCode == 30 && !taxometerHost.isConnected()) {
            return false;
        }
        boolean handled = false;
        try {
            if (actionCode == 33) {
                buildWaitingScreen();
                return true;
            }
            if (actionCode == 255) {
                if (state != 0) {
                    view.showAutoClosingMessage(StringResources.get(context, (short) 97), messageText, 0);
                }
                return true;
            }
            if (state == 6) {
                if (actionCode == 28) {
                    // The catalogue panel is built once and reused until onPanelAction drops it;
                    // its keys are positions in extraItems.
                    if (extraItemsScreen == null) {
                        Vector extraItemsList = new Vector();
                        Enumeration e = extraItems.elements();
                        int code = 0;
                        while (e.hasMoreElements()) {
                            Charge charge = (Charge) e.nextElement();
                            String number = "" + code;
                            extraItemsList.addElement(new ListItem(number, charge.getTitle()));
                            code++;
                        }
                        extraItemsScreen = new DetailedPanel(-1, (byte) 0, 0, StringResources.get(context, (short) 98),
                                extraItemsList, null, "", null, new AddExtraCommands(this), 0,
                                new CloseListCommands(this), false);
                    }
                    extraItemsScreen.setListener(this);
                    taxometerHost.showScreen(extraItemsScreen);
                    return true;
                }
                if (actionCode == 38) {
                    // The remove panel is keyed by charge code; with nothing selected, a message
                    // shows instead.
                    if (selectedItems != null && selectedItems.size() != 0) {
                        if (removeItemsScreen != null) {
                            removeItemsScreen = null;
                        }
                        Vector items = new Vector();
                        Enumeration e = selectedItems.elements();
                        while (e.hasMoreElements()) {
                            Charge charge = (Charge) e.nextElement();
                            items.addElement(new ListItem("" + charge.getCode(), charge.getTitle()));
                        }
                        removeItemsScreen = new DetailedPanel(-1, (byte) 0, 0, StringResources.get(context, (short) 100),
                                items, null, "", null, new RemoveExtraCommands(this), 0,
                                new CloseListCommands(this), false);
                        removeItemsScreen.setListener(this);
                        taxometerHost.showScreen(removeItemsScreen);
                        return true;
                    }
                    view.showMessageDialog(StringResources.get(context, (short) 99));
                    return true;
                }
                if (actionCode == 29) {
                    showTripInfo();
                    return true;
                }
                // These four codes close the meter into the journal. Only 31 and 34 report the
                // action as consumed, and 34 offline also stamps the payment time.
                if (actionCode == 31 || actionCode == 34 || actionCode == 9 || actionCode == 1) {
                    if (actionCode == 34 && !taxometerHost.isConnected()) {
                        OrderJournal.getInstance().setPaymentTime(ServerConfig.getInstance().getCurrentTime());
                        OrderJournal.getInstance().save();
                    }
                    updateTaxometer(true);
                    return actionCode == 31 || actionCode == 34;
                }
            }
            // Every row matching the code and current step is applied. Offline, applyAction gets
            // true, so the with-client step also stamps its time.
            for (int i = 0; i < rules.length; i++) {
                if (rules[i][0] == actionCode && rules[i][1] == state) {
                    applyAction(rules[i][2], !taxometerHost.isConnected());
                    taxometerHost.refresh();
                    handled = true;
                }
            }
        } finally {
            // A sendable action is sent when online: with coordinates for 16 and 21 when GPS is on
            // and a last position exists, zeros otherwise. Offline, an action with a message code
            // dials the text stored under that code.
            if (action != null && action.isSendable()) {
                if (taxometerHost.isConnected()) {
                    if (action.requiresConnection() || actionCode == 31 || actionCode == 34 || actionCode == 9 || actionCode == 1) {
                        taxometerHost.sendAction(actionCode);
                    } else {
                        Vector coordinates;
                        double pickupLatitude;
                        double pickupLongitude;
                        int accuracy;
                        if ((actionCode == 16 || actionCode == 21) && GpsTracker.getInstance().isGpsEnabled()
                                && GpsTracker.fillFromLastFix(coordinates = new Vector())) {
                            pickupLatitude = (Double) coordinates.elementAt(0);
                            pickupLongitude = (Double) coordinates.elementAt(1);
                            accuracy = ((Double) coordinates.elementAt(2)).intValue();
                            GpsTracker.log("Отправляем координаты для уточнения адреса подачи: "
                                    + pickupLatitude + ", " + pickupLongitude);
                        } else {
                            pickupLatitude = 0.0;
                            pickupLongitude = 0.0;
                            accuracy = 0;
                        }
                        taxometerHost.sendAction(actionCode, pickupLatitude, pickupLongitude, accuracy);
                    }
                } else if (action.getMessageCode() != 0) {
                    String message = "";
                    try {
                        message = (String) errorMessages.get(new Byte(action.getMessageCode()));
                        if (message != null && ("" + message).trim().length() != 0) {
                            taxometerHost.dial(message);
                        }
                    } catch (Exception exception) {
                        ErrorLogger.log(TextFormat.fillPlaceholders(StringResources.get(context, (short) 101), message), exception);
                    }
                }
            }
        }
        // Reached only by paths that did not return earlier; they clear the journal's final flag.
        OrderJournal.getInstance().setFinal(false);
        return handled;
    }

    /**
     * Charge total handed to the zone meter: like sumCharges starting from 0, but only over the
     * order's extras. The bonus entry is always left out, and skipUnnamed also leaves out plain
     * charges with an empty name. Charges the driver added are not included.
     */
    double sumZoneCharges(boolean skipUnnamed) {
        Vector amountCharges = new Vector();
        Vector percentCharges = new Vector();
        double chargesSum = 0.0;
        if (extras != null) {
            Enumeration e = extras.elements();
            while (e.hasMoreElements()) {
                Charge charge = (Charge) e.nextElement();
                if (charge.name.equalsIgnoreCase("Скидка по бонусам")) {
                    continue;
                }
                if (charge instanceof Surcharge) {
                    if (charge.getType() == 4) {
                        percentCharges.addElement(charge);
                    } else {
                        amountCharges.addElement(charge);
                    }
                    continue;
                }
                if (skipUnnamed && charge.name.equals("")) {
                    continue;
                }
                chargesSum += charge.getAmount();
            }
        }
        Enumeration e = percentCharges.elements();
        while (e.hasMoreElements()) {
            chargesSum += ((Surcharge) e.nextElement()).applyTo(chargesSum);
        }
        e = amountCharges.elements();
        while (e.hasMoreElements()) {
            chargesSum += ((Surcharge) e.nextElement()).applyTo(chargesSum);
        }
        return chargesSum;
    }

    /**
     * Wipes all three tables regardless of order id.
     */
    public void clearTaxometerData() {
        database.delete("table_taxometer_data", null, null);
        database.delete("table_taxometer_last_used_tariff_zone_info", null, null);
        database.delete("table_taxometer_gps_data", null, null);
    }

    public final void setMinInputPrice(double minInputPrice) {
        this.minInputPrice = minInputPrice;
    }

    public void setWaitingMinutes(int minutes) {
        waitingMinutes = Integer.valueOf(minutes).doubleValue();
    }

    public final void setOrderId(String id) {
        // Also stored in the journal, so it carries the same order id.
        orderId = id;
        OrderJournal.getInstance().setOrderId(id);
    }

    /**
     * Shows the with-client screen. When updateTime is set it stamps the with-client time; it also
     * drops the has-left and waiting screens. When online it sends action 30 with zero
     * coordinates.
     */
    Screen returnToOrder(boolean updateTime) {
        Screen screen = showOrderScreen();
        if (updateTime) {
            OrderJournal.getInstance().setWithClientTime(ServerConfig.getInstance().getCurrentTime());
            OrderJournal.getInstance().save();
        }
        if (hasLeftScreen != null) {
            hasLeftScreen = null;
        }
        if (waitScreen != null) {
            waitScreen = null;
        }
        if (taxometerHost.isConnected()) {
            taxometerHost.sendAction(30, 0.0, 0.0, 0);
        }
        currentScreen = screen;
        return screen;
    }

    /**
     * Replaces the accumulated idle time, for example 3 becomes 180000 ms, and prices those
     * minutes when a tariff is set.
     */
    public void setIdleMinutes(int minutes) {
        idleMillis = minutes * 1000 * 60;
        if (tariff != null) {
            idleCost = tariff.calculatePrice(minutes);
        }
    }

    void showPaymentMessage(String message) {
        // Without a payment panel, or with an empty message, nothing is shown.
        if (!TextFormat.isEmptyString(message) && paymentScreen != null) {
            taxometerHost.setPanelMessage(paymentScreen.getId(), message);
        }
    }

    public final Vector getExtras() {
        return extras;
    }

    public final void setWaitingTime(int minutes) {
        waitingTimeSet = true;
        waitingTime = minutes;
    }

    /**
     * Writes the meter state into the journal. A closing write happens once: after the journal is
     * marked closed, later closing calls do nothing, while non-closing calls always rewrite. The
     * final flag follows close.
     */
    public void updateTaxometer(boolean close) {
        OrderJournal settings = OrderJournal.getInstance();
        if (!settings.isClosed() || !close) {
            fillSettings(settings);
            if (close) {
                settings.setClosed(true);
            }
            settings.save();
            settings.setFinal(close);
        }
    }

    public final byte getState() {
        return state;
    }

    public void setWaitingLimit(int limit) {
        waitingLimit = limit;
    }

    public final void setUseOrderStart(boolean useOrderStart) {
        this.useOrderStart = useOrderStart;
    }

    public final String getOrderId() {
        return orderId;
    }

    /**
     * The order's number that the route map of a step screen asks for (RouteEvent); 0, which asks
     * for nothing, when the order's id is not a number.
     */
    int getRouteOrderId() {
        try {
            return Integer.parseInt(orderId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void setFlatRate(boolean flatRate) {
        this.flatRate = flatRate;
    }

    /**
     * Clears per-order fields so the instance can serve the next order, and disposes the
     * zone-meter screen. The tables, ticker, action and message tables, extra-item catalogue,
     * selectedItems and restored keep their values.
     */
    public void reset() {
        orderId = "";
        alertShown = false;
        state = 0;
        zoneMode = 0;
        screenReady = false;
        messageText = "";
        orderStartTime = 0L;
        freeWaitMillis = 0L;
        waitTariff = null;
        tariff = null;
        basePrice = 0.0;
        minPrice = 0.0;
        fixedCost = 0.0;
        if (extras != null) {
            extras.removeAllElements();
        }
        order = null;
        discount = null;
        useOrderStart = false;
        flatRate = false;
        minInputPrice = 0.0;
        priceInputAllowed = false;
        completionAlert = false;
        hasPayment = false;
        paymentType = null;
        paymentFlag = Flags.flagOff;
        paymentAmount = 0.0;
        paymentSplit = false;
        paymentCount = 0;
        paymentSum = 0.0;
        hasStatus = false;
        orderStatus = 0;
        orderComment = "";
        waitingTimeSet = false;
        waitingTime = 0;
        hasExtraCharge = false;
        extraChargeKind = 0;
        extraChargeValue = 0.0;
        extraChargeLabel = "";
        waitingCost = 0.0;
        waitingMinutes = 0.0;
        waitStartTime = 0L;
        serverTimeLagged = false;
        isPaused = false;
        taxometerCost = 0.0;
        totalPrice = 0.0;
        totalMinutes = 0L;
        billedMinutes = 0L;
        discountAmount = 0.0;
        // Restores the same idle baseline as the constructor.
        idleMillis = 1;
        idleCost = 0.0;
        currentScreen = null;
        orderScreen = null;
        waitScreen = null;
        waitingDialog = null;
        tookScreen = null;
        if (taxiMenu != null) {
            taxiMenu.dispose();
            taxiMenu = null;
        }
        extraItemsScreen = null;
        waitingScreen = null;
        hasLeftScreen = null;
        fareScreen = null;
        waitingSince = 0L;
        setCoordinates(false, 0.0, 0.0);
        setDestination(false, 0.0, 0.0);
        waitingLimit = 0;
        addressFrom = "";
        addressTo = "";
        comment = "";
    }

    public final void setPriceInputAllowed(boolean priceInputAllowed) {
        this.priceInputAllowed = priceInputAllowed;
    }

    /**
     * Cancels any running ticker before posting a new one, so one ticker at a time belongs to this
     * instance.
     */
    public void startTicker() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        if (ticker == null) {
            ticker = new TaxometerTicker(this);
            EventBus.getInstance().post(ticker, true);
        }
    }

    public final void setCompletionAlert(boolean completionAlert) {
        this.completionAlert = completionAlert;
    }

    public final Screen getCurrentScreen() {
        return currentScreen;
    }

    double getTotal() {
        // Full price including the bonus; each call recomputes and may update discountAmount and
        // paymentSum.
        return calculatePrice(false);
    }

    double getMinPrice() {
        return NumberUtils.round(minPrice, priceStep, calcType);
    }

    /**
     * Read from resources once and cached; reset leaves the cached value in place.
     */
    final String getCurrency() {
        if (TextFormat.isEmptyString(currency)) {
            currency = StringResources.get(context, (short) 80);
        }
        return currency;
    }

    /**
     * Bills paid waiting when the ride starts and returns a dialog showing the charge, or null
     * when nothing is billed. Nothing is billed when serverTimeLagged is set or no waiting
     * reference was recorded. Without server-sent minutes, a wait more than 3 minutes past the
     * reference is billed beyond the free allowance; with server minutes, those minutes are
     * priced.
     */
    Screen checkWaiting() {
        if (!serverTimeLagged) {
            if (waitStartTime == 0L) {
                return null;
            }
            long timeDiff = (!serverTimeLagged && useOrderStart ? orderStartTime : waitStartTime)
                    - ServerConfig.getInstance().getCurrentTime();
            isPaused = false;
            if (timeDiff + 180000L < 0L && NumberUtils.isZero(waitingMinutes)) {
                // Still within the free allowance, or without a waiting tier, waiting is set to
                // zero.
                if (timeDiff + freeWaitMillis >= 0L || waitTariff == null) {
                    waitingMinutes = 0.0;
                    waitingCost = 0.0;
                } else {
                    // Example: waited 720000 ms with 300000 free gives billedMinutes 5 and
                    // waitingMinutes 7.0 before rounding by the tier. The cost is priced on their
                    // sum, and totalMinutes becomes 12.
                    long waited = Math.abs(timeDiff);
                    billedMinutes = freeWaitMillis / 60000L;
                    waitingMinutes = (waited - freeWaitMillis) / 60000.0;
                    if (waitTariff != null) {
                        billedMinutes = Double.valueOf(NumberUtils.round(freeWaitMillis / 60000L, waitTariff.getRate(),
                                waitTariff.getCalcType())).longValue();
                        waitingMinutes = NumberUtils.round(waitingMinutes, waitTariff.getRate(), waitTariff.getCalcType());
                        waitingCost = waitTariff.calculatePrice(waitingMinutes + billedMinutes);
                    } else {
                        waitingCost = 0.0;
                    }
                    isPaused = true;
                    totalMinutes = billedMinutes + Double.valueOf(waitingMinutes).longValue();
                    // The journal total leaves out waitingCost here, while the server-minutes
                    // branch stores the full total.
                    OrderJournal.getInstance().setTotal(getTotal() - waitingCost);
                    OrderJournal.getInstance().setPayment(paymentSum);
                    OrderJournal.getInstance().setWaitingMinutes((int) (double) billedMinutes);
                    OrderJournal.getInstance().save();
                }
            } else if (!NumberUtils.isZero(waitingMinutes)) {
                if (waitTariff != null) {
                    waitingCost = waitTariff.calculatePrice(waitingMinutes);
                    waitingMinutes = NumberUtils.round(waitingMinutes, waitTariff.getRate(), waitTariff.getCalcType());
                } else {
                    waitingCost = 0.0;
                }
                isPaused = true;
                totalMinutes = Double.valueOf(waitingMinutes).intValue();
                OrderJournal.getInstance().setTotal(getTotal());
                OrderJournal.getInstance().setWaitingMinutes((int) (double) (totalMinutes - (int) waitingMinutes));
                OrderJournal.getInstance().save();
            }
            // The dialog appears only for a positive cost; closing it leads to the order screen
            // through onPanelAction.
            if (waitingCost > 0.0) {
                waitingDialog = DetailedPanel.create(StringResources.get(context, (short) 83),
                        StringResources.get(context, (short) 84) + " - " + Double.valueOf(waitingCost).intValue() + " "
                        + StringResources.get(context, (short) 60) + "\n\n"
                        + StringResources.get(context, (short) 85) + " - " + totalMinutes + " " + getCurrency() + "\n"
                        + StringResources.get(context, (short) 86) + " - " + billedMinutes + " " + getCurrency() + "\n"
                        + StringResources.get(context, (short) 83) + " - " + Double.valueOf(waitingMinutes).intValue() + " "
                        + getCurrency());
                waitingDialog.setListener(this);
                taxometerHost.showScreen(waitingDialog);
                return waitingDialog;
            }
        }
        return null;
    }

    /**
     * Idle minutes rounded by the idle tariff's rate and mode, or raw when there is no tariff;
     * 90000 ms gives 1.5 raw.
     */
    double getIdleMinutesRounded() {
        if (tariff != null) {
            return NumberUtils.round(idleMillis / 60000.0, tariff.rate, tariff.calcType);
        }
        return idleMillis / 60000.0;
    }

    /**
     * Shows the with-client screen: the zone meter in zone mode, otherwise a plain time-and-trip
     * panel. getOrderMode may drop the order first, which sends the ride down the plain path.
     */
    Screen showOrderScreen() {
        String address = "";
        boolean isNonZone;
        if (getOrderMode() == 0) {
            zoneMode = 1;
            order = null;
            address = StringResources.get(context, (short) 93);
            isNonZone = true;
        } else {
            isNonZone = false;
        }
        // Zone path: the meter is started only if it is not already running, and the mode is
        // pinned to 2.
        if (zoneMode != 1 && order != null) {
            if (taxiMenu == null) {
                startOrderZone(taxometerHost.controllerFor(order));
            }
            zoneMode = 2;
        } else {
            // Plain path: its start time is recorded for pendingMinutes, and any zone screen left
            // in orderScreen is disposed first.
            pendingStartTime = ServerConfig.getInstance().getCurrentTime();
            Hashtable menuItems = new Hashtable();
            menuItems.put(8, StringResources.get(context, (short) 94));
            menuItems.put(248, StringResources.get(context, (short) 95));
            if (orderScreen != null && orderScreen instanceof ModeSwitchItem) {
                orderScreen.dispose();
            }
            orderScreen = new DetailedPanel(false, -1, StringResources.get(context, (short) 89), new TimeTripRows(this),
                    null, null, 0, null, null, "", 0, (short) 87, ServerConfig.getInstance().tripTableHash, (short) 0, 0,
                    false, false, (byte) 0);
            if (!hasCoordinates || !hasNavigator()) {
                orderScreen.hideButton(153);
            }
            zoneMode = 1;
            if (isNonZone) {
                view.showMessageDialog(TextFormat.fillPlaceholders(StringResources.get(context, (short) 90), address));
            }
        }
        state = 4;
        if (orderScreen instanceof DetailedPanel) {
            ((DetailedPanel) orderScreen).setClosed(true);
        }
        currentScreen = orderScreen;
        return orderScreen;
    }

    /**
     * Decides the mode once per order. 1 means no order. 2 means zones are forced or GPS has a
     * valid signal. Otherwise it is 1 and the order is dropped. The value sticks until reset or
     * onOrderUpdated sets it back to 0.
     */
    byte getOrderMode() {
        if (zoneMode == 0) {
            if (order == null) {
                zoneMode = 1;
            } else if (forceZones || GpsTracker.getInstance().hasValidSignal()) {
                zoneMode = 2;
            } else {
                zoneMode = 1;
                order = null;
            }
        }
        return zoneMode;
    }

    /**
     * True only for a waiting tier with a non-zero step or base cost; otherwise waiting is free.
     */
    boolean hasTimeLimit() {
        return waitTariff != null && (!NumberUtils.isZero(waitTariff.stepCost) || !NumberUtils.isZero(waitTariff.baseCost));
    }

    /**
     * Shows the arrived panel and clears waitStartTime, so nothing is billed until onTimer builds
     * the waiting screen through showScreenAt.
     */
    Screen arrivedScreen() {
        waitStartTime = 0L;
        arrivedScreen = new DetailedPanel(false, -1, StringResources.get(context, (short) 74), new ArrivedScreenRows(this),
                null, null, 0, null, null, "", 0, (short) 90, ServerConfig.getInstance().arrivedTableHash, (short) 0, 0,
                false, false, (byte) 0);
        if (!hasCoordinates || !hasNavigator()) {
            arrivedScreen.hideButton(153);
        }
        ((DetailedPanel) arrivedScreen).setExpanded(true);
        state = 3;
        ((DetailedPanel) arrivedScreen).setClosed(true);
        currentScreen = arrivedScreen;
        return arrivedScreen;
    }

    /**
     * Driving-to-pickup panel. It counts down to the order time while that is still ahead and
     * otherwise counts up the delay. Example: 600000 ms ahead shows that countdown and a second
     * timer from 1; 120000 ms late shows one timer starting at 120000.
     */
    Screen hasLeftScreen() {
        Vector items = new Vector();
        String body = new StringBuilder().append(StringResources.get(context, (short) 109)).append(' ')
                .append(TextFormat.formatDateTime(true, orderStartTime))
                .append(TextFormat.isEmptyString(addressFrom) ? "" : "\n" + addressFrom).toString();
        long waitDelta = orderStartTime - ServerConfig.getInstance().getCurrentTime();
        Indicator indicator;
        if (waitDelta >= 0L) {
            Indicator untilArrival = new Indicator((byte) 1, StringResources.get(context, (short) 103), waitDelta, body,
                    (byte) 0, (byte) 1, (byte) 0);
            untilArrival.addItem((byte) 4, Integer.valueOf(1));
            untilArrival.addItem((byte) 2, null);
            items.addElement(untilArrival);
            indicator = new Indicator((byte) 1, StringResources.get(context, (short) 107), 1L, body, (byte) 3,
                    (byte) 0, (byte) 1);
        } else {
            indicator = new Indicator((byte) 1, StringResources.get(context, (short) 107), Math.abs(waitDelta), body,
                    (byte) 0, (byte) 0, (byte) 1);
        }
        items.addElement(indicator);
        hasLeftScreen = new DetailedPanel(false, -1, StringResources.get(context, (short) 108), null, items, null, 0,
                null, null, "", 0, (short) 89, ServerConfig.getInstance().hasLeftTableHash, (short) 0, 0, false, false,
                (byte) 0);
        // Without pickup coordinates or a navigation app, the pickup navigation button (152) is
        // hidden.
        if (!hasCoordinates || !hasNavigator()) {
            hasLeftScreen.hideButton(152);
        }
        ((DetailedPanel) hasLeftScreen).setEnabled(true);
        ((DetailedPanel) hasLeftScreen).selectedPosition = getRouteOrderId();
        // A pickup at 0,0 counts as unknown, so no geofence is added.
        if (!SpeedCalculator.isZeroPoint(latitude, longitude)) {
            ((DetailedPanel) hasLeftScreen).addGeofence(new LatLon(latitude, longitude));
            hasLeftScreen.radius = waitingLimit;
        }
        hasLeftScreen.persistent = true;
        state = 2;
        ((DetailedPanel) hasLeftScreen).setClosed(true);
        currentScreen = hasLeftScreen;
        return hasLeftScreen;
    }

    /**
     * Same countdown-or-delay layout as the has-left panel, titled for the accepted order.
     */
    Screen tookScreen() {
        Vector items = new Vector();
        String bottomNote = StringResources.get(context, (short) 109) + " " + TextFormat.formatDateTime(true, orderStartTime);
        long timeDelta = orderStartTime - ServerConfig.getInstance().getCurrentTime();
        Indicator indicator;
        if (timeDelta >= 0L) {
            Indicator untilArrival = new Indicator((byte) 1, StringResources.get(context, (short) 103), timeDelta,
                    bottomNote, (byte) 0, (byte) 1, (byte) 0);
            untilArrival.addItem((byte) 4, Integer.valueOf(1));
            untilArrival.addItem((byte) 2, null);
            items.addElement(untilArrival);
            indicator = new Indicator((byte) 1, StringResources.get(context, (short) 107), 1L, bottomNote, (byte) 3,
                    (byte) 0, (byte) 1);
        } else {
            indicator = new Indicator((byte) 1, StringResources.get(context, (short) 107), Math.abs(timeDelta),
                    bottomNote, (byte) 0, (byte) 0, (byte) 1);
        }
        items.addElement(indicator);
        Vector mainCodes = new Vector();
        Vector otherCodes = new Vector();
        // Button 1 with default code 13 and no extras; the resulting lists are used only by the
        // second panel form.
        addItemCodes(1, 13, new int[]{}, mainCodes, otherCodes);
        // ServerConfig.compareVersion returning 1 selects the table-driven panel; any other result
        // selects the panel with explicit button lists.
        tookScreen = ServerConfig.compareVersion(ServerConfig.appVersion) == 1
                ? new DetailedPanel(false, -1, StringResources.get(context, (short) 110), null, items, null, 0, null,
                null, "", 0, (short) 100, ServerConfig.getInstance().tookTableHash, (short) 0, 0, false, false, (byte) 0)
                : new DetailedPanel(StringResources.get(context, (short) 110), null, items, null, mainCodes, otherCodes);
        ((DetailedPanel) tookScreen).setEnabled(true);
        ((DetailedPanel) tookScreen).selectedPosition = getRouteOrderId();
        if (!SpeedCalculator.isZeroPoint(latitude, longitude)) {
            ((DetailedPanel) tookScreen).addGeofence(new LatLon(latitude, longitude));
            tookScreen.radius = waitingLimit;
        }
        tookScreen.persistent = true;
        state = 1;
        ((DetailedPanel) tookScreen).setClosed(true);
        currentScreen = tookScreen;
        return tookScreen;
    }

    /**
     * Builds the final fare panel and sets state 6. Add, remove and price-entry buttons are hidden
     * when there is nothing to add or remove or price entry is off. The panel shows the price
     * before discount, the amount due net of prepayment, the bonus, zone figures in zone mode and
     * payment terms. Each getTotal call recomputes the price and may update discountAmount and
     * paymentSum.
     */
    Screen buildFareScreen() {
        if (isCompletionAlert()) {
            taxometerHost.playSound(14);
        }
        Double noPayment = null;
        FareItem fare = new FareItem(StringResources.get(context, (short) 111), null);
        fareScreen = fare;
        if (extraItems == null || extraItems.size() <= 0) {
            fare.hideButton(28);
        }
        if (selectedItems == null || selectedItems.size() <= 0) {
            fare.hideButton(38);
        }
        if (!priceInputAllowed) {
            fare.hideButton(39);
        }
        state = 6;
        // discountAmount here comes from the previous price calculation, so the discount line
        // depends on an earlier call.
        if (discount != null && !NumberUtils.isZero(discountAmount)) {
            fare.setFare(Double.valueOf(getTotal() - discountAmount), Double.valueOf(discountAmount));
        }
        fare.setDiscount(Double.valueOf(getTotal() - paymentSum));
        fare.setDuration(priceStep);
        if (extras != null) {
            Iterator iterator = extras.iterator();
            while (iterator.hasNext()) {
                Charge charge = (Charge) iterator.next();
                if (!TextFormat.isEmptyString(charge.name) && charge.name.equalsIgnoreCase("Скидка по бонусам")) {
                    // The bonus is shown with the price recomputed without it.
                    fare.setLocation(charge.getAmount(), calculatePrice(true));
                    break;
                }
            }
        }
        if (zoneMode == 2) {
            OrderInfo zoneInfo = taxometerHost.controllerFor(order).getResult();
            fare.setZone(Double.valueOf(zoneInfo.distance), Double.valueOf(zoneInfo.time),
                    Double.valueOf(zoneInfo.idleTime));
        }
        if (hasPayment) {
            // The prepaid sum is passed only for a split payment with a fixed price; otherwise
            // null.
            fare.setLabel(paymentType, paymentSplit && OrderJournal.getInstance().isPriceFixed()
                    ? Double.valueOf(paymentSum) : noPayment, paymentFlag, paymentCount);
        }
        currentScreen = fareScreen;
        return fareScreen;
    }

    /**
     * Shows how the price was formed. With a fixed price, only the notice and payment status
     * appear. Otherwise zone or plain trip details come first; the charge lines follow unless the
     * total just equals the minimum. The extra charge, the discount and the final price or payment
     * split come last. An exception while filling is logged, and the panel is still shown.
     */
    void showTripInfo() {
        TripInfoItem info = new TripInfoItem(StringResources.get(context, (short) 119), CharFilter.filterAvailable(new int[]{}),
                null, null);
        try {
            // The notice is added only when the price is fixed and the payment is not split.
            if (OrderJournal.getInstance().isPriceFixed() && (!hasPayment || !paymentSplit)) {
                info.addNotice(context, OrderJournal.getInstance().isPriceFixed());
            }
            if (OrderJournal.getInstance().isPriceFixed()) {
                info.addStatus(context, hasPayment, paymentType, paymentSplit, Double.valueOf(getTotal()),
                        Double.valueOf(paymentSum), Double.valueOf(getTotal() - paymentSum));
            } else {
                if (order != null) {
                    OrderInfo zoneInfo = ServiceAccessor.getInstance().getOrderInfo();
                    info.addOrderDetails(context, order, taxometerHost.controllerFor(order).getSnapshot(),
                            Double.valueOf(minPrice), Double.valueOf(waitingCost), Double.valueOf(waitingMinutes),
                            waitTariff, Double.valueOf(zoneInfo.price), Double.valueOf(fixedCost));
                } else {
                    // idleMillis / 60000 is integer division, so 150000 ms is listed as 2 minutes.
                    info.addTripDetails(context, Double.valueOf(minPrice), Double.valueOf(getTotal()),
                            Double.valueOf(getMinPrice()), Double.valueOf(waitingCost), Double.valueOf(waitingMinutes),
                            waitTariff, Double.valueOf(idleCost), Double.valueOf(idleMillis / 60000), tariff,
                            Double.valueOf(fixedCost));
                }
                // Charge lines appear when the total differs from the rounded minimum, or when
                // there is no minimum.
                if (!NumberUtils.isEqual(getTotal(), getMinPrice()) || NumberUtils.isZero(minPrice)) {
                    Vector amountCharges = new Vector();
                    Vector percentCharges = new Vector();
                    OrderInfo zoneInfo = ServiceAccessor.getInstance().getOrderInfo();
                    // The order's own extras are listed only when the zone price is not sitting at
                    // the minimum.
                    if ((order == null || zoneInfo == null || !NumberUtils.isEqual(zoneInfo.price, minPrice)
                            || NumberUtils.isZero(minPrice)) && extras != null) {
                        Enumeration e = extras.elements();
                        while (e.hasMoreElements()) {
                            Charge charge = (Charge) e.nextElement();
                            if (charge instanceof Surcharge) {
                                if (charge.getType() == 4) {
                                    percentCharges.addElement(charge);
                                } else {
                                    amountCharges.addElement(charge);
                                }
                                continue;
                            }
                            info.addMarkedLine(context, charge.getTitle(), Double.valueOf(charge.getAmount()));
                        }
                    }
                    if (selectedItems != null) {
                        Enumeration e = selectedItems.elements();
                        while (e.hasMoreElements()) {
                            Charge charge = (Charge) e.nextElement();
                            if (charge instanceof Surcharge) {
                                if (charge.getType() == 4) {
                                    percentCharges.addElement(charge);
                                } else {
                                    amountCharges.addElement(charge);
                                }
                                continue;
                            }
                            info.addMarkedFee(context, charge.getTitle(), Double.valueOf(charge.getAmount()));
                        }
                    }
                    Enumeration e = percentCharges.elements();
                    while (e.hasMoreElements()) {
                        Surcharge surcharge = (Surcharge) e.nextElement();
                        info.addMarkedTotal(context, surcharge.getTitle(), Double.valueOf(surcharge.getAmount()));
                    }
                    e = amountCharges.elements();
                    while (e.hasMoreElements()) {
                        Surcharge surcharge = (Surcharge) e.nextElement();
                        info.addNamedAmount(context, surcharge.getTitle(), Double.valueOf(surcharge.getAmount()));
                    }
                }
                if (hasExtraCharge) {
                    StringBuffer buffer = new StringBuffer().append("\n")
                            .append(StringResources.get(context, (short) 113)).append(": ")
                            .append(Double.valueOf(extraChargeValue).intValue())
                            .append(extraChargeKind == 0 ? StringResources.get(context, (short) 60) : "%").append(" ")
                            .append("(").append(extraChargeLabel).append(")").append(" ").append("\n\n");
                    info.addText(context, buffer.toString());
                }
                if (discount != null) {
                    info.addText(context, " ");
                    info.addAmount(context, discount.getTitle(), Double.valueOf(discount.getAmount()));
                }
                if (hasPayment) {
                    info.addDetail(context, paymentType, paymentSplit && OrderJournal.getInstance().isPriceFixed(),
                            Double.valueOf(getTotal()), Double.valueOf(paymentSum), Double.valueOf(getTotal() - paymentSum));
                } else {
                    info.addPriceLine(context, Double.valueOf(getTotal()), priceStep);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(StringResources.get(context, (short) 81), e);
        }
        taxometerHost.showScreen(info);
    }

    /**
     * Replaces the fare screen with the payment panel. Button 15 is offered only with a non-empty
     * orderComment and an orderStatus other than 2; 0 is passed otherwise.
     */
    void showPaymentScreen() {
        paymentTitle = StringResources.get(context, (short) 335);
        DetailedPanel panel = new DetailedPanel(StringResources.get(context, (short) 343), new PaymentScreenRows(this), null,
                null, CharFilter.filterAvailable(new int[]{}),
                CharFilter.filterAvailable(new int[]{!TextFormat.isEmptyString(orderComment) && orderStatus != 2 ? 15 : 0}));
        paymentScreen = panel;
        fareScreen = panel;
        currentScreen = panel;
        if (currentScreen instanceof DetailedPanel) {
            ((DetailedPanel) currentScreen).setClosed(true);
        }
        ServiceAccessor.getInstance().refreshMainWindowState();
    }

    void requestPayment() {
        // Must follow showPaymentScreen: onAction treats 20 as a payment request only while
        // paymentScreen is set.
        onAction(20);
    }

    /**
     * Stores the total net of prepayment, the prepayment and the chosen items, so a restart keeps
     * what the driver added.
     */
    void saveSelectedItems() {
        OrderJournal.getInstance().setTotal(getTotal() - paymentSum);
        OrderJournal.getInstance().setPayment(paymentSum);
        OrderJournal.getInstance().setSelectedItems(selectedItems);
        OrderJournal.getInstance().save();
    }
}
