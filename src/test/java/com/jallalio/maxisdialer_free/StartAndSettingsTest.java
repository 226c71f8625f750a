/*
 * Starts MainActivity and works the Settings tab, checking the link between the saved preferences,
 * the static flags in Global and what the dial pad does. Starting reads the preferences into
 * Global, and every switch click writes its flag to both at once, so a second start shows the same
 * state. saved() opens the preferences file the app uses, so a test can seed values before a start
 * or read what a switch wrote.
 */
package com.jallalio.maxisdialer_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.gms.ads.BaseAdView;
import com.jallalio.maxisdialer_free.component.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndSettingsTest extends AppTest {

    /**
     * The six switches, in the same order as the six keys checked below; every one starts checked.
     */
    private static final int[] SWITCHES = {R.id.enable_call, R.id.enable_call_back, R.id.enable_call_idd,
            R.id.correct_callback_number, R.id.correct_idd_number, R.id.enable_call_vibrate};

    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("maxis_call_back.df", Context.MODE_PRIVATE);
    }

    @Test
    public void theStartReadsTheSavedSettingsAndOffersTheFourScreens() {
        // Written before the start, so the assertion below shows that the start loaded it into
        // Global.
        saved().edit().putInt("IS_IDD_CALL", 0).commit();
        MainActivity activity = startMain(new Intent());
        assertEquals(0, Global.IS_IDD_CALL);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(3).getText().toString());
        // The tab order is dial pad, call history, contacts, settings, and the fragment at each
        // index is checked by its type.
        assertTrue(openTab(activity, 0) instanceof DialPadFragment);
        assertTrue(openTab(activity, 1) instanceof CallHistoryFragment);
        assertTrue(openTab(activity, 2) instanceof ContactFragment);
        assertTrue(openTab(activity, 3) instanceof SettingFragment);
    }

    @Test
    public void theSettingsScreenLoadsItsAd() throws Exception {
        SettingFragment settings = openTab(startMain(new Intent()), 3);
        // The ad view is taken to be the first child of the ad container.
        View ad = ((ViewGroup) settings.getView().findViewById(R.id.ads_setting)).getChildAt(0);
        // BaseAdView keeps the last request in a private field that loadAd sets and destroy
        // clears. A non-null value therefore means an ad load was asked for and not undone.
        Field request = BaseAdView.class.getDeclaredField("lastRequest");
        request.setAccessible(true);
        assertNotNull(request.get(ad));
    }

    @Test
    public void switchesAreSavedAtOnceAndReadBackAtTheNextStart() {
        SettingFragment settings = openTab(startMain(new Intent()), 3);
        for (int id : SWITCHES) {
            Switch toggle = (Switch) settings.getView().findViewById(id);
            assertTrue(toggle.isChecked());
            // One click turns each switch off.
            toggle.performClick();
        }
        assertEquals(0, Global.IS_NORMAL_CALL + Global.IS_CALL_BACK + Global.IS_IDD_CALL
                + Global.IS_CORRECT_CALLBACK_NUMBER + Global.IS_CORRECT_IDDCALL_NUMBER + Global.IS_VIBRATE);
        for (String key : new String[]{"IS_NORMAL_CALL", "IS_CALL_BACK", "IS_IDD_CALL",
                "IS_CORRECT_CALLBACK_NUMBER", "IS_CORRECT_IDDCALL_NUMBER", "IS_VIBRATE"}) {
            // The default of 1 makes a key that was never written fail the check instead of
            // passing as 0.
            assertEquals(key, 0, saved().getInt(key, 1));
        }

        // The second start must show every switch off, matching the zeros saved above.
        setUpPhone();
        settings = openTab(startMain(new Intent()), 3);
        assertEquals(0, Global.IS_CALL_BACK + Global.IS_VIBRATE);
        for (int id : SWITCHES) {
            assertFalse(((Switch) settings.getView().findViewById(id)).isChecked());
        }
    }

    @Test
    public void settingsSteerTheModeDialogTheCorrectionAndTheVibration() {
        MainActivity activity = startMain(new Intent());
        SettingFragment settings = openTab(activity, 3);
        // Turns off call-back, IDD number correction and key vibration.
        settings.getView().findViewById(R.id.enable_call_back).performClick();
        settings.getView().findViewById(R.id.correct_idd_number).performClick();
        settings.getView().findViewById(R.id.enable_call_vibrate).performClick();

        DialPadFragment dialPad = openTab(activity, 0);
        dialPad.getView().findViewById(R.id.number_zero).performClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration off, pressing zero runs the vibrator for 0 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        ((EditText) dialPad.getView().findViewById(R.id.text_phonenumber)).setText("0123");
        dialPad.getView().findViewById(R.id.dialpad_call_button).performClick();
        // performClick is called here directly, so settle() is run by hand before the dialog is
        // looked up.
        settle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Call-back is off, so the dialog lists only the two modes still on.
        assertEquals(Arrays.asList("Call", "Call IDD 132"), Arrays.asList(dialog.getItems()));
        dialog.clickOnItem(1);
        // Item 1 is IDD. With correction off, "0123" keeps its leading 0 behind "13200", giving
        // "132000123".
        assertEquals("tel:132000123", nextStarted(activity).getData().toString());

        openTab(activity, 3).getView().findViewById(R.id.enable_call_vibrate).performClick();
        openTab(activity, 0).getView().findViewById(R.id.number_zero).performClick();
        // Turning vibration back on makes the same key vibrate for 20 ms.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }
}
