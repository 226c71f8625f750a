/*
 * Base class for the screen tests. Before each test it installs the phone's providers and allowed
 * permissions and resets the app's static settings. Its static helpers let a test insert contact
 * and call-log rows, start MainActivity, switch tabs and run the main looper until lists fill.
 * startMain must run before answerLastRequest or allow, because those act on the controller it
 * stores. nextStarted consumes each started intent from the shadow's queue, so a second call sees
 * the next one or null.
 */
package com.jallalio.maxisdialer_free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.start.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: the phone's providers with the test's own rows, the permissions
 * a user allowed, and MainActivity started the way Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by startMain and replaced on each call. answerLastRequest and the tests pause and resume
     * the activity through it, so it always refers to the latest MainActivity.
     */
    static ActivityController<MainActivity> main;

    @Before
    public void setUpPhone() {
        Start.installPhone();
        // Global and the search patterns are static, so one test's values would reach the next
        Global.IS_NORMAL_CALL = Global.IS_CALL_BACK = Global.IS_IDD_CALL = 1;
        Global.IS_VIBRATE = Global.IS_CORRECT_CALLBACK_NUMBER = Global.IS_CORRECT_IDDCALL_NUMBER = 1;
        // Both interstitial stamps start at -1. The tests check that a shown ad moves them to a
        // positive time.
        Global.lastShowContactInterstitial = Global.lastShowCallLogInterstital = -1;
        Global.numberEditBefore = "";
        ContactFragment.searchingPattern = "";
    }

    /**
     * installPhone grants all three permissions, so this is how a test takes one back before the
     * app checks it.
     */
    static void deny(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    static void allow() {
        answerLastRequest(true);
    }

    /**
     * The user taps "Allow" or "Deny" on MainActivity's last permission request: the request's
     * dialog pauses the activity, and it resumes once the result is in.
     */
    static void answerLastRequest(boolean allowed) {
        // Pausing first matches the real order: the permission dialog covers the activity before
        // the user answers.
        MainActivity activity = main.pause().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so on "Allow" the results
        // need no filling.
        int[] results = new int[request.requestedPermissions.length];
        if (allowed) {
            // The grant is also recorded on the application, so later checkSelfPermission calls
            // agree with the result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // MainActivity hands this result on to every fragment, so the fragment that asked receives
        // it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        main.resume();
        // After the resume, settle lets loaders restarted by the grant post their results.
        settle();
    }

    static void addPhone(String lookup, String name, String number, int type) {
        // Same as the full overload, with no photo, which stores null in both photo columns.
        addPhone(lookup, name, number, type, null);
    }

    static void addPhone(String lookup, String name, String number, int type, String photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.PHOTO_URI, photo);
        values.put(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, photo);
        // Rows that share a lookup key belong to one contact. ContactsTest gives "ann" two numbers
        // this way and expects one list row with two numbers in its detail.
        values.put(ContactsContract.Contacts.LOOKUP_KEY, lookup);
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** A contact photo that the resolver opens at uri; the answer tells whether its stream was closed. */
    static AtomicBoolean photo(String uri) {
        AtomicBoolean closed = new AtomicBoolean();
        // When the resolver opens this uri, it returns the stream below. The overridden close
        // records whether the app released it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(Uri.parse(uri),
                new ByteArrayInputStream(new byte[0]) {
                    @Override
                    public void close() {
                        closed.set(true);
                    }
                });
        return closed;
    }

    static long minutesAgo(long minutes) {
        // Example: minutesAgo(5) is the current time minus 5 × 60 × 1000 = 300000 ms.
        return Calendar.getInstance().getTimeInMillis() - minutes * 60 * 1000;
    }

    /**
     * date is in epoch milliseconds and duration in seconds. CallHistoryTest expects 42 to show as
     * "42 seconds".
     */
    static void addCall(String number, long date, int type, int duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    static MainActivity startMain(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the tabs are attached
        // before settle runs posted work.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return main.get();
    }

    /** Opens tab position and returns its fragment, as a user tapping the tab would. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openTab(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // false skips the page animation, so the new page becomes primary at once.
        pager.setCurrentItem(position, false);
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter marks only the primary page as user-visible, so this picks the
            // fragment of the tab just opened.
            if (fragment.getUserVisibleHint()) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no fragment shown at tab " + position);
    }

    /** Runs the main looper, giving the loaders' background queries time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Example of the limit: at most 200 rounds, each advancing the looper 50 ms and sleeping
        // 10 ms of real time. That is 10 s of looper time and at least 2 s of wall time for
        // background queries.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more settle runs work posted by the last check. The assertion then reports a timeout
        // as a failure instead of hanging.
        settle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void settle() {
        // Advances the main looper's clock by 50 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitForRows(RecyclerView list, int count) {
        // Both counts must match: the adapter count shows the data arrived, and the child count
        // shows the rows were laid out, which row needs.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers
        // wait with waitForRows first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity) {
        // Each call consumes the next started intent, and returns null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
