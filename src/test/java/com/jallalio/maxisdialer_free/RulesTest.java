/*
 * Checks the app's rules without the UI. It covers how formatPhoneNumber rewrites a number for
 * each call mode, how ContactInfo turns a call time into text and a number into a contact name,
 * and how MyConfiguraion loads saved flags into the static fields of Global. Some tests switch a
 * Global correction flag off midway, so only the assertions after that line see the flag off.
 */
package com.jallalio.maxisdialer_free;

import android.content.Context;
import android.provider.ContactsContract;

import com.jallalio.maxisdialer_free.component.ContactInfo;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.MyConfiguraion;
import com.jallalio.maxisdialer_free.component.ProcessPhoneNumber;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own
     * ProcessPhoneNumber.
     */
    private final ProcessPhoneNumber process = new ProcessPhoneNumber();

    @Test
    public void callBackNumbersAreCorrectedToTheCountryCodeUnlessTurnedOff() {
        // Call-back first drops spaces, dashes, a leading '+' or "00", and turns a leading single
        // 0 into 60. It then wraps the result in "*120*" and "#", sent as %23, so "0123456789"
        // gives "*120*60123456789%23".
        assertEquals("*120*60123456789%23", process.formatPhoneNumber("+60 12-345 6789", Global.CALL_BACK));
        assertEquals("*120*6512345678%23", process.formatPhoneNumber("0065 1234 5678", Global.CALL_BACK));
        assertEquals("*120*60123456789%23", process.formatPhoneNumber("0123456789", Global.CALL_BACK));
        Global.IS_CORRECT_CALLBACK_NUMBER = 0;
        // With correction off the number goes in as typed, dash kept.
        assertEquals("*120*012-345%23", process.formatPhoneNumber("012-345", Global.CALL_BACK));
    }

    @Test
    public void iddNumbersAreCorrectedAndThePrefixIsNotDoubled() {
        // IDD puts "13200" before the corrected number: "+60 1234 567" becomes "601234567" and
        // then "13200601234567".
        assertEquals("13200601234567", process.formatPhoneNumber("+60 1234 567", Global.IDD_CALL));
        assertEquals("132006512345678", process.formatPhoneNumber("0065 1234 5678", Global.IDD_CALL));
        assertEquals("1320060123", process.formatPhoneNumber("0123", Global.IDD_CALL));
        // A number that already starts with the IDD prefix is left as it is and not prefixed
        // again.
        assertEquals("132006512345678", process.formatPhoneNumber("132006512345678", Global.IDD_CALL));
        Global.IS_CORRECT_IDDCALL_NUMBER = 0;
        // With IDD correction off, the '+' and the space stay, giving "13200" plus "+60 12".
        assertEquals("13200+60 12", process.formatPhoneNumber("+60 12", Global.IDD_CALL));
    }

    @Test
    public void normalAndUnknownModesKeepTheNumberAndEscapeHash() {
        // Normal mode keeps the number and only escapes '#' to %23. So does any mode value it
        // doesn't know, such as 99.
        assertEquals("+60 12%23", process.formatPhoneNumber("+60 12#", Global.NORMAL_CALL));
        assertEquals("*12%23", process.formatPhoneNumber("*12#", 99));
    }

    @Test
    public void callTimesReadAsMinutesHoursDaysOrADate() {
        assertEquals("5 minutes ago", ContactInfo.caculateShortDateFromMiliSeconds("d/M/y", String.valueOf(minutesAgo(5))));
        // Only whole hours are shown, so 90 minutes reads "1 hours ago".
        assertEquals("1 hours ago", ContactInfo.caculateShortDateFromMiliSeconds("d/M/y", String.valueOf(minutesAgo(90))));
        // One minute past three days, so the result is clearly 3 days.
        assertEquals("3 days ago", ContactInfo.caculateShortDateFromMiliSeconds("d/M/y", String.valueOf(minutesAgo(3 * 24 * 60 + 1))));
        // Ten days back no longer reads as days but as the date in the given pattern, the same
        // text SimpleDateFormat gives.
        long tenDays = minutesAgo(10 * 24 * 60);
        assertEquals(new SimpleDateFormat("d/M/y").format(new Date(tenDays)),
                ContactInfo.caculateShortDateFromMiliSeconds("d/M/y", String.valueOf(tenDays)));
    }

    @Test
    public void aNumberIsNamedFromContactsOrShownAsUnsavedOrUnknown() {
        addPhone("ann", "Ann", "0123456789", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        // One ContactInfo is reused for several lookups, and each call overwrites contactName,
        // type and isAdded.
        ContactInfo info = new ContactInfo(RuntimeEnvironment.getApplication());
        info.getContactNameFromNumber("0123456789");
        assertEquals("Ann", info.contactName);
        // TYPE_WORK comes back as the label "Work".
        assertEquals("Work", info.type);
        assertTrue(info.isAdded);

        info.getContactNameFromNumber("0199999999");
        // A number found in no contact names itself, with type "Unsaved" and isAdded false.
        assertEquals("0199999999", info.contactName);
        assertEquals("Unsaved", info.type);
        assertFalse(info.isAdded);

        info.getContactNameFromNumber("");
        assertEquals("Unknown", info.contactName);

        // Without a context no lookup is made, and contactName stays null.
        ContactInfo noContext = new ContactInfo(null);
        noContext.getContactNameFromNumber("0123456789");
        assertNull(noContext.contactName);
    }

    @Test
    public void savedFlagsAreClampedAndMissingOnesMeanOn() {
        // commit() writes at once, so readConfiguration below sees these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("maxis_call_back.df", Context.MODE_PRIVATE).edit()
                .putInt("IS_CALL_BACK", 5).putInt("IS_IDD_CALL", -2).putInt("IS_VIBRATE", 7)
                .putLong("LASTSHOWCONTACTINTERSTITIAL", 1234L).commit();
        // Set to 0 first, so that reading 1 back proves the absent IS_NORMAL_CALL key was loaded
        // as on and not left alone.
        Global.IS_NORMAL_CALL = 0;
        new MyConfiguraion(RuntimeEnvironment.getApplication()).readConfiguration();
        // 5 is clamped to 1 and -2 to 0, but IS_VIBRATE keeps 7. The absent call-log interstitial
        // time reads -1.
        assertEquals(1, Global.IS_CALL_BACK);
        assertEquals(0, Global.IS_IDD_CALL);
        assertEquals(1, Global.IS_NORMAL_CALL);
        assertEquals(7, Global.IS_VIBRATE);
        assertEquals(1234L, Global.lastShowContactInterstitial);
        assertEquals(-1L, Global.lastShowCallLogInterstital);
    }
}
