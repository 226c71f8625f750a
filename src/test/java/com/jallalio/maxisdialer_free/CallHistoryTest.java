/*
 * Tests the call-history tab end to end. Each test inserts contact and call-log rows, opens the
 * history tab, waits for the expected row count, then taps rows, buttons and dialog items. It
 * checks the resulting dial intents, analytics log lines, interstitial timestamps and permission
 * requests. openDetail turns a row tap into a CallLogDetailActivity built from the started intent,
 * so detail assertions run against the screen the tap asked for.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallalio.maxisdialer_free.component.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallHistoryTest extends AppTest {

    private MainActivity activity;
    private RecyclerView list;

    private void openHistory(int rows) {
        activity = startMain(new Intent());
        // Index 1 is the History tab in MainActivity's tab order.
        CallHistoryFragment history = openTab(activity, 1);
        list = (RecyclerView) history.getView().findViewById(R.id.recycleViewCalLog);
        // The expected count is part of each test's setup. For example, one test expects 2 of 3
        // inserted calls because one of them is 70 days old.
        waitForRows(list, rows);
    }

    private void addAnnAndHerCall() {
        // Ann's saved number matches the call's number, so the list is expected to show her name
        // and number type rather than the digits.
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        addCall("0123456789", minutesAgo(5), CallLog.Calls.INCOMING_TYPE, 42);
    }

    private CallLogDetailActivity openDetail(int position) {
        row(list, position).performClick();
        settle();
        Intent intent = nextStarted(activity);
        // The tap must start the detail screen; any other start fails here before the detail is
        // built.
        assertEquals(CallLogDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallLogDetailActivity.class, intent).setup().get();
    }

    /**
     * Read at each call, so timestamps written just before a tap are compared against fresh time.
     */
    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    @Test
    public void listsRecentCallsNewestFirstWithNamesAndDirections() {
        addAnnAndHerCall();
        addCall("0199999999", minutesAgo(180), CallLog.Calls.MISSED_TYPE, 0);
        // This call is 70 days old, yet openHistory(2) expects only two rows. The list is expected
        // to leave a call this old out.
        addCall("0188888888", minutesAgo(70L * 24 * 60), CallLog.Calls.OUTGOING_TYPE, 10);
        openHistory(2);

        assertEquals("Ann", text(row(list, 0), R.id.contact_name));
        // Worked case: the call is dated 5 minutes back and Ann's number has TYPE_MOBILE, giving
        // "Mobile, 5 minutes ago".
        assertEquals("Mobile, 5 minutes ago", text(row(list, 0), R.id.contact_time));
        assertEquals("0199999999", text(row(list, 1), R.id.contact_name));
        // 180 minutes back shows as "3 hours ago", and a number with no contact is labelled
        // "Unsaved".
        assertEquals("Unsaved, 3 hours ago", text(row(list, 1), R.id.contact_time));
        ImageView indicator = (ImageView) row(list, 1).findViewById(R.id.call_indicator);
        // The missed call's indicator must come from the missed-call drawable resource.
        assertEquals(R.drawable.ic_communication_call_missed_24, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCallersPhotoStreamIsClosed() {
        // The photo stream is registered before the contact row, so the history row's photo load
        // opens it and must close it.
        AtomicBoolean closed = photo("content://photos/ann");
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "content://photos/ann");
        addCall("0123456789", minutesAgo(5), CallLog.Calls.INCOMING_TYPE, 42);
        openHistory(1);
        assertTrue(closed.get());
    }

    @Test
    public void aRowsCallButtonCallsThroughTheModeDialog() {
        addAnnAndHerCall();
        openHistory(1);
        row(list, 0).findViewById(R.id.call_action).performClick();
        settle();
        // Item 1 of the call-mode dialog is expected to produce the call-back dial string, with
        // "#" URL-encoded as %23, and to log action CALL2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:*120*60123456789%23", nextStarted(activity).getData().toString());
        // ShadowLog is cleared between tests, so index 0 is the first analytics event of this
        // test.
        String event = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(event, event.contains("action=CALL2") && event.contains("label=call_from_log"));
    }

    @Test
    public void theDetailShowsTheCallAndOffersItsActions() {
        addAnnAndHerCall();
        openHistory(1);
        CallLogDetailActivity detail = openDetail(0);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Ann", text(screen, R.id.contact_display_name));
        assertEquals("0123456789", text(screen, R.id.contact_number));
        // The expected label matches the app's spelling exactly.
        assertEquals("Incomming call", text(screen, R.id.text_call_type));
        assertEquals("42 seconds", text(screen, R.id.text_call_duration));
        // Only the shape of the time is checked (weekday, month, day, year, clock), because the
        // call time moves with the test's clock.
        assertTrue(text(screen, R.id.text_call_time).matches("\\w+day, \\w+ \\d+ \\d{4}, \\d\\d:\\d\\d:\\d\\d"));
        // The add-to-contacts row is hidden for a number that already has a contact.
        assertEquals(View.GONE, screen.findViewById(R.id.linear_add_to_contact).getVisibility());

        screen.findViewById(R.id.linear_call_idd).performClick();
        // The IDD row dials the number behind the IDD dial string and logs action CALL4 from the
        // contact-detail label.
        assertEquals("tel:1320060123456789", nextStarted(detail).getData().toString());
        String event = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(event, event.contains("action=CALL4") && event.contains("label=call_from_contact_detail"));

        screen.findViewById(R.id.image_action_send_message).performClick();
        Intent sms = nextStarted(detail);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0123456789", sms.getData().toString());

        screen.findViewById(R.id.linear_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.linear_edit_before_call).performClick();
        // The "edit before call" intent is fed to a new MainActivity. Its extra must reach the
        // dial pad field once that screen resumes.
        MainActivity main = startMain(nextStarted(detail));
        EditText field = (EditText) main.findViewById(R.id.text_phonenumber);
        assertEquals("0123456789", field.getText().toString());

        // The toolbar's home item must finish the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anUnsavedNumbersDetailOffersAddToContactsAndHidesModesThatAreOff() {
        addCall("0199999999", minutesAgo(5), CallLog.Calls.OUTGOING_TYPE, 3);
        openHistory(1);
        // The mode is switched off after the list loads but before the detail is built, so the
        // detail reads the new value when it lays out its rows.
        Global.IS_CALL_BACK = 0;
        CallLogDetailActivity detail = openDetail(0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_call_normal).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.linear_call_back).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_call_idd).getVisibility());
        detail.findViewById(R.id.linear_add_to_contact).performClick();
        Intent add = nextStarted(detail);
        // A number with no contact gets an add action that opens or creates a contact for its tel:
        // uri.
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertEquals("tel:0199999999", add.getData().toString());
    }

    @Test
    public void theInterstitialShowsOnlyAfterItsIntervalsAndThenOpensTheDetail() {
        addAnnAndHerCall();
        openHistory(1);
        // the first tap only starts the interval
        openDetail(0);
        // This stamp is recorded after the first tap and serves as the baseline for the next two
        // taps.
        long first = Global.lastShowCallLogInterstital;
        assertTrue(first > 0);
        // a contact interstitial a moment ago holds the call-log one back too
        Global.lastShowCallLogInterstital = now() - Global.showInterstitialAds - 1000;
        Global.lastShowContactInterstitial = now() - 1000;
        openDetail(0);
        // The stamp did not move, so no ad was shown, yet openDetail still saw the detail start.
        assertTrue(Global.lastShowCallLogInterstital < first);
        // past both intervals the ad shows and, once closed, the detail opens
        Global.lastShowContactInterstitial = now() - Global.crossShowInterstitalAds - 1000;
        openDetail(0);
        assertTrue(Global.lastShowCallLogInterstital >= first);
        // The new stamp is also saved to shared preferences, so it survives a restart of the app.
        assertEquals(Global.lastShowCallLogInterstital, RuntimeEnvironment.getApplication()
                .getSharedPreferences("maxis_call_back.df", Context.MODE_PRIVATE).getLong("LASTSHOWCALLLOGINTERSTITAL", 0));
    }

    @Test
    public void withoutCallLogPermissionTheListStaysEmptyAndAGrantPlacesNoCall() {
        addAnnAndHerCall();
        deny(Manifest.permission.READ_CALL_LOG);
        // With READ_CALL_LOG denied, the list is expected to stay empty, and the tab asks for the
        // permission.
        openHistory(0);
        assertEquals(Manifest.permission.READ_CALL_LOG,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This drains any start queued so far, so the null check below sees only what the grant
        // causes.
        nextStarted(activity);
        allow();
        // A grant reloads history but must start no activity, in particular no call.
        assertNull(nextStarted(activity));
    }

    @Test
    public void withoutCallPermissionARowsCallButtonOnlyAsksForIt() {
        addAnnAndHerCall();
        openHistory(1);
        // The denial comes after the list loaded, so only the call button meets the missing
        // permission.
        deny(Manifest.permission.CALL_PHONE);
        row(list, 0).findViewById(R.id.call_action).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The tap may queue a start, but it must not be a call.
        assertNotEquals(Intent.ACTION_CALL, nextStarted(activity).getAction());
        allow();
        // Granting afterwards places no call on its own; the user has to tap again.
        assertNull(nextStarted(activity));
    }
}
