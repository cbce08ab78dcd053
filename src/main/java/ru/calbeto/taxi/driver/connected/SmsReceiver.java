/*
 * Reads incoming SMS text as a settings block and fills the owning LoginFragment's login, password
 * and server fields from it. Every PDU in the broadcast is decoded and the bodies are joined in
 * order, and MainActivity.parseSettingsBlock splits the result into a Vector. Items 1, 3 and 5 are
 * flags where "1" masks the following field as a password, and items 2, 4 and 6 are the field
 * values. Once login, password and, unless servers are fixed, the server field are all filled, it
 * saves the login.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.view.inputmethod.EditorInfo;

import java.util.Vector;

import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.media.TextFormat;

class SmsReceiver extends BroadcastReceiver {
    final LoginFragment owner;

    SmsReceiver(LoginFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String str = "";
        if (bundle != null) {
            // The SMS broadcast stores raw messages under the "pdus" extra, so a message split
            // into several parts is read back as one text.
            Object[] pdus = (Object[]) bundle.get("pdus");        // на телефоне получаем массив из пакетов (pdu)
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);            // вытаскиваем из них сообщения
                str += msgs[i].getMessageBody().toString();                        // содержимое
            }

            Vector items = MainActivity.parseSettingsBlock(str);
            if (items != null && items.size() > 1) {
                // A flag of "1" masks the login field; any other value shows it as plain text.
                if (((String) items.elementAt(1)).equalsIgnoreCase("1"))
                    owner.loginField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                else
                    owner.loginField.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                // An empty value keeps whatever the field already holds.
                if (!TextFormat.isEmptyString((String) items.elementAt(2)))
                    owner.loginField.setText((String) items.elementAt(2));

                if (((String) items.elementAt(3)).equalsIgnoreCase("1"))
                    owner.passwordField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                else
                    owner.passwordField.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                if (!TextFormat.isEmptyString((String) items.elementAt(4)))
                    owner.passwordField.setText((String) items.elementAt(4));

                // When the fragment has fixed servers, items 5 and 6 are not used.
                if (!owner.serversFixed) {
                    if (((String) items.elementAt(5)).equalsIgnoreCase("1"))
                        owner.serversField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    else
                        owner.serversField.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    if (!TextFormat.isEmptyString((String) items.elementAt(6)))
                        owner.serversField.setText((String) items.elementAt(6));
                }

                // Saving needs a non-empty login and password, plus a server entry unless servers
                // are fixed.
                if (!TextFormat.isEmptySequence(owner.loginField.getText()) && !TextFormat.isEmptySequence(owner.passwordField.getText()) && (owner.serversFixed || !TextFormat.isEmptySequence(owner.serversField.getText()))) {
                    owner.saveLogin();
                }
            }
        }
    }
}
