/*
 * Displays the running fare screen of an order, all read from the OrderInfo held by
 * ServiceAccessor. This covers the tariff name, the per-distance, per-minute and idle rates, the
 * current interval state, the accumulated distance and time, the total cost and the GPS satellite
 * status. redraw builds every view from that order; it runs on the first bindViews and whenever
 * handleEvent receives bus codes 31 to 35. dispatchCommand adds a confirmation dialog for command
 * 18 and maps the screen's special and normal mode items to entering and leaving the stop state;
 * other commands fall back to the base handling.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.messages.AppContext;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.app.taxometer.OrderInfo;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.ModeSwitchItem;
import ru.calbeto.taxi.driver.ui.controls.ListControl;
import ru.calbeto.taxi.driver.media.DialogUtils;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;

public class TaxometerFragment extends CommandListScreen implements ListControl {

	ModeSwitchItem screen;
	TextView intervalTypeView;
	TextView satellitesView;
	ImageView satelliteIconView;
	TextView tariffNameView;
	TextView tariffPrefixView;
	TextView distanceView;
	TextView timeView;
	TextView timePrefixView;
	TextView idleView;
	TextView idlePrefixView;
	TextView costView;
	TextView pathInfoView;

	ImageView timeIconView;

	View rootView;
	Activity activity;
	DriverState data;
	/**
	 * Zone name of the last posted message 160; because it starts as an empty string, the first
	 * redraw posts for any zone name that is not empty.
	 */
	String lastTariffName = "";

	public TaxometerFragment(ModeSwitchItem screen, AppContext context, DriverState data, PhotoCallback callback,  ContentHost host) {
		super(screen, context, callback, host);
		// attach stores the screen and driver state and casts the panel back to ModeSwitchItem,
		// which holds here because this constructor only accepts one.
		attach(screen, data, callback, host);
	}

	public String getStateText(Context contet, byte state){

		String stateText;
		switch (state) {
		// States 1 and 2 both give the going text and 3 gives the idle text; 4 and 5 come from
		// StringResources; any other value, including the 0 redraw uses when there is no pricing
		// mode, shows a dash.
		case 1:
			stateText = contet.getString(R.string.taxometer_going);
			break;

		case 2:
			stateText = contet.getString(R.string.taxometer_going);
			break;

		case 3:
			stateText = contet.getString(R.string.taxometer_idle);
			break;

		case 4:
			stateText = StringResources.get(contet, (short) 154);
			break;

		case 5:
			stateText = StringResources.get(contet, (short) 156);
			break;

		default:
			stateText = "-";
			break;
		}

		return stateText;
	}

	String formatPricing(String currency, String unit, double value, int itemCount, int freeItems){

		// An exact zero price yields an empty string whatever the other arguments are, and redraw
		// uses that empty result to blank the matching prefix label.
		if (value == 0.0)
		{
			return "";
		}

		StringBuilder builder = new StringBuilder();

		// Example with value 10, itemCount 5, freeItems 3 and unit u: the text is the free-part
		// phrase for 3u, then the two-digit value and currency, then /5u; with itemCount 1 it ends
		// in /u instead.
		if (freeItems != 0){
			builder.append("первые");
			builder.append(' ');
			builder.append(freeItems);
			builder.append(unit);
			builder.append(' ');
			builder.append('-');
			builder.append(' ');
			builder.append("бесплатно, далее ");
		}

		builder.append(TextFormat.formatFixedDigits(value, 2));
		builder.append(currency);

		if (itemCount == 1)
			builder.append('/');
		else
		{
			builder.append('/');
			builder.append(itemCount);
		}
		builder.append(unit);

		return builder.toString();
	}

	@Override
	public void onStateChanged(byte state, int param1) {
	}

	@Override
	public void onTick(int elapsedTime) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.debug("FragmentTaxometerNew: onCreateView()");

		View view = inflater.inflate(R.layout.taxometer, container, false);
		rootView = view;
		activity = getActivity();

		bindViews(rootView);

		return view;
	}

	public void attach(CustomizableContentPanel panel, DriverState data, PhotoCallback p, ContentHost host) {
		super.setup(panel, p, host);
		this.screen = (ModeSwitchItem) panel;
		this.data = data;
	}

	@Override
	public boolean handleEvent(BusMessage message) {

		switch (message.code) {
		// Codes 31 to 35 each trigger a full redraw and are reported as handled, so the base class
		// never sees them.
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		{
			redraw();
			return true;
		}
		default:
			break;
		}

		return super.handleEvent(message);
	}

	/**
	 * Redraws the whole screen from the order held by ServiceAccessor.
	 * Exceptions are logged and not rethrown, so a failure partway through leaves some views
	 * updated and others stale.
	 */
	void redraw() {

		try {
			if (AppConfig.isDebug()){
				Logger.warn("Taxometer: обновляем содержимое окна");
			}
			// Each guard returns silently: before onCreateView sets activity and rootView, the
			// view fields are null, and while paused no drawing happens until a later event
			// arrives.
			if (isDetached())
				return;

			if (getActivity()==null){
				return;
			}

			if (activity==null || rootView==null)
			{
				return;
			}

			if (paused){
				return;
			}

			// общая информация о заказе
			final String currency = getString(R.string.currency_char);

			tariffPrefixView.setText("Тариф: ");
			tariffNameView.setText(screen.subtitle);

			// The satellite view appears only while GPS lacks a valid signal; its count text is
			// set near the end of this method.
			if (GpsTracker.getInstance().hasValidSignal()) {
				satellitesView.setVisibility(View.GONE);
			} else {
				satellitesView.setVisibility(View.VISIBLE);
			}

			final OrderInfo order = ServiceAccessor.getInstance().getOrderInfo();
			// Without a pricing mode the state falls to 0, which shows as a dash and keeps the
			// clock icon hidden.
			final byte state = order.pricingMode != null ? order.pricingMode.getType() : 0;
	 		
			// Message 160 is posted only when the zone name changes, compared ignoring case.
			if (lastTariffName.equalsIgnoreCase(order.zoneName) == false){
				MessageBus.post(new BusMessage(160, order.zoneName));
				lastTariffName = order.zoneName;
			}

			// параметры тарифа
			boolean showClockIcon = order.pricingMode != null && state == 1;
			if (showClockIcon){
				timeIconView.setVisibility(View.VISIBLE);
			}else {
				timeIconView.setVisibility(View.GONE);
			}

			// тарификация по поездке
			if (order.priceType == 1) {
				timePrefixView.setText("");
				timeView.setText("");

				String formattedValue =
						formatPricing(
								currency,
								StringResources.get(activity, (short) 68),
								order.tariff.getDistancePrice(),
								order.tariff.distanceInterval,
								order.tariff.distanceFrom
								);
				distanceView.setText( formattedValue);
			}
			// тарификация по времени
			else if (order.priceType == 2) {
				distanceView.setText("");
				timePrefixView.setText("");

				String formattedValue = formatPricing(currency, StringResources.get(activity, (short) 80), order.tariff.getMinutePrice(), order.tariff.minuteInterval, order.tariff.minutesFrom);
				timeView.setText(formattedValue);
			}
			else if (order.priceType == 0){

				String formattedDistance = formatPricing(
						currency,
						StringResources.get(activity, (short) 68),
						order.tariff.getDistancePrice(),
						order.tariff.distanceInterval,
						order.tariff.distanceFrom
						);
				distanceView.setText(formattedDistance);

				String formattedTime = formatPricing(currency, StringResources.get(activity, (short) 80), order.tariff.getMinutePrice(), order.tariff.minuteInterval, order.tariff.minutesFrom);
				// The prefix appears only when the time rate is non-zero, since formatPricing
				// returns an empty string for a zero price.
				timePrefixView.setText(TextFormat.isEmptyString(formattedTime) ? "" : "В пробке: ");

				timeView.setText(formattedTime);


			}

			// тарификация простоя
			if (!NumberUtils.isZero(order.tariff.getIdlePrice())) {
				// Idle rates have no free portion, so freeItems is 0 and the text starts straight
				// with the price.
				String formattedStop = formatPricing(currency, StringResources.get(activity, (short) 80), order.tariff.getIdlePrice(), order.tariff.idleInterval, 0);
				idlePrefixView.setText(TextFormat.isEmptyString(formattedStop) ? "" : "Остановка: ");
				idleView.setText(formattedStop);
			}
			else
			{
				idlePrefixView.setText("");
				idleView.setText("");
			}

			String stateText = getStateText(activity, state);
			intervalTypeView.setText(stateText.toUpperCase());

			StringBuilder pathInfoBuilder = new StringBuilder();

			boolean printedAlready = false;
			// Parts are joined as distance, then " + " and time, then ", " and the idle part; each
			// separator is added only after an earlier part, so an order with only idle time shows
			// just the idle text.
			if (!NumberUtils.isZero(order.zonesDistance))
			{
				String costText = TextFormat.formatDecimal(order.zonesDistance, 3);
				pathInfoBuilder.append(costText);
				pathInfoBuilder.append(StringResources.get(activity, (short) 68));
				printedAlready = true;
			}
			if (order.time != 0.0)
			{
				if (printedAlready){
					pathInfoBuilder.append(' ');
					pathInfoBuilder.append('+');
					pathInfoBuilder.append(' ');
				}
				pathInfoBuilder.append(order.time);
				pathInfoBuilder.append(StringResources.get(activity, (short) 80));
				printedAlready = true;
			}
			if (order.idleTime != 0.0)
			{
				if (printedAlready){
					pathInfoBuilder.append(','); pathInfoBuilder.append(' ');
				}

				pathInfoBuilder.append("остановка: ");
				pathInfoBuilder.append(order.idleTime);
				pathInfoBuilder.append(StringResources.get(activity, (short) 80));
			}

			pathInfoView.setText(pathInfoBuilder.toString());

			// отображаем накопленную стоимость
			StringBuilder stringBuilder = new StringBuilder();

			// The decimal count is derived from order.moneyStep by NumberUtils.decimalDigits,
			// rather than fixed at two as for the rates.
			stringBuilder.append(TextFormat.formatWithDigits(order.total, NumberUtils.decimalDigits(order.moneyStep), false));

			stringBuilder.append(currency);
			costView.setText(stringBuilder.toString());
			satellitesView.setText("" + GpsTracker.getSatellitesCount());
			rootView.requestLayout();

		} catch (Exception e) {
			ErrorLogger.log("Ошибка при обновлении таксометра", e);
		}
	}


	/**
	 * The view fields are assigned first because redraw writes to them. The first redraw
	 * then happens before super.bindViews runs.
	 */
	@Override
	protected void bindViews(View parent)
	{
		buttonBar = (LinearLayout) parent.findViewById(R.id.id_tx_bottom_buttons_internal);
		intervalTypeView = (TextView) parent.findViewById(R.id.id_tx_current_interval_type);
		satellitesView = (TextView) parent.findViewById(R.id.id_tx_satellites);
		costView = (TextView) parent.findViewById(R.id.id_tx_current_cost);
		pathInfoView = (TextView) parent.findViewById(R.id.id_tx_path_info_value);
		tariffPrefixView= (TextView) parent.findViewById(R.id.id_tx_pricing_rules_tariff_prefix);
		tariffNameView = (TextView) parent.findViewById(R.id.id_tx_pricing_rules_tariff_name);
		timeIconView = (ImageView) parent.findViewById(R.id.iv_calculating_by_time);
		satelliteIconView = (ImageView) parent.findViewById(R.id.iv_missing_sattelites);
		distanceView = (TextView) parent.findViewById(R.id.id_tx_pricing_rules_distance);
		timePrefixView = (TextView) parent.findViewById(R.id.id_tx_pricing_rules_time_prefix);
		timeView = (TextView) parent.findViewById(R.id.id_tx_pricing_rules_time);
		idlePrefixView = (TextView) parent.findViewById(R.id.id_tx_pricing_rules_idle_prefix);
		idleView = (TextView) parent.findViewById(R.id.id_tx_pricing_rules_idle);

		redraw();
		super.bindViews(parent);
	}

	/**
	 * Supplies the layout's two command button views to the base class.
	 */
	@Override
	protected View findButtonOne(View parent) {
		return parent.findViewById(R.id.ct_b_first_command);
	}

	@Override
	protected View findButtonTwo(View parent) {
		return parent.findViewById(R.id.ct_b_second_command);
	}

	@Override
	public void dispatchCommand(int itemId, int position) {

		boolean handled = false;

		// When Taxometer reports it can handle command 18 with the current navigator, the command
		// waits for confirmation in a dialog and returns; otherwise it falls through to the base
		// handler.
		if (itemId == 18){
			if (Taxometer.getInstance().canHandle(18, navigator)){

				android.support.v7.app.AlertDialog.Builder localBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
				localBuilder.setTitle("Завершить заказ?");
				String str = StringResources.get(activity, (short) 191);

				localBuilder.setNegativeButton(str, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Calls the base class directly with position 1, so the confirmed command
						// skips this override and the dialog is not shown again.
						TaxometerFragment.super.dispatchCommand(18, 1);
					}
				});

				str = StringResources.get(activity, (short) 190);
				localBuilder.setPositiveButton(str, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// пользователь не согласился завершить заказ
					}
				});

				localBuilder.setCancelable(true);

				android.support.v7.app.AlertDialog localAlertDialog = localBuilder.create();
				localAlertDialog.show();
				DialogUtils.applyDialogStyle(getActivity(), localAlertDialog, true);
				return;
			}
		}else if (itemId == ((ModeSwitchItem)listState).specialMode)
		{
			// The mode item ids come from listState, which must be a ModeSwitchItem; these
			// branches switch the stop state themselves and skip the base handler.
			ServiceAccessor.getInstance().enterStopState();
			handled = true;
		}else if (itemId == ((ModeSwitchItem)listState).normalMode)
		{
			ServiceAccessor.getInstance().exitStopState();
			handled = true;
		}

		if (handled){
			// A mode switch changes the available commands, so the presenter is told and the
			// buttons are rebound.
			presenter.onCommandsChanged();
			bindButtons();
		}else
			super.dispatchCommand(itemId, position);
	}
}
