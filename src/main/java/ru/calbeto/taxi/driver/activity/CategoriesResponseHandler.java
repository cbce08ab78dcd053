/*
 * Parses the server's category list for the service desk screen. An error response or an ERROR
 * line shows a retry prompt, and an empty body schedules another load. Otherwise each id=name line
 * becomes a ServiceItem, and the list goes to showCategories.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.servicedesk.ServiceItem;
import ru.calbeto.taxi.driver.response.ServerResponse;
import ru.calbeto.taxi.driver.response.ServerResponseListener;
import ru.calbeto.taxi.driver.media.TextFormat;

class CategoriesResponseHandler implements ServerResponseListener {
	final SeviceDeskActivity activity;

	CategoriesResponseHandler(SeviceDeskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		if(response.error) {
			activity.showErrorAndRetry(response.message);
		} else {
			if(!TextFormat.isEmptyText(response.body)) {
				// строки ответа вида id=name
				String[] lines = response.body.split("\n");
				Vector items = new Vector();
				for(String line : lines) {
					int pos = line.indexOf('=');
					// Lines with no '=' are skipped, as are lines with '=' first (an empty id). A
					// non-numeric id makes parseInt throw out of this method.
					if(pos <= 0) {
						continue;
					}
					String id = line.substring(0, pos);
					String name = TextFormat.restoreSpaces(line.substring(pos + 1, line.length()));
					if(id.equalsIgnoreCase("ERROR")) {
						activity.showErrorAndRetry(name);
						return;
					}
					ServiceItem de = new ServiceItem(Integer.parseInt(id), name);
					items.add(de);
				}
				activity.showCategories(items);
			} else {
				activity.scheduleReload();
			}
		}
	}
}
