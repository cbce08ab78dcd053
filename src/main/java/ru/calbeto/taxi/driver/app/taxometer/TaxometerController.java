/*
 * Computes a running taxi fare from time, distance and idle segments that are kept separately for
 * each tariff zone. GpsTracker fixes pass through onPositionChanged into onLocationChanged, which
 * grows the current distance segment or the time-mode track run and switches zone when the point
 * lies in another zone's shape. onTimer calls recalculate, which prices the current zone live,
 * adds the stored cost of every other zone, and lets updateSegments switch between distance and
 * time by speed and delays. A zone's totals move into its FareRule fields when it is left or at
 * finish. Nothing is recalculated or tracked until start sets running. saveSegment and
 * restoreSegment pair around an idle pause through pendingRestore.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.Context;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.location.EventListener;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.location.SpeedCalculator;
import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.messages.EventBus;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.order.Order;
import ru.calbeto.taxi.driver.app.order.TariffZone;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.media.ZoneParser;
import ru.calbeto.taxi.driver.ui.segment.DistanceSegment;
import ru.calbeto.taxi.driver.ui.segment.FixedSegment;
import ru.calbeto.taxi.driver.ui.segment.IdleSegment;
import ru.calbeto.taxi.driver.ui.segment.ManualSegment;
import ru.calbeto.taxi.driver.ui.segment.Segment;
import ru.calbeto.taxi.driver.ui.segment.TimeSegment;
import ru.calbeto.utils.geo.LatLon;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * Контроллер таксометра: ведёт сегменты поездки по зонам тарифа
 * и пересчитывает стоимость по таймеру и по координатам.
 */

public class TaxometerController implements DataChangeListener, EventListener {
	/**
	 * Timer period in milliseconds, returned by getIntervalMs: 5 seconds.
	 */
	final int defaultInterval = 5 * 1000;
	public String orderNumber;
	/**
	 * Keys are lower-cased zone codes and values are FareRule objects; the default zone sits under
	 * the empty key. applyTariff replaces the whole map.
	 */
	Dictionary zones = new Hashtable();
	/**
	 * Type to resume in restoreSegment; saveSegment records the type it closes here.
	 */
	public byte savedSegmentType;
	/**
	 * Closed segments of the current zone only; it is cleared on a zone change because their
	 * amounts have already been moved into the FareRule fields.
	 */
	public Vector finishedSegments = null;
	public Segment currentSegment = null;
	/**
	 * Time at which speed first fell below waitSpeed in distance mode, or 0 when no slow run is in
	 * progress.
	 */
	public long slowStartTime = 0;
	/**
	 * Time at which speed first rose above driveSpeed in time mode, or 0 when no fast run is in
	 * progress.
	 */
	public long fastStartTime = 0;
	Order tariff;
	/**
	 * Last position that passed the 2-second gate in onLocationChanged; it also seeds distance
	 * segments after a zone or mode change.
	 */
	public Double lastLatitude, lastLongitude;
	FareRule currentZone;
	/**
	 * Track run collected by trackPoint in time mode; updateSegments may turn it into a distance
	 * segment.
	 */
	Vector zoneEvents;
	/**
	 * Set by saveSegment and cleared by restoreSegment, so saves are not stacked.
	 */
	public boolean pendingRestore;
	public long pauseStartTime;
	boolean running;
	/**
	 * Total fare from the last recalculate, rounded to the money step, before charges, waiting
	 * cost and the minimum price.
	 */
	public double fee = 0;
	double minPrice = 0;
	double chargesSum = 0;
	double waitingCost = 0;
	/**
	 * Time of the last fix accepted by the 2-second gate; 0 means none yet, or that the no-fix
	 * fallback has run.
	 */
	public long lastFixTime = 0;
	/**
	 * The last* fields start at -1, so the first recalculate always reports a change.
	 */
	double lastFee = -1;
	byte lastStatus = -1;
	double lastTimeFee = -1;
	double lastDistanceFee = -1;
	double lastExtraFee = -1;
	TaxometerListener listener;
	boolean trackingZones = false;
	/**
	 * Built lazily by getZoneCode and reset to null by applyTariff, so a new tariff gets new
	 * shapes.
	 */
	Vector sortedZones;
	public double speed;
	public boolean coordsInvalid;
	ZoneComparator zoneComparator = new ZoneComparator(this);
	/**
	 * applyTariff must run before currentZone is read. isTaxometer values other than 0 and 1
	 * always start in time mode. Otherwise the start is distance when idleMinutes is positive,
	 * time when isTaxometer is 0 and GPS has no valid signal, and distance in all other cases.
	 */
	public TaxometerController(TaxometerListener listener, Order tariff) {
		this.listener = listener;

		finishedSegments = new Vector();
		speed = 0;
		coordsInvalid = false;
		applyTariff(tariff);
		TaxometerResult zoneParams = currentZone.params;
		if (tariff.isTaxometer != 0 && tariff.isTaxometer != 1)
			currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
		else {
			if (tariff.idleMinutes > 0)
				currentSegment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
			else if (tariff.isTaxometer != 1 && !GpsTracker.getInstance().hasValidSignal())
				currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
			else
				currentSegment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
		}

		currentSegment.coordsInvalid = coordsInvalid;
		currentSegment.speedText = getSpeedText();
		// Equal start and end times make the new segment begin empty.
		currentSegment.startTime = currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
		// Tracking is enabled whichever segment type was chosen.
		enableZoneTracking();
	}

	// Расстояние, пройденное суммарно по всем зонам
	private double totalDistance() {
		// Each stored zone distance is divided by 1000 and rounded with that zone's own interval
		// and start value. The current zone is added through getCurrentDistance, and the sum is
		// rounded once more to the tariff distance step.
		Enumeration enu = zones.elements();
		double totalDistance = 0;
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			if (zone != currentZone) {
				TaxometerResult zoneParams = zone.params;
				totalDistance += applyTariffRounding(zone.distance / 1000D, zoneParams.distanceInterval,
						zoneParams.distanceFrom);
			}
		}
		totalDistance += getCurrentDistance();
		totalDistance = NumberUtils.round(totalDistance, tariff.distanceStep, tariff.distanceMode);
		return totalDistance;
	}

	// Общее время почасовки (в часах)
	private double totalTime() {
		// Stored milliseconds are divided by 60000, rounded with the zone's minute interval and
		// start, and multiplied by 60. The current zone comes from getCurrentMinutes on the same
		// scale, and the sum is divided by 60 before step rounding.
		Enumeration enu = zones.elements();
		double totalTime = 0;
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			if (zone != currentZone) {
				TaxometerResult zoneParams = zone.params;
				totalTime += applyTariffRounding(zone.minutes / 60000D, zoneParams.minuteInterval,
						zoneParams.minutesFrom) * 60D;
			}
		}
		totalTime += getCurrentMinutes();
		totalTime = NumberUtils.round(totalTime / 60D, tariff.timeStep, tariff.timeMode);
		return totalTime;
	}

	// Общее время простоя (в часах)
	private double totalIdleTime() {
		// Works like totalTime, except that idle rounding has no start value and always begins
		// from 0.
		Enumeration enu = zones.elements();
		double totalTime = 0;
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			if (zone != currentZone) {
				TaxometerResult zoneParams = zone.params;
				totalTime += applyTariffRounding(zone.idle / 60000D, zoneParams.idleInterval, 0) * 60D;
			}
		}
		totalTime += getCurrentIdleMinutes();
		totalTime = NumberUtils.round(totalTime / 60D, tariff.timeStep, tariff.timeMode);
		return totalTime;
	}

	/**
	 * Сохраняет накопленные значения текущей зоны и переключает таксометр
	 * на зону с заданным кодом, начиная в ней сегмент того же типа.
	 */
	private void switchZone(String zoneCode) {
		// The end time is fixed before the amounts are read, because getAmount counts the current
		// segment's value.
		currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
		Segment saved = currentSegment;

		// getAmount already includes the zone's earlier stored total, so a zone left and
		// re-entered keeps accumulating.
		currentZone.distance = getAmount((byte) 2);
		currentZone.minutes = getAmount((byte) 1);
		currentZone.idle = getAmount((byte) 3);

		zones.put(currentZone.code.toLowerCase(), currentZone);
		// The code must be a key of zones; getZoneCode returns only codes of zones built from this
		// map, or the empty default code.
		currentZone = (FareRule) zones.get(zoneCode.toLowerCase());
		// History is dropped because its amounts now live in the old zone's FareRule.
		finishedSegments.clear();

		TaxometerResult zoneParams = currentZone.params;
		// The new segment keeps the previous type but uses the new zone's prices.
		switch (currentSegment.getType()) {
		case 1:
			currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
			currentSegment.startTime = currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
			break;
		case 2:
			// Carrying the last position over measures the first step in the new zone from the
			// point where the zone changed.
			currentSegment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
			((DistanceSegment) currentSegment).lastLatitude = lastLatitude;
			((DistanceSegment) currentSegment).lastLongitude = lastLongitude;
			break;
		case 3:
			currentSegment = new IdleSegment(zoneParams.getIdlePrice(), zoneParams.idleInterval);
			currentSegment.startTime = currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
			break;
		}
		currentSegment.coordsInvalid = coordsInvalid;
		currentSegment.speedText = getSpeedText();
	}

	public void clearSegments() {
		finishedSegments.clear();
	}

	public byte getSegmentType() {
		return currentSegment.getType();
	}

	public OrderFareInfo getSnapshot() {
		// The list holds the live FareRule objects from the map next to a fresh getResult.
		Vector zoneList = new Vector();
		Enumeration enu = zones.elements();
		while (enu.hasMoreElements())
			zoneList.add(enu.nextElement());
		return new OrderFareInfo(zoneList, getResult());
	}

	/**
	 * Zeroes the stored totals of every zone and clears history. The default zone is replaced by a
	 * fresh FareRule and becomes current even if another zone was current. currentSegment is left
	 * untouched.
	 */
	public void reset() {
		Enumeration enu = zones.elements();
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			zone.distance = 0;
			zone.idle = 0;
			zone.minutes = 0;
		}
		finishedSegments.clear();
		currentZone = new FareRule("", 0, 0, 0, tariff.getZoneValues(""));
		zones.put("", currentZone);
	}

	/**
	 * Возвращает true если хотя бы в одной зоне есть отличия
	 * от зоны "по умолчанию"
	 */
	public boolean hasNonDefaultZone() {
		// isDefaultZone tests whether the tariff has a name for the code, so any unnamed zone also
		// counts as default here.
		Enumeration enu = zones.elements();
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			if (!isDefaultZone(zone) && zone.hasActivity())
				return true;
		}
		return false;
	}

	public double getFee() {
		return fee;
	}

	public final double getAmount(byte amountType) {
		// Adds the values of history and current segments of the given type, then the current
		// zone's stored total. Types 2, 1 and 3 add stored distance, minutes and idle; any other
		// type adds nothing stored. Example: distance segments 300 and 200 in history, current 50
		// and stored 1000 give 1550.
		double amount = 0;
		if (finishedSegments != null)
			for (int i = 0; i < finishedSegments.size(); i++)
				if (((Segment) finishedSegments.elementAt(i)).getType() == amountType)
					amount += Long.valueOf(((Segment) finishedSegments.elementAt(i)).getValue()).doubleValue();
		if (currentSegment != null && currentSegment.getType() == amountType)
			amount += Long.valueOf(currentSegment.getValue()).doubleValue();
		double distanceAmount = 0;
		double minutesAmount = 0;
		double idleAmount = 0;
		switch (amountType) {
		case 2:
			distanceAmount = currentZone.distance;
			break;
		case 1:
			minutesAmount = currentZone.minutes;
			break;
		case 3:
			idleAmount = currentZone.idle;
			break;
		}

		amount += distanceAmount + minutesAmount + idleAmount;
		return amount;
	}

	public String getDescription(Context context) {
		StringBuilder description = new StringBuilder();
		String currency = context.getString(R.string.currency_char);
		// Only zones with activity are listed; an unnamed zone takes the default zone name from
		// resources.
		Enumeration enu = zones.elements();
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			String zoneDescription = TextFormat.formatDecimal(zone.calculateCost(tariff),
					NumberUtils.decimalDigits(tariff.moneyStep));
			String zoneSummary = zone.describe(context, tariff.timeStep, tariff.timeMode, tariff.distanceStep,
					tariff.distanceMode);
			if (zone.hasActivity())
				description.append(String.format("%s: %s%s (%s)\n",
						(isDefaultZone(zone)) ? context.getString(R.string.default_tariff_zone_name)
								: tariff.getZoneName(zone.code),
						zoneDescription, currency, zoneSummary));
		}
		String result = description.toString();
		result = TextFormat.join(TextFormat.split(result, "\n", true), "\n", true);
		result = TextFormat.join(TextFormat.split(result, "; ", true), "; ", true);
		return result;
	}

	String getZoneCode(LatLon point) {
		// The list is built once: only zones whose tariff info has shape points are kept, sorted
		// by zoneComparator. The first shape containing the point wins, so the sort order settles
		// overlaps. The empty string means the default zone.
		if (sortedZones == null) {
			sortedZones = new Vector();
			Enumeration enu = zones.elements();
			while (enu.hasMoreElements()) {
				FareRule zone = (FareRule) enu.nextElement();
				ZoneEntry entry = new ZoneEntry(this);
				entry.info = tariff.getZoneInfo(zone.code);
				if (entry.info != null && entry.info.points != null) {
					entry.shape = ZoneParser.parse(entry.info.points);
					sortedZones.add(entry);
				}
			}
			Collections.sort(sortedZones, zoneComparator);
		}
		int i = 0;
		while (i < sortedZones.size()) {
			ZoneEntry entry = (ZoneEntry) sortedZones.elementAt(i);
			if (ZoneParser.contains(entry.info.points, point))
				return entry.info.code;
			i++;
		}
		return "";
	}

	public TaxometerResult getZoneParams(String zone) {
		// The code must be a key of zones; the lookup is lower-cased like every put.
		FareRule ratePlan = (FareRule) zones.get(zone.toLowerCase());
		return ratePlan.params;
	}

	/**
	 * Нижняя граница для getPrice() и getTotal().
	 */
	public final void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	/**
	 * Добавляет в историю сегмент ожидания с требуемой продолжительностью.
	 * 
	 * @param durationMillis
	 *            продолжительность
	 */
	public final void prependSegment(int durationMillis) {
		// With no tariff, or a zero duration, nothing is added.
		if (tariff == null)
			return;
		if (durationMillis == 0)
			return;

		if (finishedSegments == null)
			finishedSegments = new Vector();
		TaxometerResult zoneParams = currentZone.params;
		// Uses the current zone's idle price. Inserting at index 0 makes it the earliest segment.
		// Example: 120000 gives a segment spanning the two minutes before now.
		IdleSegment seg = new IdleSegment(zoneParams.getIdlePrice(), zoneParams.idleInterval);
		seg.endTime = ServerConfig.getInstance().getCurrentTime();
		seg.startTime = seg.endTime - durationMillis;
		finishedSegments.insertElementAt(seg, 0);
	}

	void trackPoint(long at, double lat, double lng) {
		// With tracking off or a zero point, the run is dropped.
		if (!trackingZones || SpeedCalculator.isZeroPoint(lat, lng)) {
			if (zoneEvents != null)
				zoneEvents.clear();
			return;
		}

		if (zoneEvents == null)
			zoneEvents = new Vector();
		// The first point makes an empty event at a single position.
		if (zoneEvents.size() == 0) {
			zoneEvents.add(new TrackSegment(this, at, at, lat, lng, lat, lng));
			return;
		}
		TrackSegment lastZoneEvent = (TrackSegment) zoneEvents.lastElement();
		// Each new event spans from the first event's start time and start point to the new point.
		TrackSegment zoneEvent = new TrackSegment(this, lastZoneEvent.startTime, at, lastZoneEvent.startLon,
				lastZoneEvent.startLat, lat, lng);
		// A new event no longer than the last means the track did not move away from the run's
		// start, so the run restarts with this event. Example: lengths 100 and 250, then 200,
		// leave only the 200 event.
		if (lastZoneEvent.distance() >= zoneEvent.distance()) {
			zoneEvents.clear();
		}
		zoneEvents.add(zoneEvent);
	}

	/**
	 * Обрабатывает новые координаты: не чаще раза в 2 секунды наращивает
	 * расстояние текущего сегмента и при необходимости меняет зону.
	 */
	final void onLocationChanged(Double latitude, Double longitude) {
		if (GeoUtils.isUndefined(latitude, longitude)) {
			coordsInvalid = false;
			return;
		}
		coordsInvalid = true;
		GpsTracker.log("\u0412 \u0442\u0430\u043a\u0441\u043e\u043c\u0435\u0442\u0440 \u043f\u0440\u0438\u0448\u043b\u0438 \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f: "
				+ secondsBetween(ServerConfig.getInstance().getCurrentTime(), lastFixTime) + " ? " + 2.0);
		// secondsBetween truncates, so this needs at least 3000 ms: 2999 ms gives 2, which does
		// not pass. With lastFixTime at 0 the first fix always passes. The timestamp and
		// position are updated even while paused, before the isStarted check.
		if (secondsBetween(ServerConfig.getInstance().getCurrentTime(), lastFixTime) > 2.0) {
			lastFixTime = ServerConfig.getInstance().getCurrentTime();
			lastLatitude = latitude;
			lastLongitude = longitude;
			// The position is stored before the started check, so distance resumes from it after a
			// pause.
			if (!isStarted())
				return;
			GpsTracker.log("\u0412 \u0442\u0430\u043a\u0441\u043e\u043c\u0435\u0442\u0440\u0435 \u043e\u0442\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f");
			if (currentSegment.getType() == 2) {
				GpsTracker.log("\u0412 \u0442\u0430\u043a\u0441\u043e\u043c\u0435\u0442\u0440\u0435 \u043e\u0442\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u043c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043f\u043e \u0440\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u044e");
				DistanceSegment segment = (DistanceSegment) currentSegment;
				Double previousLatitude = segment.lastLatitude;
				Double previousLongitude = segment.lastLongitude;
				// The first fix of a segment only records the position.
				if (!GeoUtils.isUndefined(previousLatitude, previousLongitude)) {
					double step = GeoUtils.distance(latitude.doubleValue(), longitude.doubleValue(),
							previousLatitude.doubleValue(), previousLongitude.doubleValue());
					// Steps shorter than minStepKm are dropped, yet the position still moves on,
					// so jitter around one point never accumulates.
					if (step >= SpeedCalculator.minStepKm) {
						currentSegment.distance = currentSegment.distance + step;
					}
				}
				segment.setLastPosition(latitude, longitude);
			} else if (currentSegment.getType() == 1) {
				trackPoint(ServerConfig.getInstance().getCurrentTime(), latitude.doubleValue(),
						longitude.doubleValue());
			}
			// lastLatitude and lastLongitude equal the new fix here.
			String zoneCode = getZoneCode(new LatLon(lastLatitude.doubleValue(), lastLongitude.doubleValue()));
			if (!zoneCode.equalsIgnoreCase(currentZone.code)) {
				switchZone(zoneCode);
			}
			// The listener hears about every accepted fix while started, whether or not the zone
			// changed.
			listener.onZoneUpdated(currentZone.code, latitude.doubleValue(), longitude.doubleValue());
		}
	}

	public void addZone(String code, int distance, int minutes, int idle) {
		// Replaces any zone with the same lower-cased code and presets its stored distance,
		// minutes and idle.
		zones.put(code.toLowerCase(), new FareRule(code, distance, minutes, idle, tariff.getZoneValues(code)));
	}

	/**
	 * Начинает расчёт заказа с заданным номером по новому тарифу.
	 */
	public void setOrder(String orderNumber, Order newTariff) {
		this.orderNumber = orderNumber;
		// History is cleared and the zone map is rebuilt by applyTariff, so all stored totals are
		// lost.
		finishedSegments.removeAllElements();
		applyTariff(newTariff);
		TaxometerResult zoneParams = currentZone.params;
		Segment segment;
		if (tariff.isTaxometer != 0 && tariff.isTaxometer != 1) {
			segment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
		} else {
			// Gives updateSegments a point to count idleMinutes from before any automatic
			// switching.
			lastSwitchTime = ServerConfig.getInstance().getCurrentTime();
			if (tariff.idleMinutes > 0)
				segment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
			else if (tariff.isTaxometer != 1 && !GpsTracker.getInstance().hasValidSignal())
				segment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
			else
				segment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
		}
		currentSegment = segment;
		currentSegment.coordsInvalid = coordsInvalid;
		currentSegment.speedText = getSpeedText();
	}

	public void setState(String zoneCode, Segment segment) {
		// The zone code must be a key of zones; the segment is used as given.
		currentZone = (FareRule) zones.get(zoneCode.toLowerCase());
		currentSegment = segment;
	}

	/**
	 * Устанавливает заданный тип сегмента, восстанавливаемый в
	 * restoreSegment().
	 * 
	 * @param segmentType
	 *            тип сегмента
	 */
	public void setSegmentType(byte segmentType) {
		savedSegmentType = segmentType;
	}

	/**
	 * Дополнительное значение, прибавляемое в getTotal().
	 */
	public final void setWaitingCost(double waitingCost) {
		this.waitingCost = waitingCost;
	}

	/**
	 * Дополнительное значение, прибавляемое в getPrice() и
	 * getTotal().
	 */
	public final void setChargesSum(double chargesSum) {
		this.chargesSum = chargesSum;
	}

	/**
	 * Добавляет в список зон (и выбирает текущей) все зоны тарифа. Зона,
	 * задаваемая по умолчанию, всегда одна и имеет пустое имя.
	 */
	void applyTariff(Order tariff) {
		// All earlier zones and their totals are discarded.
		this.tariff = tariff;

		// Создаём зону по умолчанию
		currentZone = new FareRule("", 0, 0, 0, tariff.getZoneValues(""));
		zones = new Hashtable();
		zones.put("", currentZone);
		sortedZones = null;

		// Добавляем зоны, если они есть
		if (tariff.tariffZones != null) {
			Enumeration enu = tariff.tariffZones.elements();
			while (enu.hasMoreElements()) {
				TariffZone info = (TariffZone) enu.nextElement();
				// Zones with an empty code are skipped because the empty key already holds the
				// default zone.
				if (!TextFormat.isEmptyString(info.code))
					zones.put(info.code.toLowerCase(),
							new FareRule(info.code, 0, 0, 0, tariff.getZoneValues(info.code)));
			}
		}
	}

	@Override
	public void onPositionChanged(boolean ignore, double latitude, double longitude, double accuracy, long time,
			int satelliteCount) {

		// Ignored fixes change nothing, not even the speed.
		if (ignore)
			return;

		// Speed is refreshed even without an order, but location is handled only with an order
		// number.
		speed = SpeedCalculator.getAverageSpeed();
		if (isStarted())
			currentSegment.setSpeed(speed);
		if (TextFormat.isEmptyString(orderNumber))
			return;

		if (SpeedCalculator.isZeroPoint(latitude, longitude))
			return;
		Double lat = latitude;
		Double lng = longitude;
		// lastLatitude changes only past the 2-second gate, so a fix equal to the last accepted
		// one is skipped.
		boolean somethingChanged = (lastLatitude == null || lastLongitude == null
				|| !NumberUtils.isEqual(latitude, lastLatitude.doubleValue())
				|| !NumberUtils.isEqual(longitude, lastLongitude.doubleValue()));

		if (somethingChanged)
			onLocationChanged(lat, lng);

	}

	boolean isDefaultZone(FareRule zone) {
		return (TextFormat.isEmptyString(tariff.getZoneName(zone.code)));
	}

	/**
	 * Пересчёт таксометра по таймеру.
	 */
	@Override
	public void onTimer() {
		// Exceptions are logged rather than passed to the caller.
		try {
			if (AppConfig.isDebug())
				Logger.debug("TIC TaxometerTimerCalc");
			recalculate();
		} catch (Exception e) {
			ErrorLogger.log("Ошибка при пересчёте таксометра", e);
		}
	}

	public final void setTariff(Order aTariff) {
		// Unlike applyTariff, the zone map is kept; only prices and rounding come from the new
		// tariff.
		tariff = aTariff;
		recalculate();
	}

	public boolean isFinished() {
		return !running;
	}

	public int getIntervalMs() {
		return defaultInterval;
	}

	public void start() {

		if (AppConfig.isDebug())
			Logger.debug("TaxometerController: start()");
		// running is what isStarted reports, so recalculate and updateSegments work only from
		// here.
		running = true;
		GpsTracker.addListener(this);
		EventBus.getInstance().register(this, true);
	}

	public void stop() {
		if (AppConfig.isDebug())
			Logger.debug("TaxometerController: stop()");
		GpsTracker.removeListener(this);
		running = false;
	}

	public void recalculate() {
		if (!isStarted())
			return;
		// Moving the end time first makes the current segment's value cover the time up to now.
		currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();

		double sum = getTimeFee();
		sum += getIdleFee();
		sum += getDistanceFee();

		Enumeration enu = zones.elements();
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			if (zone == currentZone)
				continue;
			sum += zone.calculateCost(tariff);
		}
		// Only the current zone is priced live. Other zones contribute their stored cost. The
		// field fee holds this sum, rounded to the money step.
		fee = NumberUtils.round(sum, tariff.moneyStep, tariff.moneyMode);
		updateSegments();

		// Listeners hear only about values that changed since the previous call.
		boolean dataChanged = false;
		if (!NumberUtils.isEqual(lastFee, fee)) {
			lastFee = fee;
			dataChanged = true;
		}
		if (lastStatus != currentSegment.getType()) {
			lastStatus = currentSegment.getType();
			listener.onModeChanged(currentSegment.getType());
			dataChanged = true;
		}
		if (!NumberUtils.isEqual(lastTimeFee, getAmount((byte) 1))) {
			lastTimeFee = getAmount((byte) 1);
			dataChanged = true;
		}
		if (!NumberUtils.isEqual(lastDistanceFee, getAmount((byte) 2))) {
			lastDistanceFee = getAmount((byte) 2);
			dataChanged = true;
		}
		if (!NumberUtils.isEqual(lastExtraFee, getAmount((byte) 3))) {
			lastExtraFee = getAmount((byte) 3);
			// The idle amount is passed cast to int.
			listener.onStateChanged((int) getAmount((byte) 3));
			dataChanged = true;
		}

		if (dataChanged) {
			listener.onRecalculated();
			// The segment type is sent as 100 when there is no current segment.
			listener.onSegmentSaved(orderNumber, currentZone.code, getAmount((byte) 2),
					(int) getAmount((byte) 1), (int) getAmount((byte) 3),
					ServerConfig.getInstance().getCurrentTime(),
					(currentSegment == null) ? 100 : (int) currentSegment.getType(), savedSegmentType,
					(currentSegment == null) ? 0 : currentSegment.startTime);
		}

		return;
	}

	/**
	 * Set when distance mode begins in setOrder or after a fixed segment; updateSegments waits
	 * idleMinutes seconds from it.
	 */
	public long lastSwitchTime;

	public final double getCurrentIdleMinutes() {
		TaxometerResult zoneParams = currentZone.params;
		// The idle amount in milliseconds is divided by 60000, rounded with idle interval and
		// start 0, and multiplied by 60.
		return (applyTariffRounding(getAmount((byte) 3) / 60000D, zoneParams.idleInterval, 0) * 60D);
	}

	public double getIdleFee() {
		double idleFee = 0;
		double idleTime = getCurrentIdleMinutes();
		if (idleTime > 0) {
			TaxometerResult zoneParams = currentZone.params;
			// Idle price times the step-rounded idle time, divided by the idle interval. Example:
			// 300000 ms with interval 1 gives 300, then 5 after /60; at price 10 the fee is 50 if
			// step rounding keeps 5.
			idleFee = zoneParams.getIdlePrice()
					* NumberUtils.round(idleTime / 60D, tariff.timeStep, tariff.timeMode)
					/ zoneParams.idleInterval;
		}
		return idleFee;
	}

	public double getDistanceFee() {
		TaxometerResult zoneParams = currentZone.params;
		double distance = getAmount((byte) 2);
		distance /= 1000D;
		// Distance is divided by 1000; the free part distanceFrom is subtracted, so the value is
		// negative while under it.
		double distanceValue = distance - zoneParams.distanceFrom;
		double distanceFee = FareCalculator.calculateSegment(tariff, distanceValue, zoneParams.getDistancePrice(),
				zoneParams.distanceInterval, zoneParams.distanceFrom, tariff.distanceStep, tariff.distanceMode);
		return distanceFee;
	}

	public double getTimeFee() {
		TaxometerResult zoneParams = currentZone.params;
		double minutes = getAmount((byte) 1);
		minutes /= 60000D;
		// Same shape as getDistanceFee, with milliseconds divided by 60000 and minutesFrom as the
		// free part.
		double minutesValue = minutes - zoneParams.minutesFrom;
		double timeFee = FareCalculator.calculateSegment(tariff, minutesValue, zoneParams.getMinutePrice(),
				zoneParams.minuteInterval, zoneParams.minutesFrom, tariff.timeStep, tariff.timeMode);
		return timeFee;
	}

	public final double getPrice() {
		// Example: fee 150, chargesSum 20 and minPrice 200 give 200. With minPrice 100 the result
		// is 170.
		if (fee + chargesSum < minPrice)
			return minPrice;
		return fee + chargesSum;
	}

	public final double getTotal() {
		// Example: fee 150, charges 20, waiting 40 and minPrice 200 give 210.
		if (fee + chargesSum + waitingCost < minPrice)
			return minPrice;
		return fee + chargesSum + waitingCost;
	}

	public final double getCurrentDistance() {
		TaxometerResult zoneParams = currentZone.params;
		// The current zone's distance is divided by 1000 and rounded by applyTariffRounding with
		// the zone's interval and start.
		return applyTariffRounding(getAmount((byte) 2) / 1000D, zoneParams.distanceInterval, zoneParams.distanceFrom);
	}

	public final double getTotalDistanceIncludingCurrent() {
		// Расстояние, пройденное по всем зонам
		Enumeration enu = zones.elements();
		// Same sum as totalDistance, but without the final rounding to the distance step.
		double zonesDistance = 0;
		while (enu.hasMoreElements()) {
			FareRule zone = (FareRule) enu.nextElement();
			if (zone != currentZone) {
				TaxometerResult zoneParams = zone.params;
				zonesDistance += applyTariffRounding(zone.distance / 1000D, zoneParams.distanceInterval,
						zoneParams.distanceFrom);
			}
		}
		return zonesDistance + getCurrentDistance();
	}

	public final double getCurrentMinutes() {
		TaxometerResult zoneParams = currentZone.params;
		return applyTariffRounding(getAmount((byte) 1) / 60000D, zoneParams.minuteInterval, zoneParams.minutesFrom)
				* 60D;
	}

	final void updateSegments() {

		if (!isStarted())
			return;

		TaxometerResult zoneParams = currentZone.params;
		long curTime = ServerConfig.getInstance().getCurrentTime();
		// A type 5 segment ends once pauseStartTime is earlier than now. The next segment is time
		// for isTaxometer values other than 0 and 1, and distance otherwise, which also restarts
		// the idleMinutes wait.
		if (pauseStartTime < curTime && currentSegment.getType() == 5) {
			currentSegment.endTime = curTime;
			finishedSegments.addElement(currentSegment);

			if (tariff.isTaxometer != 0 && tariff.isTaxometer != 1) {
				currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
				enableZoneTracking();
			} else {
				lastSwitchTime = curTime;
				currentSegment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
			}
			currentSegment.coordsInvalid = coordsInvalid;
			currentSegment.speedText = getSpeedText();
			return;
		}

		// Switching by speed and the no-fix fallback run only when isTaxometer is 0.
		if (tariff.isTaxometer != 0)
			return;
		// Example: idleMinutes 60 blocks switching for 60 seconds after lastSwitchTime.
		if (tariff.idleMinutes > 0 && secondsBetween(curTime, lastSwitchTime) < tariff.idleMinutes)
			return;
		if (tariff.idleMinutes > 0 && currentSegment != null && currentSegment.getType() == 1
				&& !trackingZones) {
			enableZoneTracking();
		}

		// Each run timer is set once at the start of a run and cleared by the opposite condition,
		// so it measures a continuous stretch.
		if (currentSegment.getType() == 2) {
			if (speed < zoneParams.waitSpeed) {
				if (slowStartTime == 0)
					slowStartTime = curTime;
				fastStartTime = 0;
			} else
				slowStartTime = 0;
		} else if (currentSegment.getType() == 1) {
			if (speed > zoneParams.driveSpeed) {
				if (fastStartTime == 0)
					fastStartTime = curTime;
				slowStartTime = 0;
			} else
				fastStartTime = 0;
		}
		// Долго нет координат в режиме по расстоянию - переходим на время
		if (currentSegment.getType() == 2 && lastFixTime > 0) {
			// In distance mode, if no fix has passed the 2-second gate for longer than
			// noFixSeconds seconds, the mode falls back to time. lastFixTime is then reset to
			// 0 so this does not fire again until a new fix arrives.
			if (secondsBetween(curTime, lastFixTime) > tariff.noFixSeconds) {
				coordsInvalid = false;
				currentSegment.endTime = curTime;
				finishedSegments.addElement(currentSegment);
				currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
				enableZoneTracking();
				currentSegment.coordsInvalid = coordsInvalid;
				this.resetCounters();
				currentSegment.speedText = getSpeedText();
				lastFixTime = 0;
				return;
			}
		}

		switch (currentSegment.getType()) {
		case 1:
			// After driveDelay seconds of fast run, the time segment closes.
			if (fastStartTime != 0 && secondsBetween(curTime, fastStartTime) >= zoneParams.driveDelay) {
				currentSegment.endTime = curTime;
				if (zoneEvents != null && zoneEvents.size() > 0) {
					trackingZones = false;
					// The time segment ends at the latest of now minus driveDelay, its own start
					// and the first track event's end. Example: now 100000 with driveDelay 10
					// gives 90000 unless a later bound applies.
					currentSegment.endTime = Math.max(curTime - zoneParams.driveDelay * 1000,
							Math.max(currentSegment.startTime, ((TrackSegment) zoneEvents.firstElement()).endTime));
					// Each event measures from the run's first point, so the last one holds the run length.
					double dist = ((TrackSegment) zoneEvents.lastElement()).distance();
					DistanceSegment segment = new DistanceSegment(zoneParams.getDistancePrice(),
							zoneParams.distanceInterval);
					segment.distance = dist;
					// The run's distance goes into history before the closed time segment.
					finishedSegments.addElement(segment);
					zoneEvents.clear();
				}
				finishedSegments.addElement(currentSegment);
				currentSegment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);

				((DistanceSegment) currentSegment).setLastPosition(lastLatitude, lastLongitude);
				currentSegment.coordsInvalid = coordsInvalid;
				currentSegment.speedText = getSpeedText();
			}
			break;
		case 2:
			// After waitDelay seconds of slow run, distance mode gives way to time, and a new
			// track run begins.
			if (slowStartTime != 0 && secondsBetween(curTime, slowStartTime) >= zoneParams.waitDelay) {
				finishedSegments.addElement(currentSegment);
				currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
				enableZoneTracking();
				currentSegment.coordsInvalid = coordsInvalid;
				currentSegment.speedText = getSpeedText();
				return;
			}
			break;
		default:
			return;
		}

	}

	final long secondsBetween(final long tc, final long t1) {
		// Integer division truncates toward zero: 2999 ms gives 2, and -1500 ms gives -1.
		return (tc - t1) / 1000;
	}

	public void resetCounters() {
		// Clears the speed averaging and the tracker's last location, so a later speed is not
		// computed across the gap.
		SpeedCalculator.reset();
		GpsTracker.getInstance().clearLastLocation();
		speed = 0;
	}

	final boolean isStarted() {
		return running;
	}

	public void restoreSegment() {
		// Runs only after saveSegment set the flag; the finally block clears it even on early
		// returns.
		if (!pendingRestore)
			return;
		try {
			if (TextFormat.isEmptyString(orderNumber))
				return;
			if (currentSegment == null)
				return;

			currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
			// The idle segment begun by saveSegment goes into history before the saved type
			// resumes.
			finishedSegments.addElement(currentSegment);
			TaxometerResult zoneParams = currentZone.params;

			// Type 1 becomes time and 2 becomes distance. Type 4 becomes manual with timeMinutes,
			// and 5 becomes fixed with freeWaitMinutes.
			switch (savedSegmentType) {
			case 1:
				currentSegment = new TimeSegment(zoneParams.getMinutePrice(), zoneParams.minuteInterval);
				break;
			case 2:
				currentSegment = new DistanceSegment(zoneParams.getDistancePrice(), zoneParams.distanceInterval);
				break;
			case 4:
				currentSegment = new ManualSegment(tariff.timeMinutes);
				break;
			case 5:
				currentSegment = new FixedSegment(tariff.freeWaitMinutes);
				break;
			}
			currentSegment.coordsInvalid = coordsInvalid;
			currentSegment.speedText = getSpeedText();
		} finally {
			pendingRestore = false;
		}
	}

	public final void saveSegment() {
		if (pendingRestore)
			return;
		if (TextFormat.isEmptyString(orderNumber))
			return;
		if (currentSegment == null)
			return;
		try {
			// An idle segment is not closed again.
			if (currentSegment.getType() == 3)
				return;

			TaxometerResult zoneParams = currentZone.params;

			savedSegmentType = currentSegment.getType();
			currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
			finishedSegments.addElement(currentSegment);
			// The closed segment type is kept in savedSegmentType, and an idle segment priced by
			// the current zone begins.
			currentSegment = new IdleSegment(zoneParams.getIdlePrice(), zoneParams.idleInterval);
			currentSegment.coordsInvalid = coordsInvalid;
			currentSegment.speedText = getSpeedText();
		} finally {
			// pendingRestore is set also when the segment is already idle (a restored idle state,
			// whose type before idle the caller sets). With no order or no segment nothing is
			// saved and it stays clear. Further saves are ignored until restoreSegment runs.
			pendingRestore = true;
		}
	}

	public OrderInfo getResult() {
		// Passes the current zone's name and parameters with the current and total figures and the
		// money step.
		return new OrderInfo(tariff.getZoneName(currentZone.code), currentSegment, tariff.isTaxometer,
				currentZone.params, getTotalDistanceIncludingCurrent(), getTotal(),
				getPrice(), totalDistance(), totalTime(), totalIdleTime(), tariff.moneyStep);
	}

	public void finish() {
		// Stopping first keeps timer recalculations from touching the segments while they close.
		stop();
		if (TextFormat.isEmptyString(orderNumber))
			return;
		if (currentSegment == null)
			return;
		currentSegment.endTime = ServerConfig.getInstance().getCurrentTime();
		finishedSegments.addElement(currentSegment);
		// After this currentSegment is null, and getAmount counts only history and stored totals.
		currentSegment = null;

		currentZone.distance = getAmount((byte) 2);
		currentZone.minutes = getAmount((byte) 1);
		currentZone.idle = getAmount((byte) 3);
		// History is cleared once its amounts are in the zone's fields.
		finishedSegments.clear();
	}

	/**
	 * Округляет значение сверх fromValue до интервала roundInterval в
	 * зависимости от режима расчёта тарифа.
	 * 
	 * @param aValue
	 *            значение, которое надо округлять
	 * @param roundInterval
	 *            интервал округления
	 * @param fromValue
	 *            значение, с которого начинается округление
	 */
	public final double applyTariffRounding(double aValue, int roundInterval, int fromValue) {

		// Values at or below fromValue are returned unchanged; only the excess is rounded.
		double value = aValue;
		if (value > fromValue) {
			double rawSum = value - fromValue;
			double remainder = rawSum - (roundInterval * Double.valueOf(rawSum / roundInterval).intValue());
			// Example: value 7.3, fromValue 2 and interval 2 give rawSum 5.3 and remainder 1.3.
			// calcTypeNormal rounds rawSum up to 6, giving 8; calcTypeDefault rounds it down to 4,
			// giving 6.
			if (tariff.intervalMode == Order.calcTypeNormal) {
				if (remainder > 0)
					rawSum = rawSum - remainder + roundInterval;
			} else if (tariff.intervalMode == Order.calcTypeDefault) {
				if (remainder > 0)
					rawSum = rawSum - remainder;
			}
			// In modes other than calcTypeIdle the count of intervals is truncated to a whole
			// number; calcTypeIdle keeps the fraction.
			value = fromValue
					+ roundInterval * ((tariff.intervalMode != Order.calcTypeIdle)
							? Double.valueOf(rawSum / roundInterval).intValue()
							: (rawSum / roundInterval));
		}
		return value;
	}

	public String getSpeedText() {
		// Two decimal places, copied into each new segment as speedText.
		return TextFormat.formatDecimal(speed, 2);
	}

	void enableZoneTracking() {
		// Starting tracking always begins a new empty run.
		trackingZones = true;
		zoneEvents = new Vector();
	}

	public void disableZoneTracking() {
		// Turning tracking off also drops the collected run.
		trackingZones = false;
		zoneEvents = new Vector();
	}

}
