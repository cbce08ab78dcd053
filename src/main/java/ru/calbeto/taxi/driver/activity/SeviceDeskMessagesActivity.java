/*
 * Shows the list of support replies and requests it from the service desk. onCreate registers the
 * activity handler with ServiceAccessor, wires the close button, attaches an empty MessagesAdapter
 * and calls loadReplies. loadReplies posts a get_reply request and passes the current session
 * counter to MessagesLoadCallback. A bus message with code 50 stores a new session counter and
 * reloads the list. markReplyRead reports a ticket as read, and postEvent forwards a
 * ServiceDeskUpdatePacket to the service.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.protocol.packets.ServiceDeskUpdatePacket;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

public class SeviceDeskMessagesActivity extends ActivityBase {
	MessagesAdapter repliesAdapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_desk_messages;
	}
	
	@Override
	protected String getTitleKey() {
		return getString(R.string.service_desk__answers_title);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and again in every onResume; onDestroy detaches it.
		ServiceAccessor.getInstance().registerListener(handler, true);
		View v = findViewById(R.id.btnClose);
		if (v != null) {
			v.setOnClickListener(new ServiceDeskMessagesClickListener(this));
		}

		ListView lvList = (ListView) findViewById(R.id.items);
		repliesAdapter = new MessagesAdapter(this, this, null);
		lvList.setAdapter(repliesAdapter);
		
		loadReplies();
	}
	
	final void loadReplies() {
		// The counter is read when the request is made and handed to the callback with it.
		int sessionCounter = ServerConfig.getSessionCounter();
		int idMember = ServerConfig.memberId;
		int peerId = ServerConfig.peerId;
		int peerIdDomain = ServerConfig.peerIdDomain;
		
		String url = String.format("http://%s/get_reply", ServerConfig.serviceDeskHost);
		StringBuilder sb = new StringBuilder();
		sb.append("product_type=1\n");
        sb.append("member_type=2\n");
        sb.append("ver=1\n");
        sb.append("id_member=").append(idMember).append("\n");
        sb.append("peer_id=").append(peerId).append("\n");
        sb.append("peer_id_domain=").append(peerIdDomain).append("\n");
        
        runTask(url, sb.toString(), new MessagesLoadCallback(this, sessionCounter));
	}
	
	final void scheduleRefresh() {
		// Posts a MessagesRefreshRunnable to the handler, to run after 15000 ms.
		handler.postDelayed(new MessagesRefreshRunnable(this), 15000);
	}
	
	final void closeScreen() {
		finish();
	}
	
	/**
	 * Sends the same fields as loadReplies plus a ticket line to reply_read, and passes the given
	 * counter to ReplyReadCallback.
	 */
	void markReplyRead(String ticket, int sessionCounter) {
		int idMember = ServerConfig.memberId;
		int peerId = ServerConfig.peerId;
		int peerIdDomain = ServerConfig.peerIdDomain;
		
		String url = String.format("http://%s/reply_read", ServerConfig.serviceDeskHost);
		StringBuilder sb = new StringBuilder();
		sb.append("product_type=1\n");
		sb.append("member_type=2\n");
		sb.append("ver=1\n");
		sb.append("ticket=").append(ticket).append("\n");
        sb.append("id_member=").append(idMember).append("\n");
        sb.append("peer_id=").append(peerId).append("\n");
        sb.append("peer_id_domain=").append(peerIdDomain).append("\n");
        
        runTask(url, sb.toString(), new ReplyReadCallback(this, sessionCounter));
	}
	
	void postEvent(int code) {
		ServiceDeskUpdatePacket m = new ServiceDeskUpdatePacket(code);
		ServiceAccessor.getInstance().sendHandlerMessage(m);
	}

	@Override
	protected void handleServiceMessage(BusMessage msg) {
		// 50: new session counter value, reload the replies
		if (msg.code == 50) {
			// The payload must be an Integer. It is saved to ServerConfig before loadReplies, so
			// the new request carries the updated counter.
			int token = (Integer)msg.payload;
			ServerConfig.setSessionCounter(token);
			
			loadReplies();
		}
		// Unlike SeviceDeskActivity, this passes every message to the base handler, code 50
		// included.
		super.handleServiceMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		ServiceAccessor.getInstance().detachListener(handler, true);
		// Debug mode is switched on in each onResume and off here when the screen is destroyed.
		ServerConfig.setDebugMode(false);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ServiceAccessor.getInstance().registerListener(handler, true);
		ServerConfig.setDebugMode(true);
	}
}
