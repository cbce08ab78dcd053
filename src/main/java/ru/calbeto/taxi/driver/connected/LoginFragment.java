/*
 * Login screen that edits the login, password and server-list values of a TextInput. It keeps the
 * connect and register buttons' selected state in step with which required fields are empty.
 * Values go into the three fields in onCreateView and come back through saveLogin. A code-57 bus
 * message fills login and password from an SMS and saves them at once. An SMS receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 * loginInfo must be set, through the constructor or setInput, before onCreateView reads it.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.core.messages.DataMessage;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.input.TextInput;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;

public class LoginFragment extends TariffBaseFragment {
    TextInput loginInfo;
    TextView loginField, passwordField, serversField;
    /**
     * When true, the servers field is hidden, ignored by updateConnectButton and never written
     * back.
     */
    boolean serversFixed;
    View connectButton, registerButton;
    SmsReceiver smsReceiver;

    /**
     * This constructor leaves loginInfo null, so setInput must be called before the view is
     * created.
     */
    public LoginFragment() {
    }

    public LoginFragment(TextInput loginInfo) {
        super();
        this.firstAttach = false;
        setInput(loginInfo);
    }

    // Highlights the register button while a required field is still empty
    final void updateConnectButton() {
        // && binds tighter than ||, so each line is its own test. isValid decides whether an empty
        // login counts, isEmpty whether an empty password counts, and isFocused whether empty
        // servers count, when servers are not fixed.
        boolean incomplete = loginInfo.isValid() && TextFormat.isEmptyText(loginField.getText().toString())
                    || loginInfo.isEmpty() && TextFormat.isEmptyText(passwordField.getText().toString())
                    || !serversFixed && loginInfo.isFocused() && TextFormat.isEmptyText(serversField.getText().toString());

        // When disable_sr is true, the connect button stays selected even with empty fields,
        // matching the hidden register button.
        if (incomplete && !ServerConfig.getInstance().getConfigBoolean(getActivity(), "disable_sr", false)) {
            if (registerButton != null) {
                registerButton.setSelected(true);
            }

            if (connectButton != null) {
                connectButton.setSelected(false);
            }
        }
        else {
            if (registerButton != null) {
                registerButton.setSelected(false);
            }

            if (connectButton != null) {
                connectButton.setSelected(true);
            }
        }
    }

    final void sendServers() {
        try {
            // The servers text is posted on the bus under code 53. Any failure is logged and
            // shown, not thrown.
            MessageBus.send(new BusMessage(53, serversField.getText().toString()));
        }
        catch (Exception e) {
            Logger.log(e);
            ErrorLogger.show(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_v2, null);
        LoginTextWatcher watcher = new LoginTextWatcher(LoginFragment.this);

        loginField = (TextView) rootView.findViewById(R.id.login);
        passwordField = (TextView) rootView.findViewById(R.id.password);
        // When hasServerList is true the servers field is hidden, and saveLogin never writes it back.
        serversFixed = ServerConfig.getInstance().hasServerList();
        serversField = (TextView) rootView.findViewById(R.id.servers);

        if (serversFixed) {
            serversField.setVisibility(View.GONE);
        }

        // The login, password and servers fields are loaded from getValue, getHint and getError,
        // the same three values saveLogin writes back with the setters.
        loginField.setText(loginInfo.getValue());

        if (!loginInfo.isValid()) {
            // The field is masked like a password when isValid is false; the two checks below mask
            // the other fields the same way.
            loginField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        passwordField.setText(loginInfo.getHint());

        if (!loginInfo.isEmpty()) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (!serversFixed) {
            serversField.setText(loginInfo.getError());
            if (!loginInfo.isFocused()) {
                serversField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        // One watcher is shared by all three fields.
        loginField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);
        serversField.addTextChangedListener(watcher);

        connectButton = rootView.findViewById(R.id.connect_button);

        connectButton.setOnClickListener(new ConnectClickListener(LoginFragment.this));

        registerButton = rootView.findViewById(R.id.register);

        if (registerButton != null) {
            if (ServerConfig.getInstance().getConfigBoolean(getActivity(), "disable_sr", false)) {
                registerButton.setVisibility(View.GONE);
            }
            else {
                registerButton.setOnClickListener(new RegisterClickListener(LoginFragment.this));
            }
        }
        // Sets the buttons' initial state from the loaded text before the view is first shown.
        updateConnectButton();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SMS_RECEIVED broadcasts go to an SmsReceiver bound to this fragment until onDestroy.
        smsReceiver = new SmsReceiver(this);
        getActivity().registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having run.
        getActivity().unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    public void setInput(TextInput inputValue) {
        this.loginInfo = inputValue;
    }

    @Override
    public boolean handleEvent(BusMessage event) {
        if (event.code == 57) {
            // Any code-57 message must be a DataMessage. The fields must also already exist, so
            // this assumes onCreateView has run.
            DataMessage sms = (DataMessage) event;
            loginField.setText(sms.getLogin());
            passwordField.setText(sms.getPassword());
            saveLogin();
        }

        // The superclass also gets every event, including code 57.
        return super.handleEvent(event);
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

    protected void saveLogin() {
        loginInfo.setValue(loginField.getText());
        loginInfo.setHint(passwordField.getText());
        if (!serversFixed) {
            loginInfo.setError(serversField.getText());
        }

        // clear runs only after all values are copied into loginInfo.
        loginInfo.clear();
    }
}
