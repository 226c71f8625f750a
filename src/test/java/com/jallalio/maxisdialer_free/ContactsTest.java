/*
 * Tests the contacts tab and the contact detail screen. Each test inserts phone rows, opens the
 * contacts tab, waits for the expected row count and then drives the search box, taps, long
 * presses, dialogs and menus. It checks the intents started, the clipboard, analytics log lines,
 * interstitial timestamps and permission requests. openDetail builds a ContactDetailActivity from
 * the intent a tap started and waits until both of Ann's numbers are listed, so most detail tests
 * start from that state.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jallalio.maxisdialer_free.component.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

    private MainActivity activity;
    private ContactFragment contacts;
    private RecyclerView list;

    private void addAnnAndBob() {
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // Same lookup key "ann" as the row above, so Ann is one contact with a mobile and a home
        // number. The list then holds two contacts, Ann and Bob.
        addPhone("ann", "Ann", "0387654321", ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        addPhone("bob", "Bob", "0199999999", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
    }

    private void openContacts(int rows) {
        activity = startMain(new Intent());
        // Index 2 is the Contacts tab in MainActivity's tab order.
        contacts = openTab(activity, 2);
        list = (RecyclerView) contacts.getView().findViewById(R.id.recycleViewContact);
        waitForRows(list, rows);
    }

    /**
     * The click may post work, so settle runs it before the started intent is read. The result is
     * null when nothing started.
     */
    private Intent tapContact(int position) {
        row(list, position).performClick();
        settle();
        return nextStarted(activity);
    }

    private ContactDetailActivity openDetail() {
        addAnnAndBob();
        openContacts(2);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, tapContact(0)).setup().get();
        LinearLayout phones = (LinearLayout) detail.findViewById(R.id.layout_phone_list);
        // Phone rows load in the background, so the wait covers both of Ann's numbers being added
        // as child views.
        waitFor(() -> phones.getChildCount() == 2);
        return detail;
    }

    @Test
    public void listsContactsFilteredByTheSearchBoxAndATapOpensTheDetail() {
        addAnnAndBob();
        openContacts(2);
        assertEquals("Ann", text(row(list, 0), R.id.contact_display_name));
        EditText search = (EditText) contacts.getView().findViewById(R.id.search_contact);
        // Typing "bo" filters the list down to Bob. This shows the search matches names, not only
        // the start of the list.
        search.setText("bo");
        waitForRows(list, 1);
        assertEquals("Bob", text(row(list, 0), R.id.contact_display_name));

        Intent intent = tapContact(0);
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail is opened by the contact's lookup key, passed as the "LOOKUP_KEY" extra.
        assertEquals("bob", intent.getStringExtra("LOOKUP_KEY"));

        // Clearing the search field must restore the full list of two contacts.
        contacts.getView().findViewById(R.id.detele_search).performClick();
        assertEquals("", search.getText().toString());
        waitForRows(list, 2);
    }

    @Test
    public void theInterstitialShowsOnlyAfterItsIntervalsAndThenOpensTheDetail() {
        addAnnAndBob();
        openContacts(2);
        long now = Calendar.getInstance().getTimeInMillis();
        // This stamp is past the contact interval, but the call-log stamp set next is only a
        // moment old.
        Global.lastShowContactInterstitial = now - Global.showInterstitialAds - 1000;
        Global.lastShowCallLogInterstital = now - 1000;
        assertEquals("ann", tapContact(0).getStringExtra("LOOKUP_KEY"));
        // The recent call-log ad held this one back: the stamp stayed below now, and the detail
        // opened directly.
        assertTrue(Global.lastShowContactInterstitial < now);

        // The call-log stamp is moved past the cross interval, so both rules now allow an ad.
        Global.lastShowCallLogInterstital = now - Global.crossShowInterstitalAds - 1000;
        assertEquals("ann", tapContact(0).getStringExtra("LOOKUP_KEY"));
        // The ad was shown, since the stamp moved to now or later, and the detail still opened.
        assertTrue(Global.lastShowContactInterstitial >= now);
        // Exactly one start per tap: the detail is not launched twice around the ad.
        assertNull(nextStarted(activity));
    }

    @Test
    public void aTappedContactOpensWhenTheInterstitialClosesAfterTheScreenResumed() {
        addAnnAndBob();
        openContacts(2);
        // A stamp of 1 lies far in the past, so both intervals have elapsed and the tap is
        // expected to trigger the ad.
        Global.lastShowContactInterstitial = Global.lastShowCallLogInterstital = 1;
        row(list, 0).performClick();
        // the ad covers MainActivity, which resumes before the ad reports its close
        main.pause().resume();
        settle();
        assertEquals("ann", nextStarted(activity).getStringExtra("LOOKUP_KEY"));
    }

    @Test
    public void aContactsPhotoStreamIsClosed() {
        // The photo stream is registered before the contact row, so loading the contact's photo
        // opens it and must close it.
        AtomicBoolean closed = photo("content://photos/ann");
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "content://photos/ann");
        openContacts(1);
        assertTrue(closed.get());
    }

    @Test
    public void withoutContactsPermissionItIsAskedAndAGrantLoadsTheList() {
        addAnnAndBob();
        deny(Manifest.permission.READ_CONTACTS);
        openContacts(0);
        // With READ_CONTACTS denied, the tab asks for it with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        allow();
        // After the grant, the list loads both contacts without the tab being reopened.
        waitForRows(list, 2);
    }

    @Test
    public void aDeniedContactsRequestResumesWithoutACrashOrANewRequestAndLeavesTheListEmpty() {
        addAnnAndBob();
        deny(Manifest.permission.READ_CONTACTS);
        openContacts(0);
        // The request object is kept to compare identity after the resume below.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        answerLastRequest(false);
        // A denial leaves the list empty; onResume must neither query nor crash.
        assertEquals(0, list.getAdapter().getItemCount());
        // the resume asks no more
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void theDetailShowsTheNameAndEachNumberWithItsType() {
        ContactDetailActivity detail = openDetail();
        CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar);
        assertEquals("Ann", toolbar.getTitle().toString());
        LinearLayout phones = (LinearLayout) detail.findViewById(R.id.layout_phone_list);
        // Rows appear in insertion order, each with its number and the type's label.
        assertEquals("0123456789", text(phones.getChildAt(0), R.id.contact_phone));
        assertEquals("Mobile", text(phones.getChildAt(0), R.id.contact_type));
        assertEquals("Home", text(phones.getChildAt(1), R.id.contact_type));
        // A divider shows under each number except the last one.
        assertEquals(View.VISIBLE, phones.getChildAt(0).findViewById(R.id.devider).getVisibility());
        assertEquals(View.GONE, phones.getChildAt(1).findViewById(R.id.devider).getVisibility());
    }

    @Test
    public void aRecreatedDetailListsTheNumbersAgain() {
        addAnnAndBob();
        openContacts(2);
        ActivityController<ContactDetailActivity> detail = Robolectric.buildActivity(ContactDetailActivity.class, tapContact(0)).setup();
        waitFor(() -> ((LinearLayout) detail.get().findViewById(R.id.layout_phone_list)).getChildCount() == 2);
        // a rotation: the retained loader hands its cursor to the new activity
        detail.recreate();
        waitFor(() -> ((LinearLayout) detail.get().findViewById(R.id.layout_phone_list)).getChildCount() == 2);
    }

    @Test
    public void holdingANumberOffersCopyWithoutCallingIt() {
        ContactDetailActivity detail = openDetail();
        // With the call-back and IDD modes off, the hold must still show only a dialog and not
        // start a call.
        Global.IS_CALL_BACK = Global.IS_IDD_CALL = 0;
        View first = ((LinearLayout) detail.findViewById(R.id.layout_phone_list)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The looper is held down for one second, longer than the long-press timeout, so the press
        // counts as a hold before ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(detail));
    }

    @Test
    public void aNumberIsCalledTextedAndCopiedAndTheMenuEditsTheContact() {
        ContactDetailActivity detail = openDetail();
        View second = ((LinearLayout) detail.findViewById(R.id.layout_phone_list)).getChildAt(1);
        second.performClick();
        settle();
        // Item 0 of the mode dialog dials the plain number and logs action CALL1 from the
        // contact-detail label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tel:0387654321", nextStarted(detail).getData().toString());
        String event = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(event, event.contains("action=CALL1") && event.contains("label=call_from_contact_detail"));

        // The message icon inside the row sends an SMS to that row's number.
        second.findViewById(R.id.contact_message).performClick();
        assertEquals("smsto:0387654321", nextStarted(detail).getData().toString());

        second.performLongClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        ((AlertDialog) copy).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0387654321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.contact_detail_edit);
        Intent edit = nextStarted(detail);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The edit intent points at the contact's lookup uri for "ann", followed by a further path
        // segment.
        assertTrue(edit.getData().toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/ann/"));
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutCallPermissionTheDetailOnlyAsksForIt() {
        ContactDetailActivity detail = openDetail();
        // The denial comes after the detail loaded, so only the tap meets the missing permission.
        deny(Manifest.permission.CALL_PHONE);
        ((LinearLayout) detail.findViewById(R.id.layout_phone_list)).getChildAt(0).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // The tap may queue a start, but it must not be a call.
        assertNotEquals(Intent.ACTION_CALL, nextStarted(detail).getAction());
    }
}
