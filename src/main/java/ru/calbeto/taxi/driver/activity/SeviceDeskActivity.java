/*
 * Lets the user write a support message, pick a topic on a wheel and submit it as a new ticket.
 * onCreate shows a progress view, installs an empty wheel adapter and calls loadCategories.
 * showCategories, or a bus message with code 49, fills the wheel from the categories held in
 * ServerConfig and reveals the selector. showErrorAndRetry and a failed code-49 result both
 * schedule another attempt after 5 seconds. submitMessage checks the text and that categories
 * exist; submitTicket then posts the ticket, and onMessageSent closes the screen.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.servicedesk.ServiceItem;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.state.AppState;
import ru.calbeto.taxi.driver.state.OrderState;
import ru.calbeto.taxi.driver.ui.controls.wheel.AbstractWheelView;
import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.WheelViewAdapter;
import ru.calbeto.taxi.driver.util.DeviceInfo;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.TextFormat;

public class SeviceDeskActivity extends ActivityBase {
	
	View progressContainer;
	View topicSelector;
	AbstractWheelView topicWheel;
	EditText messageInput;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_desk_message;
	}
	
	@Override
	protected String getTitleKey() {
		return getString(R.string.test);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressContainer = findViewById(R.id.progress_container);
		// The progress view stays visible, and the selector hidden, until categories arrive.
		setViewVisibility(progressContainer, View.VISIBLE);
		topicSelector = findViewById(R.id.topicSelector);
		setViewVisibility(topicSelector, View.GONE);
		View v = findViewById(R.id.btnSend);
		if (v != null) {
			v.setOnClickListener(new ServiceDeskClickListener(this));
		}
		
		messageInput = (EditText)findViewById(R.id.customMessage);
		topicWheel = (AbstractWheelView)findViewById(R.id.topicSelector);
		// Starts with an empty adapter; showCategories or a code-49 message replaces it with a
		// CategoryWheelAdapter.
		WheelViewAdapter adapter = new WheelViewAdapter(this, new String[0]);
		adapter.setItemResource(R.layout.vwheel_item_wo_divider);
		adapter.setItemTextResource(R.id.text);
		adapter.setTextCentered(true);
		topicWheel.setViewAdapter(adapter);
		topicWheel.addScrollingListener(new WheelScrollListener(this));
		
		// Shows the keyboard and resizes the window around it; onDestroy resets the mode to
		// SOFT_INPUT_ADJUST_NOTHING.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		loadCategories();
	}
	
	final void submitMessage() {
		try {
			String errorMessage;
			String topicMessage = messageInput.getText().toString();
			// The empty-text check comes first, so an empty message gets the empty-message toast
			// even when categories exist. A ticket is sent only when the wheel exists and
			// categories are stored; otherwise the no-category toast is shown.
			if (TextFormat.isEmptyText(topicMessage)) {
				errorMessage = getString(R.string.service_desk__input_error__empty_message);
			} else if (topicWheel != null && ServerConfig.getInstance().hasCategories()) {
				submitTicket(selectedCategoryId(), topicMessage);
				return;
			} else {
				errorMessage = getString(R.string.service_desk__input_error__no_selected_category);
			}
			showToast(errorMessage);
		} catch (Exception e) {
			// Exceptions are only logged by their message, and no toast is shown.
			ErrorLogger.log(e.getMessage());
		}
	}
	
	final void scheduleReload() {
		// Posts a CategoriesReloadRunnable to the activity handler, to run after 5000 ms.
		handler.postDelayed(new CategoriesReloadRunnable(this), 5000);
	}
	
	/**
	 * Maps the wheel position to an index in ServerConfig's category list. The wheel must be built
	 * from that same list, in the same order.
	 */
	private int selectedCategoryId() {
		// Example: wheel position 2 returns the id of the third ServiceItem in the stored vector.
		return ((ServiceItem) ServerConfig.getInstance().getCategories().elementAt(topicWheel.getCurrentItem())).id;
	}
	
	/**
	 * Request bodies are newline-separated key=value lines. ServerConfig.serviceDeskHost is formatted in as
	 * the host.
	 */
	final void loadCategories() {
		// Example body with memberId 10, peerId 5 and peerIdDomain 7: product_type=1, ver=1,
		// member_type=2, id_member=10, peer_id=5, peer_id_domain=7, each on its own line.
		int idMember = ServerConfig.memberId;
		int peerId = ServerConfig.peerId;
		int peerIdDomain = ServerConfig.peerIdDomain;
		
		String url = String.format("http://%s/get_chain_categoryes", ServerConfig.serviceDeskHost);
		StringBuilder sb = new StringBuilder();
		sb.append("product_type=1\n");
        sb.append("ver=1\n");
        sb.append("member_type=2\n");
        sb.append("id_member=").append(idMember).append("\n");
        sb.append("peer_id=").append(peerId).append("\n");
        sb.append("peer_id_domain=").append(peerIdDomain).append("\n");
        
        runTask(url, sb.toString(), new CategoriesResponseHandler(this));
	}
	
	private void submitTicket(int categoryId, String questionOrMessage) {
		Calendar calendar = GregorianCalendar.getInstance();
		// create_datetime uses the current time in GMT, in day.month.year hour:minute:second form,
		// whatever the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
		String appInfo = DeviceInfo.getDescription(this);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("product_type=").append(1);
		sb.append('\n');
		sb.append("ver=").append(1);
		sb.append('\n');
		sb.append("member_type=").append(2);
		sb.append('\n');
		sb.append("id_member=").append(ServerConfig.memberId);
		sb.append('\n');
		sb.append("create_datetime=").append(sdf.format(calendar.getTime()));
		sb.append('\n');
		sb.append("id_class=").append(categoryId);
		sb.append('\n');
		// Both free-text values go through TextFormat.escapeLines before being written as a single
		// key=value line. chain_comment carries the DeviceInfo description plus a fixed
		// taxi;android;driver line.
		sb.append("message=").append(TextFormat.escapeLines(questionOrMessage));
		sb.append('\n');
		sb.append("chain_comment=");
		sb.append(TextFormat.escapeLines(appInfo + "\n" + "taxi;android;driver\n"));
		sb.append('\n');
		
		// Проверяем, есть ли к данному обращению привязка к заказу.
		AppState currentState = ServiceAccessor.getInstance().getCurrentState();
		// order_ident is added only while in OrderState and when the status text splits on ':'
		// into exactly two parts with a non-empty second part. Example: "A:123" with peerId
		// 5 and peerIdDomain 7 gives "5_7_123".
		if (currentState != null && currentState instanceof OrderState) {
			String orderIdFull = Taxometer.getInstance().getOrderId();
			if (!TextFormat.isEmptyText(orderIdFull)) {
				String[] parts = orderIdFull.split(":");
				if (parts.length == 2 && !TextFormat.isEmptyText(parts[1])) {
					sb.append("order_ident=");
					sb.append(String.format("%d_%d_%s", ServerConfig.peerId, ServerConfig.peerIdDomain, parts[1]));
					sb.append('\n');
				}
			}
		}
		
		// peer_id and peer_id_domain come after the optional order_ident, so they are always the
		// last two lines.
		sb.append("peer_id=").append(ServerConfig.peerId).append('\n');
		sb.append("peer_id_domain=").append(ServerConfig.peerIdDomain).append('\n');

		String url = String.format("http://%s/new_chain_and_ticket", ServerConfig.serviceDeskHost);
		// Posted to new_chain_and_ticket on serviceDeskHost; ServiceDeskSendListener receives the
		// result.
		runTask(url, sb.toString(), new ServiceDeskSendListener(this));
	}
	
	final void onMessageSent() {		
		showToast(getString(R.string.service_desk__send_message_success));
		finish();
	}
	
	/**
	 * Stores the list in ServerConfig first, so selectedCategoryId indexes the same vector the
	 * wheel is built from. When ServerConfig reports no categories, the earlier adapter stays, yet
	 * the progress view is still hidden and the selector shown.
	 */
	void showCategories(Vector<ServiceItem> categories) {
		ServerConfig.getInstance().setCategories(categories);
		
		if (ServerConfig.getInstance().hasCategories()) {
			WheelViewAdapter adapter = new CategoryWheelAdapter(this, this, categories.toArray(new ServiceItem[categories.size()]));
			adapter.setItemResource(R.layout.vwheel_item_wo_divider);
			adapter.setItemTextResource(R.id.text);
			adapter.setTextCentered(true);
			topicWheel.setViewAdapter(adapter);
		}
		
		setViewVisibility(progressContainer, View.GONE);
		setViewVisibility(topicSelector, View.VISIBLE);
	}
	
	final void showAlert(String msg) {
		showErrorDialog(msg);
	}

	/**
	 * Shows the message, then schedules a reload after scheduleReload's 5-second delay.
	 */
	final void showErrorAndRetry(String message) {
		showToast(message);
		scheduleReload();
	}
	
	@Override
	protected void handleServiceMessage(BusMessage msg) {
		// 49: result of loading the service desk categories
		if (msg.code == 49) {
			// The payload must be a Boolean. On true the wheel is rebuilt from the categories
			// already in ServerConfig; on false loading is retried later.
			boolean result = (Boolean) msg.payload;
			if (result) {
				if (ServerConfig.getInstance().hasCategories()) {
					Vector<ServiceItem> categories = ServerConfig.getInstance().getCategories();
					WheelViewAdapter adapter = new CategoryWheelAdapter(this, this, categories.toArray(new ServiceItem[categories.size()]));
					adapter.setItemResource(R.layout.vwheel_item_wo_divider);
					adapter.setItemTextResource(R.id.text);
					adapter.setTextCentered(true);
					topicWheel.setViewAdapter(adapter);
				}
				
				setViewVisibility(progressContainer, View.GONE);
				setViewVisibility(topicSelector, View.VISIBLE);
			} else {
				scheduleReload();
			}
		} else {
			// Every other code goes to the base handler.
			super.handleServiceMessage(msg);
		}
	}
	
	@Override
	public void onDestroy() {
		// Undoes the soft input mode set in onCreate before the base teardown runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onDestroy();
	}
}
