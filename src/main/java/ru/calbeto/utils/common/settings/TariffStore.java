/*
 * Holds the server addresses parsed from a JSON array of "host:port" strings and the index of the
 * chosen one. That index is kept in shared preferences under "server_index". load reads the stored
 * index and returns its address, and save writes the current index back.
 */
package ru.calbeto.utils.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Vector;

/**
 * Постоянный список серверов из конфигурации приложения ("хост:порт" в каждой строке массива) и
 * выбранный в нём сервер (настройка "server_index").
 */
public class TariffStore {
    final Vector entries = new Vector();
    int selected;

    public TariffStore() {
    }

    public TariffStore(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            ServerAddress address = ServerAddress.parse(array.getString(i));
            // Entries that cannot be parsed are dropped, so indexes count only the valid
            // addresses.
            if (address != null) {
                entries.addElement(address);
            }
        }
    }

    public boolean hasEntries() {
        return entries.size() > 0;
    }

    public ServerAddress load(Context context, SharedPreferences prefs) {
        if (entries.size() == 0) {
            return null;
        }
        selected = prefs.getInt("server_index", 0);
        // An out-of-range stored index, such as 5 with three entries, falls back to the first
        // address.
        if (selected < 0 || selected >= entries.size()) {
            selected = 0;
        }
        return (ServerAddress) entries.elementAt(selected);
    }

    public void save(Context context, SharedPreferences prefs) {
        prefs.edit().putInt("server_index", selected).commit();
    }
}
