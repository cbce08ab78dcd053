/*
 * Builds the order-completion screen by inflating the complete_order layout and filling it from a
 * FareItem: a discount block, a win-trip label, the total to pay, zone tariff details and a line
 * with the amount credited to the driver. The constructor stores the FareItem and the order
 * through attachScreen. onCreateView then inflates the layout into rootView and calls bindViews,
 * which runs showSummary before handing over to the superclass. setTextById and hideView do
 * nothing until rootView is set, and they also skip ids of zero or less.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.app.order.Flags;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.NumberUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.FareItem;

public class CompleteOrderFragment extends CommandListScreen
{
    //layouts
    int discountLayoutId = R.id.id_co_ll_discount;
    int discountTripTextId = R.id.id_co_discount_tx_trip;
    int discountTripCostTextId = R.id.id_co_discount_tx_trip_cost;
    int discountTextId = R.id.id_co_discount_tx_discount;
    int discountCostTextId = R.id.id_co_discount_tx_discount_cost;
    int discountTotalTextId = R.id.id_co_discount_tx_total_from_you;

    int noDiscountLayoutId = R.id.id_co_ll_none_discount;
    int noDiscountTextId = R.id.id_co_none_discount_tx_from_you;

    int totalCostId = R.id.id_co_fl_cost;

    /**
     * Layout ids are plain fields, so a block whose layout id is zero has its whole section
     * skipped in showSummary.
     */
    int taxometerLayoutId = R.id.id_co_ll_taxometer;
    int routeInfoTextId = R.id.id_co_taxometer_tx_route_info;
    int routeInfoPlusTextId = R.id.id_co_taxometer_tx_route_info_plus;
    int distanceTextId = R.id.id_co_taxometer_tx_distance;
    int distanceKmTextId = R.id.id_co_taxometer_tx_distance_km;
    int timeTextId = R.id.id_co_taxometer_tx_time;
    int timeMinTextId = R.id.id_co_taxometer_tx_time_min;
    int idleCaptionTextId = R.id.id_co_taxometer_tx_idle_caption;
    int idleTextId = R.id.id_co_taxometer_tx_idle;
    int idleMinTextId = R.id.id_co_taxometer_tx_idle_min;

    int winTripLayoutId = R.id.id_co_ll_win_trip;
    int winTripValueLayoutId = R.id.id_co_ll_win_trip_value;
    int winTripPrefixTextId = R.id.id_co_win_trip_tx_prefix;
    int winTripValueTextId = R.id.id_co_win_trip_tx_value;
    int winTripDescriptionTextId = R.id.id_co_win_trip_tx_description;

    int thanksTextId = R.id.id_co_thanks_tx;

    /**
     * Null until onCreateView runs, and both view helpers check for that null.
     */
    View rootView;

    //text views
    TextView totalCostView;

	FareItem screen;

	DriverState order;

    public CompleteOrderFragment(final FareItem screen,
            final AppContext appContext,
            final DriverState order,
            final PhotoCallback photoCallback,
            final ContentHost contentHost)
    {
        super(screen, appContext, photoCallback, contentHost);
        // attachScreen calls super.setup again and keeps typed copies of screen and order for
        // showSummary.
        attachScreen(screen, order, photoCallback, contentHost);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
		Logger.debug("FragmentCompliteOrder: onCreateView()");
		// rootView must be assigned before bindViews, because showSummary works through helpers
		// that do nothing while rootView is null.
		rootView = inflater.inflate(R.layout.complite_order, container, false);
		bindViews(rootView);
		return rootView;
    }
    protected void setTextById(final int textId, final String text)
    {
        // Missing views and views that are not TextViews are ignored without an error.
        if (textId > 0 && rootView != null)
        {
            final View layoutComponent = rootView.findViewById(textId);
            if (layoutComponent != null)
            {
                if (layoutComponent instanceof TextView)
                    ((TextView) (layoutComponent)).setText(text);
            }
        }
    }
    public void attachScreen(final CustomizableContentPanel screen,
			DriverState order,
			final PhotoCallback photoCallback,
			final ContentHost contentHost)
	{
		super.setup(screen, photoCallback, contentHost);
		// The cast throws ClassCastException if a different CustomizableContentPanel is passed,
		// and that exception comes from attachScreen rather than from showSummary's catch.
		this.screen = (FareItem) screen;
		this.order = order;
	}
	void showSummary()
	{
		try {

			// In debug builds the screen's values are overwritten with fixed sample values, so the
			// layout is filled the same way whatever the real order holds.
			if (AppConfig.isDebug())
			{
                //установим локальные данные
				Logger.info("Завершение заказа: обновляем содержимое окна");

                screen.setZone((double) 222, (double) 366, (double) 888);
                screen.setFare(5005d, 55555d);
                screen.setLabel("wt", 500d, (byte) 0, 0);
                screen.setDiscount(88000d);
			}
			//установка информации о включенной и/или плюс скидке
			if(discountLayoutId != 0) {
                // By default the whole discount layout is hidden; when a fare discount exists, the
                // texts are filled, the trip-cost text is hidden, and only the discount-cost text
                // is hidden afterwards.
                int hideViewId = discountLayoutId;
				if(screen.isHasFare()) {//если включена дополнительная скидка по тарифу
                    setTextById(discountTripTextId, String.format(getString(R.string.small_screen__cost_for_discount), screen.getTotal().intValue()));
                    hideView(discountTripCostTextId);
                    setTextById(discountTextId, String.format(getString(R.string.small_screen__discount), screen.getExtraFare().intValue()));
                    hideViewId = discountCostTextId;
				}
                hideView(hideViewId);
			}
			//установка лейбла и виджита Выиграй поездку
			if(winTripLayoutId != 0) {
				if(screen.isHasLabel()) {
					String text = screen.getLabel();
					//если пустой лейбл, ставим плейсхолдер
					if (TextFormat.isEmptyString(text) == false) {
						String label;
						// A positive label code replaces the label text with a formatted count;
						// otherwise a number is pulled out of the text.
						if (screen.getLabelCode() > 0) {//для лейбла с кодом чистый текст
							label = String.format(getString(R.string.win_trip__left_orders), screen.getLabelCode());
						}
						else {//в остальном только цифра
							// The first call strips leading non-digits, the second cuts from the
							// first space and the third cuts from the first percent sign, so "Win
							// 15% more" becomes "15% more", then "15%", then "15".
							String num = text.replaceFirst("[^0-9]*", "").replaceFirst(" .*","").replaceFirst("%.*","");
							if (screen.getLabelKind() == Flags.flagOn) {//если это сумма
								label = String.format(getString(R.string.win_trip__win_total), num);
							}
							else {//если проценты
								label = String.format(getString(R.string.win_trip__win_percent), num);
							}
						}
						setTextById(winTripDescriptionTextId, label);
					}
					else {
						//если режим LAND - короткое приглашение
						//иначе - полное описание режима
						if (getString(R.string.orientation).equalsIgnoreCase("land")) {
                            setTextById(winTripDescriptionTextId, getString(R.string.small_screen__win_trip_short));
                        }
                        else {
                            setTextById(winTripDescriptionTextId, getString(R.string.small_screen__win_trip));
                        }
                    }
				}
				else {
					hideView(winTripLayoutId);
				}
			}
			//Итог к оплате
			totalCostView.setText(String.format(getString(R.string.small_screen__from_you_total_cost),
                    TextFormat.formatDecimal(screen.getDiscount(), NumberUtils.decimalDigits(screen.getDuration()))));

			//Данные зонового тарифа
			if(taxometerLayoutId != 0) {
				if(screen.isHasZone()) {
					long startTime = screen.getZoneStart().longValue();
					//если таки есть километры на зону, то показываем - с
					if(screen.getZoneRate().longValue() != 0 && startTime != 0) {
						setTextById(routeInfoPlusTextId, " + ");//красивый разделитель между с и на
					}
					else {
						hideView(routeInfoPlusTextId);//стираем плюс
					}
					//если нет данных ни в с ни в на
					if(NumberUtils.isZero(screen.getZoneRate()) && NumberUtils.isZero(screen.getZoneStart())) {
						hideView(routeInfoTextId);//стираем текст Зона
					}
					else {//показываем текст Зона
						setTextById(routeInfoTextId, StringResources.get(getActivity(), (short) 77) + " ");
					}
					//если есть данные с
					if(NumberUtils.isZero(screen.getZoneRate()) == false) {
						setTextById(distanceTextId, "" + screen.getZoneRate().longValue());
						setTextById(distanceKmTextId, StringResources.get(getActivity(), (short) 68));//км отдельно
					}
					else {//иначе стираем с
						hideView(distanceTextId);
						hideView(distanceKmTextId);
					}
					//если есть данные на
					if(NumberUtils.isZero(screen.getZoneStart()) == false) {
						setTextById(timeTextId, "" + screen.getZoneStart().longValue());
						setTextById(timeMinTextId, StringResources.get(getActivity(), (short) 80));//мин отдельно
					}
					else {//иначе стираем на
						hideView(timeTextId);
						hideView(timeMinTextId);
					}
					//если есть данные ожидания
					if(NumberUtils.isZero(screen.getZoneEnd()) == false) {
						setTextById(idleCaptionTextId, StringResources.get(getActivity(), (short) 150) + ": ");
						setTextById(idleTextId, "" + screen.getZoneEnd().longValue());//ожидание
						setTextById(idleMinTextId, StringResources.get(getActivity(), (short) 80));//мин отдельно
					}
					else {//иначе стираем ожидание
						hideView(idleCaptionTextId);
						hideView(idleTextId);
						hideView(idleMinTextId);
					}
				}
				else {//если зонового тарифа нет, стираем блок зоны совсем
					hideView(taxometerLayoutId);
				}
			}

			//вы получили
			if (thanksTextId != 0 && screen.isHasLocation()) {
				// The credited amount is the smaller of the longitude and the absolute latitude,
				// formatted by TextFormat.formatWithDigits with arguments 1 and true.
				String geo = TextFormat.formatWithDigits(Math.min(
					screen.getLon(),
					Math.abs(screen.getLat())),
					1, true);
				String payment = String.format("+%s рублей зачислено водителю", geo);
                setTextById(thanksTextId, payment);
			}
            // forceLayout marks the root view so it is laid out again on the next layout pass
            // after the visibility changes.
            rootView.forceLayout();
		}
		catch (final Exception e)
		{
			// Any exception stops the remaining steps, so the views set so far stay filled and the
			// rest keep their layout defaults.
			ErrorLogger.log("Ошибка при показе итоговой стоимости заказа", e);
		}
	}

    @Override
    protected void bindViews(View view) {
        // totalCostView has to be found before showSummary runs, since showSummary writes the
        // total into it directly.
        buttonBar = (LinearLayout)view.findViewById(R.id.id_co_bottom_buttons);
        totalCostView = (TextView)view.findViewById(totalCostId);
        // showSummary runs after both views are assigned and before super.bindViews.
        showSummary();
        super.bindViews(view);
    }

    @Override
    protected View findButtonOne(final View button) {
        return button.findViewById(R.id.co_b_first_command);
    }
    @Override
    protected View findButtonTwo(final View button) {
        return button.findViewById(R.id.co_b_second_command);
    }
    protected void hideView(final int viewId){
        if (viewId > 0 && rootView != null)
        {
            final View layoutComponent = rootView.findViewById(viewId);

            if (layoutComponent != null)
            {
                // Both branches set GONE, so a group and a plain view are removed from the layout
                // in the same way.
                if (layoutComponent instanceof ViewGroup)
                {
                    ((ViewGroup) layoutComponent).setVisibility(View.GONE);
                }
                else
                {
                    layoutComponent.setVisibility(View.GONE);
                }
            }
        }

    }
}
