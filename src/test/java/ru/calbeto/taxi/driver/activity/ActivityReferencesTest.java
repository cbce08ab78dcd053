/*
 * Tests two flows. In the first, a step change opens the referral screen, which leads to the
 * friends list and to a contact picker whose Send ends in an SMS intent. In the second, a
 * PositionObserver posted on the MessageBus opens the privacy policy screen. The nested Contacts
 * provider answers every query with three fixed rows and is registered under the contacts
 * authority, so the picker reads them. Robolectric records started activities without launching
 * them, so each one is built by hand from the intent its caller started.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PositionObserver;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityReferencesTest {
    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[] {"Анна", "+7901"});
            cursor.addRow(new Object[] {"Борис", "+7902"});
            cursor.addRow(new Object[] {"Вера", "+7903"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void keyCommandOpensReferralScreensAndInviteGoesToSms() throws Exception {
        // the referral data: the SMS text, then friends (date, done, plan, completed, name Анна / Борис)
        try (AppHarness app = new AppHarness("driver", "on 83 83 246=s:Ставь%20приложение 0=l:1764547200000,i:3,i:10,b:0,x:d090d0bdd0bdd0b0"
                + " 0=l:1764547200000,i:10,i:10,b:1,x:d091d0bed180d0b8d181")) {
            // Waits for the main screen to show "Свободен" before the step change is sent.
            app.shows("Свободен");
            app.activity.onStepChanged(162, 0);
            Intent open = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(ActivityReferences.class.getName(), open.getComponent().getClassName());
            ActivityReferences refs = Robolectric.buildActivity(ActivityReferences.class, open).setup().get();
            app.until("the SMS text", () -> AppHarness.texts(refs).contains("Ставь приложение"));

            refs.findViewById(R.id.btnFriends).performClick();
            Intent friends = shadowOf(refs).getNextStartedActivity();
            assertEquals(ActivityReferences_FriendsStatuses.class.getName(), friends.getComponent().getClassName());
            ActivityReferences_FriendsStatuses statuses = Robolectric.buildActivity(ActivityReferences_FriendsStatuses.class, friends).setup().get();
            ListView rows = statuses.findViewById(R.id.items);
            // Two friend records give two rows. The status joins the done and plan values, so i:3
            // and i:10 give "3 / 10".
            assertEquals(2, rows.getAdapter().getCount());
            View first = rows.getAdapter().getView(0, null, rows);
            assertEquals("3 / 10", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
            // The second friend's completed flag is b:1, so its completed marker is visible.
            assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.viewComplited).getVisibility());

            refs.findViewById(R.id.btnSend).performClick();
            Intent invite = shadowOf(refs).getNextStartedActivity();
            assertEquals(ActivityContactSelector.class.getName(), invite.getComponent().getClassName());
            // The provider is registered before the selector is built, so the selector's query
            // reaches Contacts.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
            ActivityContactSelector selector = Robolectric.buildActivity(ActivityContactSelector.class, invite).setup().get();
            app.idle(100);
            ListView list = selector.findViewById(R.id.items);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(3, list.getAdapter().getCount());
            // Taps rows 0, 2, 1 and 1. The second tap on row 1 undoes the first, which leaves rows
            // 0 and 2 selected: the button counts 2 and the address joins +7901 and +7903 with
            // ';'.
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 2, 2);
            list.performItemClick(null, 1, 1);
            list.performItemClick(null, 1, 1);
            assertEquals(View.VISIBLE, selector.findViewById(R.id.bottom).getVisibility());
            TextView send = selector.findViewById(R.id.btnSend);
            assertEquals(selector.getString(R.string.references__send_sms_n, 2), send.getText().toString());
            send.performClick();
            Intent sms = shadowOf(selector).getNextStartedActivity();
            // The SMS goes as ACTION_VIEW on "smsto:", with the numbers in the "address" extra and
            // the text in "sms_body".
            assertEquals(Intent.ACTION_VIEW, sms.getAction());
            assertEquals("smsto:", sms.getDataString());
            assertEquals("+7901;+7903", sms.getStringExtra("address"));
            assertEquals("Ставь приложение", sms.getStringExtra("sms_body"));
        }
    }

    @Test
    public void policyStopOpensThePolicyScreenWhichClosesByItsButton() throws Exception {
        try (AppHarness app = new AppHarness(null)) {
            // Waits until the activity reports registered, so the posted message has a receiver.
            app.until("the screen listens", () -> app.activity.registered);
            // what the service's privacy check (PolicyCheckCallback) posts when it stops the logon
            MessageBus.post(new PositionObserver("Примите политику", 0, "", 0));
            // Uses peek rather than get so the intent stays queued for getNextStartedActivity on
            // the next line.
            app.until("the policy screen", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
            Intent open = shadowOf(app.activity).getNextStartedActivity();
            ActivityPrivacyPolicy policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class, open).setup().get();
            assertEquals("Примите политику", ((TextView) policy.findViewById(R.id.policyText)).getText().toString());
            policy.findViewById(R.id.btnClose).performClick();
            assertTrue(policy.isFinishing());
            // The close button finishes the policy screen with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(policy).getResultCode());
        }
    }
}
