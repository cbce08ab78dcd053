package ru.calbeto.taxi.driver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.PositionObserver;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.OptionsActivity_Signals;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.connected.AssignOrderFragment;
import ru.calbeto.taxi.driver.connected.AuctionConfirmationFragment;
import ru.calbeto.taxi.driver.connected.AuctionFragment;
import ru.calbeto.taxi.driver.connected.ConnectedFragment;
import ru.calbeto.taxi.driver.connected.ConnectedHost;
import ru.calbeto.taxi.driver.connected.DialogHost;
import ru.calbeto.taxi.driver.connected.LoginFragment;
import ru.calbeto.taxi.driver.connected.MessageListFragment;
import ru.calbeto.taxi.driver.connected.MessagePopupFragment;
import ru.calbeto.taxi.driver.connected.SignPopupFragment;
import ru.calbeto.taxi.driver.connected.TakeOrderFragment;
import ru.calbeto.taxi.driver.connected.TariffBaseFragment;
import ru.calbeto.taxi.driver.events.OrderEvent;
import ru.calbeto.taxi.driver.input.LoginInput;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.messages.InfoMessage;
import ru.calbeto.taxi.driver.model.auction.Auction;
import ru.calbeto.taxi.driver.model.auction.AuctionConfirmation;
import ru.calbeto.taxi.driver.model.auction.Order;
import ru.calbeto.taxi.driver.notifications.sources.MessageSource;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.state.AppState;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.utils.common.settings.ServerAddress;

/**
 * Главное окно: экран входа, пока нет связи с сервером, затем экран работы с вкладками.
 * Всплывающие окна показываются поверх в popupLayer.
 */
public class MainActivity extends ActivityBase implements ConnectedHost, ContentHost, DialogHost {
	static boolean connectPending;

	View popupLayer;
	Dialog gpsDialog, connectDialog;
	TariffBaseFragment content;
	Screen shownScreen;
	boolean registered;

	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		popupLayer = findViewById(R.id.popup_layer);
		startService(new Intent(this, TaxiService.class));
		showContent();
		registerWithService.run();
		handler.post(new MainActivityBatteryDialogRunnable(this));
		showPushMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showPushMessage(intent);
	}

	/**
	 * Подписывается на сообщения сервиса, как только он запущен.
	 */
	final Runnable registerWithService = new Runnable() {
		@Override
		public void run() {
			if (ServiceAccessor.getInstance().getCurrentState() != null) {
				ServiceAccessor.getInstance().registerListener(handler);
				registered = true;
				showContent();
			} else if (!destroyed) {
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(registerWithService);
		if (registered) {
			ServiceAccessor.getInstance().detachListener(handler, false);
		}
		super.onDestroy();
	}

	/**
	 * Экран входа без связи с сервером, экран работы при связи.
	 */
	void showContent() {
		boolean connected = AppConfig.isConnected();
		if (content == null && connected && getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ConnectedFragment) {
			// окно пересоздано: сохранённый экран работы остаётся на своей вкладке
			content = (ConnectedFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
			((ConnectedFragment) content).init(this, this, null, this, this);
		}
		if (content != null && (content instanceof ConnectedFragment) == connected) {
			return;
		}
		content = connected ? new ConnectedFragment(this, this, null, this, this)
				: new LoginFragment(new LoginInput(prefs));
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, content).commitAllowingStateLoss();
	}

	@Override
	protected void handleServiceMessage(BusMessage message) {
		switch (message.code) {
			case 53:
				// Регистрация идёт к первому серверу из поля серверов экрана входа: на порт из поля, пока
				// этот сервер не дал свой в записи настроек (ключ 70) при ответе на вход
				ServerAddress server = ServerAddress.parse(((String) message.payload).trim().split("[,; \t\r\n]+")[0]);
				if (server != null && (ServerConfig.httpPort == null || !server.toString().equals(ServerConfig.serverPath))) {
					ServerConfig.setServerAddress(server.host, server.toString());
					ServerConfig.httpPort = String.valueOf(server.port);
				}
				openRegistration();
				break;
			case 25:
				showConnecting();
				showContent();
				break;
			case 3:
			case 26:
			case 27:
				dismissConnecting();
				showContent();
				break;
			case 14:
				Screen current = getCurrentView();
				if (current != shownScreen && content instanceof ConnectedFragment) {
					shownScreen = current;
					((ConnectedFragment) content).resetDefaultView();
				}
				break;
			case 66:
				if (message.payload instanceof InfoMessage) {
					MessagePopupFragment popup = new MessagePopupFragment();
					popup.setTitleAndMessage(((InfoMessage) message.payload).title, ((InfoMessage) message.payload).text);
					showPopup(popup);
				} else if (message.payload instanceof MessageSource) {
					MessageListFragment list = new MessageListFragment();
					list.setMessageSource((MessageSource) message.payload);
					showPopup(list);
				} else if (message.payload instanceof Order) {
					showPopup(createOrderPopup((Order) message.payload));
				} else if (message.payload instanceof Auction) {
					AuctionFragment auction = new AuctionFragment();
					auction.setAuction((Auction) message.payload);
					showPopup(auction);
				} else if (message.payload instanceof AuctionConfirmation) {
					AuctionConfirmationFragment confirmation = new AuctionConfirmationFragment();
					confirmation.setConfirmation((AuctionConfirmation) message.payload);
					showPopup(confirmation);
				} else if (message.payload instanceof OrderEvent) {
					SignPopupFragment sign = new SignPopupFragment();
					sign.setOrderId(((OrderEvent) message.payload).orderId);
					showPopup(sign);
				}
				break;
			case 67:
				hidePopup();
				break;
			case 51:
				// Вход остановлен проверкой политики конфиденциальности
				startActivity(new Intent(this, ActivityPrivacyPolicy.class).putExtra("text", ((PositionObserver) message).label));
				break;
		}
		if (content != null && content.handleEvent(message)) {
			return;
		}
		super.handleServiceMessage(message);
	}

	/**
	 * Диалог ожидания подключения с кнопкой отмены.
	 */
	void showConnecting() {
		if (connectDialog != null) {
			return;
		}
		connectDialog = new AlertDialog.Builder(this).setMessage(R.string.connecting).setCancelable(false)
				.setNegativeButton(android.R.string.cancel, new MainActivityConnectCancelListener(this)).create();
		connectDialog.show();
	}

	void dismissConnecting() {
		if (connectDialog != null) {
			connectDialog.dismiss();
			connectDialog = null;
		}
	}

	void cancelConnecting() {
		ServiceAccessor.getInstance().sendHandlerMessage(new BusMessage(54));
	}

	void showPopup(Fragment popup) {
		getSupportFragmentManager().beginTransaction().replace(R.id.popup_layer, popup).commitAllowingStateLoss();
		popupLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Предложение заказа: с ответом на назначение (getRequest) - назначенный заказ с отсчётом, иначе - взять заказ.
	 */
	TariffBaseFragment createOrderPopup(Order order) {
		if (order.getRequest() != null) {
			AssignOrderFragment assign = new AssignOrderFragment();
			assign.setOrder(order);
			return assign;
		}
		TakeOrderFragment take = new TakeOrderFragment();
		take.setOrder(order);
		return take;
	}

	void hidePopup() {
		if (popupLayer.getVisibility() != View.VISIBLE) {
			return;
		}
		Fragment popup = getSupportFragmentManager().findFragmentById(R.id.popup_layer);
		if (popup != null) {
			getSupportFragmentManager().beginTransaction().remove(popup).commitAllowingStateLoss();
		}
		Animation hide = new AlphaAnimation(1, 0);
		hide.setDuration(300);
		hide.setAnimationListener(new MainActivityPopupHideListener(this));
		popupLayer.startAnimation(hide);
	}

	/**
	 * Просит отключить оптимизацию батареи, чтобы связь с сервером не обрывалась в фоне.
	 */
	void showBatteryDialog() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
		if (power == null || power.isIgnoringBatteryOptimizations(getPackageName())) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.battery_optimization)
				.setPositiveButton(android.R.string.ok, new BatteryOptimizationDialogListener(this)).show();
	}

	/**
	 * Просит включить GPS, если сервер требует его, а он выключен.
	 */
	void showGpsDialog() {
		LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (gpsDialog != null || locations == null || locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		gpsDialog = new AlertDialog.Builder(this).setMessage(R.string.gps_disabled).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new GpsSettingsListener())
				.setNegativeButton(android.R.string.cancel, new GpsDeclinedDialogListener(this)).create();
		gpsDialog.show();
	}

	class GpsSettingsListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			gpsDialog = null;
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}

	/**
	 * Показывает текст push-уведомления, с которым открыто окно.
	 */
	void showPushMessage(Intent intent) {
		String message = intent == null ? null : intent.getStringExtra("message");
		if (message == null) {
			return;
		}
		setIntent(intent);
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, new MainActivityDialogListener(this)).show();
	}

	/**
	 * Убирает прочитанное уведомление из шторки.
	 */
	void cancelPushNotification() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("notification_id");
		NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (id != null && notifications != null) {
			notifications.cancel(intent.getStringExtra("notification_tag"), Integer.parseInt(id));
		}
	}

	/**
	 * Разбирает SMS с настройками входа: поля через ';' — метка, признак скрытия и значение
	 * для логина, пароля и серверов.
	 */
	public static Vector parseSettingsBlock(String sms) {
		String[] parts = sms.trim().split(";", -1);
		if (parts.length < 7) {
			return null;
		}
		Vector items = new Vector();
		for (String part : parts) {
			items.addElement(part.trim());
		}
		return items;
	}

	@Override
	public Screen getCurrentView() {
		// Под замком, который служба держит, пока разбирает пакет (TaxiService.onFrame)
		synchronized (ServiceAccessor.getInstance()) {
			AppState state = ServiceAccessor.getInstance().getCurrentState();
			return state == null ? null : state.getCurrentScreen();
		}
	}

	@Override
	public void openPage(int pageId) {
		ServiceAccessor.getInstance().requestTable((short) pageId, 0, false);
	}

	@Override
	protected boolean handleKeyCommand(int keyCode, int flags) {
		if (super.handleKeyCommand(keyCode, flags)) {
			return true;
		}
		ServiceAccessor.getInstance().sendCommand(keyCode, flags);
		return true;
	}

	@Override
	public void setCurrentTab(String title) {
		updateTitle(title, getSubtitleKey());
	}

	@Override
	public CommandResult requestItem(short tableId, String code, int number, boolean userInput) {
		return ServiceAccessor.getInstance().requestTableRow(tableId, code, number, userInput);
	}

	@Override
	public void requestOptionGroup(short tableId, int param, boolean withParam) {
		ServiceAccessor.getInstance().requestTable(tableId, param, withParam);
	}

	@Override
	public void onCommandsChanged() {
		if (content != null) {
			content.refreshView();
		}
	}

	@Override
	public void refreshView(int listId) {
		ServiceAccessor.getInstance().refreshList(listId);
	}

	@Override
	public void onPageCreated(TariffBaseFragment fragment) {
		if (fragment instanceof ConnectedFragment || fragment instanceof LoginFragment) {
			content = fragment;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem alarm = menu.findItem(R.id.menu__id_item__alarm);
		alarm.setEnabled(ServiceAccessor.getInstance().canSendAlarm());
		alarm.setChecked(ServiceAccessor.getInstance().isAlarmSent());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu__id_item__alarm) {
			ServiceAccessor.getInstance().sendAlarm(!ServiceAccessor.getInstance().isAlarmSent());
			return true;
		}
		if (item.getItemId() == R.id.menu__id_item__service_desk) {
			startActivity(new Intent(this, SeviceDeskActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.menu__id_item__service_desk_answers) {
			startActivity(new Intent(this, SeviceDeskMessagesActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.menu__id_item__message_to_maxima) {
			startActivityForResult(new Intent(this, ActivitySendMessageToMaxima.class), 0);
			return true;
		}
		if (item.getItemId() == R.id.menu__id_item__signals) {
			startActivity(new Intent(this, OptionsActivity_Signals.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (popupLayer.getVisibility() == View.VISIBLE) {
			hidePopup();
		} else if (content instanceof ConnectedFragment) {
			((ConnectedFragment) content).returnToStatus();
		} else {
			super.onBackPressed();
		}
	}
}
