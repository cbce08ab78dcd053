/*
 * Keeps the login form's login, password and server list in memory, loaded from preferences at
 * construction and written back only by clear. The setters change memory alone, so edits are lost
 * unless clear runs. The three boolean getters read visibility flags from the same preferences on
 * every call.
 */
package ru.calbeto.taxi.driver.input;

import android.content.SharedPreferences;

import ru.calbeto.taxi.driver.service.ServiceAccessor;

/**
 * Данные входа: логин (value), пароль (hint) и список серверов (error) в настройках приложения.
 * Флаги видимости полей приходят с сервера (ServerConfig.applyServerSettings).
 */
public class LoginInput implements TextInput {
    final SharedPreferences prefs;
    CharSequence login, password, servers;

    public LoginInput(SharedPreferences prefs) {
        this.prefs = prefs;
        // A key that was never saved reads as an empty string.
        login = prefs.getString("login", "");
        password = prefs.getString("password", "");
        servers = prefs.getString("servers", "");
    }

    /**
     * Сохраняет данные входа и подключается к серверу.
     */
    @Override
    public void clear() {
        // commit writes before returning, so the saved strings are already in the preferences when
        // initAppParams is called.
        prefs.edit().putString("login", login.toString()).putString("password", password.toString())
                .putString("servers", servers.toString()).commit();
        ServiceAccessor.getInstance().initAppParams();
    }

    @Override
    public String getValue() {
        return login.toString();
    }

    @Override
    public boolean isValid() {
        // A flag that was never stored counts as visible.
        return prefs.getBoolean("login_is_visible", true);
    }

    @Override
    public String getHint() {
        return password.toString();
    }

    @Override
    public boolean isEmpty() {
        return prefs.getBoolean("password_is_visible", true);
    }

    @Override
    public String getError() {
        return servers.toString();
    }

    @Override
    public boolean isFocused() {
        return prefs.getBoolean("servers_is_visible", true);
    }

    @Override
    public void setValue(CharSequence value) {
        login = value;
    }

    @Override
    public void setHint(CharSequence hint) {
        password = hint;
    }

    @Override
    public void setError(CharSequence message) {
        servers = message;
    }
}
