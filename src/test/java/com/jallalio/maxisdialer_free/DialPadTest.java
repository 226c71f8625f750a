/*
 * Drives the dial pad tab through real clicks and checks what the number field holds, what the
 * suggestion list shows, which intents are started, which dialog appears and which permissions are
 * requested. open() starts MainActivity, opens tab 0 and stores the fragment and its number field,
 * which press, longPress and nextCall then read, so every test calls open() before using them.
 * Contacts are added and permissions denied before open(). onlyNormalCall runs after it, because
 * the start reads the saved settings into Global (see StartAndSettingsTest) and would overwrite
 * flags set earlier.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jallalio.maxisdialer_free.component.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCallLogCalls;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialPadTest extends AppTest {

    /**
     * Set by open(); null until a test calls it.
     */
    private MainActivity activity;
    private DialPadFragment dialPad;
    private EditText field;

    private void open() {
        activity = startMain(new Intent());
        dialPad = openTab(activity, 0);
        field = (EditText) dialPad.getView().findViewById(R.id.text_phonenumber);
    }

    /**
     * Clicks each key in the given order, then calls settle() once after the last click, so work
     * posted by all of them runs before the test reads the field or the list.
     */
    private void press(int... ids) {
        for (int id : ids) {
            dialPad.getView().findViewById(id).performClick();
        }
        settle();
    }

    /**
     * Unlike press, this runs no settle() after the long click; the tests read the field right
     * after it.
     */
    private void longPress(int id) {
        dialPad.getView().findViewById(id).performLongClick();
    }

    /**
     * Takes the next intent the activity started and fails unless it is ACTION_CALL. The tel: URI
     * comes back as a string, with '#' shown as %23 where the number has one.
     */
    private String nextCall() {
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().toString();
    }

    /**
     * Turns off the call-back and IDD modes so only normal call stays on. With a single mode on,
     * the call button dials at once instead of showing the mode dialog (see
     * withOneModeOnItIsUsedWithoutADialog).
     */
    private static void onlyNormalCall() {
        Global.IS_CALL_BACK = Global.IS_IDD_CALL = 0;
    }

    @Test
    public void keysAppendWhenUnfocusedAndInsertAtTheCaretWhenFocused() {
        open();
        // Unfocused, every key appends, so the field reads "123*#".
        press(R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_star, R.id.number_hash);
        assertEquals("123*#", field.getText().toString());
        field.requestFocus();
        // The caret sits after the "1", so the 9 and the 0 go in there and move the caret to 3.
        // The long press on zero then adds a "+" at that caret, keeping the 0 just typed, which
        // gives "190+23*#".
        field.setSelection(1);
        press(R.id.number_9, R.id.number_zero);
        longPress(R.id.number_zero);
        assertEquals("190+23*#", field.getText().toString());
    }

    @Test
    public void deleteRemovesTheLastCharacterTheOneBeforeTheCaretOrTheSelection() {
        open();
        field.setText("12345");
        // Unfocused, delete drops the last character: "12345" becomes "1234".
        press(R.id.number_delete);
        assertEquals("1234", field.getText().toString());
        field.requestFocus();
        field.setSelection(2);
        // With the caret at 2, the "2" before it goes and the caret moves back to 1.
        press(R.id.number_delete);
        assertEquals("134", field.getText().toString());
        assertEquals(1, field.getSelectionStart());
        field.setSelection(1, 3);
        // The selected "34" is removed as a whole, leaving "1".
        press(R.id.number_delete);
        assertEquals("1", field.getText().toString());
        field.setSelection(0);
        // At caret 0 there is nothing before the caret, so the text stays.
        press(R.id.number_delete);
        assertEquals("1", field.getText().toString());
        // A long press clears the whole field.
        longPress(R.id.number_delete);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void typedDigitsSuggestContactsAndATapCallsOne() {
        // Ann's number keeps its dashes and starts with 60, yet it matches the typed digits. Bob's
        // number has no "123" in it, so only Ann's row should come.
        addPhone("ann", "Ann", "60-123-4567", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        addPhone("bob", "Bob", "0199999999", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        open();
        onlyNormalCall();
        // the leading 0 is dropped: "0123" is searched as "123"
        press(R.id.number_zero, R.id.number_1, R.id.number_2, R.id.number_3);
        RecyclerView list = (RecyclerView) dialPad.getView().findViewById(R.id.contact_suggestion_recyleview);
        waitForRows(list, 1);
        assertEquals("Ann", text(row(list, 0), R.id.contact_display_name));
        // The tap dials the stored number exactly as saved, dashes and all.
        row(list, 0).performClick();
        assertEquals("tel:60-123-4567", nextCall());
    }

    @Test
    public void aSuggestionsPhotoStreamIsClosed() {
        // photo() gives a flag for that photo URI, and Ann's phone row is made with the same URI.
        // Once her row shows, the flag must be true, meaning the stream opened for the row's photo
        // has been closed.
        AtomicBoolean closed = photo("content://photos/ann");
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "content://photos/ann");
        open();
        press(R.id.number_1, R.id.number_2, R.id.number_3);
        waitForRows((RecyclerView) dialPad.getView().findViewById(R.id.contact_suggestion_recyleview), 1);
        assertTrue(closed.get());
    }

    @Test
    public void callButtonFillsTheLastOutgoingNumberThenCallsIt() {
        // Robolectric answers CallLog.Calls.getLastOutgoingCall itself
        ShadowCallLogCalls.setLastOutgoingCall("0122222222");
        open();
        onlyNormalCall();
        // With the field empty, the first press only fills in the last outgoing number and starts
        // nothing; the second press then calls it.
        press(R.id.dialpad_call_button);
        assertEquals("0122222222", field.getText().toString());
        assertNull(nextStarted(activity));
        press(R.id.dialpad_call_button);
        assertEquals("tel:0122222222", nextCall());
    }

    @Test
    public void withoutCallLogPermissionTheCallButtonLeavesTheFieldEmpty() {
        ShadowCallLogCalls.setLastOutgoingCall("0122222222");
        // Without READ_CALL_LOG the last outgoing number is not read, so the press leaves the
        // field empty.
        deny(Manifest.permission.READ_CALL_LOG);
        open();
        press(R.id.dialpad_call_button);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void addButtonOpensCreateContactForTheTypedNumber() {
        open();
        press(R.id.number_1, R.id.number_2);
        // The typed "12" must reach the tel: data, and EXTRA_FORCE_CREATE must be true.
        press(R.id.number_add);
        Intent intent = nextStarted(activity);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, intent.getAction());
        assertEquals("tel:12", intent.getData().toString());
        assertTrue(intent.getBooleanExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, false));
    }

    @Test
    public void theDialogListsTheEnabledModesAndTheChosenOneIsCalledAndTracked() {
        open();
        // All three modes stay on here, so the press shows the mode dialog rather than calling.
        field.setText("0123456789");
        press(R.id.dialpad_call_button);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Call", "Call Roam 120", "Call IDD 132"), Arrays.asList(dialog.getItems()));
        // Item 2 is the IDD mode. "0123456789" has its leading 0 turned into 60, then gets 00 and
        // 132 in front, giving "1320060123456789".
        dialog.clickOnItem(2);
        assertEquals("tel:1320060123456789", nextCall());
        // The first log line under the tag "Analytics" is the event the call sent; its text
        // doubles as the failure message.
        String event = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(event, event.contains("action=CALL4") && event.contains("label=call_from_main"));
    }

    @Test
    public void withOneModeOnItIsUsedWithoutADialog() {
        open();
        // Only call-back is left on, so the number goes through that mode with no dialog. The
        // leading 0 becomes 60 inside "*120*...#", with '#' sent as %23.
        Global.IS_NORMAL_CALL = Global.IS_IDD_CALL = 0;
        field.setText("0123456789");
        press(R.id.dialpad_call_button);
        assertEquals("tel:*120*60123456789%23", nextCall());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutCallPermissionItIsAskedAndAGrantDialsTheField() {
        deny(Manifest.permission.CALL_PHONE);
        open();
        field.setText("0123");
        // Instead of calling, the press asks for CALL_PHONE with request code 1; an intent is
        // started, but it is not a call.
        press(R.id.dialpad_call_button);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, nextStarted(activity).getAction());
        // Granting is enough: the call of the field's "0123" follows with no further press.
        allow();
        assertEquals("tel:0123", nextCall());
    }

    @Test
    public void aSuggestionTappedWithoutCallPermissionIsCalledOnTheGrant() {
        addPhone("ann", "Ann", "60-123-4567", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        deny(Manifest.permission.CALL_PHONE);
        open();
        press(R.id.number_1, R.id.number_2, R.id.number_3);
        RecyclerView list = (RecyclerView) dialPad.getView().findViewById(R.id.contact_suggestion_recyleview);
        waitForRows(list, 1);
        // Tapping a suggestion without CALL_PHONE also asks first; the grant then calls the tapped
        // contact's stored number.
        row(list, 0).performClick();
        assertNotEquals(Intent.ACTION_CALL, nextStarted(activity).getAction());
        allow();
        assertEquals("tel:60-123-4567", nextCall());
    }

    @Test
    public void withoutContactsPermissionItIsAskedAndAGrantBringsSuggestions() {
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        deny(Manifest.permission.READ_CONTACTS);
        // Without READ_CONTACTS the start itself asks, with request code 101, before any key is
        // pressed.
        open();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        allow();
        // After the grant, the same typed digits bring up Ann's row.
        press(R.id.number_1, R.id.number_2, R.id.number_3);
        waitForRows((RecyclerView) dialPad.getView().findViewById(R.id.contact_suggestion_recyleview), 1);
    }
}
