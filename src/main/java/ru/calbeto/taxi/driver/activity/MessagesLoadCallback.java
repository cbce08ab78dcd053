/*
 * Turns a service desk replies response into message rows and starts the follow-up calls. A
 * parsed, accepted body adds ticket answers and queries to the activity's adapter, then asks the
 * activity to mark the collected ticket ids read under the same session counter. A transport error
 * or a parse failure shows a toast and schedules another refresh. An empty body, a rejected status
 * or a missing data or replies key ends silently.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import ru.calbeto.taxi.driver.app.MessageItem;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.response.ServerResponse;
import ru.calbeto.taxi.driver.response.ServerResponseListener;
import ru.calbeto.utils.net.http.JsonUtils;

/**
 * Parses the replies JSON asked with sessionCounter. It adds new items to the list and marks the loaded
 * tickets read.
 */
class MessagesLoadCallback implements ServerResponseListener {
	final SeviceDeskMessagesActivity activity;
	/**
	 * Passed on unchanged to markReplyRead, which ties the read request to the session that asked
	 * for the replies.
	 */
	final int sessionCounter;
	
	MessagesLoadCallback(SeviceDeskMessagesActivity activity, int sessionCounter) {
		this.activity = activity;
		this.sessionCounter = sessionCounter;
	}

	@Override
	public void onResponse(ServerResponse response) {
		String message;
		if (!response.error) {
            String body = response.body;
            // An empty body ends handling with no toast and no refresh.
            if (TextFormat.isEmptyText(body)) return;
            Vector<MessageItem> items = new Vector<MessageItem>();
            try {
                JSONObject json = new JSONObject(body);
                // If isOk fails, or data or replies is absent, control reaches the final return
                // with no toast and no refresh.
                if (JsonUtils.isOk(json)) {
                    if (json.has("data")) {
                        json = json.getJSONObject("data");
                        if (json.has("replies")) {
                            // Collects the ticket ids as a comma-separated string; for example,
                            // tickets 12 and 15 give "12,15".
                            StringBuilder ticketIds = new StringBuilder();
                            JSONArray replies = json.getJSONArray("replies");
                            boolean hasTickets = false;
                            for (int i = 0; i < replies.length(); i++) {
                                JSONObject replyItem = replies.getJSONObject(i);
                                if (replyItem.has("tickets")) {
                                    JSONArray tickets = replyItem.getJSONArray("tickets");
                                    for (int j = 0; j < tickets.length(); j++) {
                                        JSONObject ticket = tickets.getJSONObject(j);
                                        // Each ticket becomes an answer row keyed by its id, with
                                        // line escapes in its text undone.
                                        items.add(new MessageItem(ticket.getInt("id"), activity.getString(R.string.service_desk__answer), TextFormat.unescapeLines(ticket.getString("text"))));
                                        // hasTickets places a comma before every id except the
                                        // first one across all replies.
                                        if (hasTickets) {
                                            ticketIds.append(",");
                                            ticketIds.append(ticket.getInt("id"));
                                        } else {
                                            ticketIds.append(ticket.getInt("id"));
                                            hasTickets = true;
                                        }
                                    }
                                }
                                if (replyItem.has("message")) {
                                    // A query without an id gets 0, which addNewItems never treats
                                    // as a duplicate.
                                    int id = replyItem.has("id") ? replyItem.getInt("id") : 0;
                                    items.add(new MessageItem(id, activity.getString(R.string.service_desk__query), TextFormat.unescapeLines(replyItem.getString("message"))));
                                }
                            }
                            // The adapter skips rows whose non-zero ids it already lists.
                            activity.repliesAdapter.addNewItems(items);
                            // Runs whenever any row was parsed, so when only query rows were
                            // parsed the id string passed here is empty.
                            if (items.size() > 0) {
                                activity.markReplyRead(ticketIds.toString(), sessionCounter);
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
                message = e.getMessage();
                activity.showToast(message);
                activity.scheduleRefresh();
                return;
            }
            return;
        } else {
            // For an error response, the server's message is shown, and the two calls below also
            // schedule a refresh.
            message = response.message;
        }
		activity.showToast(message);
		activity.scheduleRefresh();
	}
}
