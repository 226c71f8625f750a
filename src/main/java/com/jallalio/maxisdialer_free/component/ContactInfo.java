/*
 * Holds what is shown for one number or call-log entry: the name, a label for the number type,
 * photo URIs and timing fields. getContactNameFromNumber fills the name, type, photo fields and
 * isAdded from the contacts phone lookup. Two static helpers turn a millisecond timestamp string
 * into text. The Context is used only by the lookup, which does nothing when it is null.
 */
package com.jallalio.maxisdialer_free.component;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContactInfo {

    public String contactName;
    public String phonenumber;
    public String type;
    public String callTime;

    public String thumb;
    public String photoUri = "";

    /**
     * True only after a lookup that found a matching contact.
     */
    public boolean isAdded = false;

    public int duration = 0;

    public int call_type;

    private Context context;

    public ContactInfo(Context context) {
        this.context = context;
    }


    /**
     * Parses epoch milliseconds from a string, so non-numeric text throws NumberFormatException.
     * The formatter uses the default locale and time zone.
     */
    public static String caculateDateFromMiliSeconds(String fromat, String miliSeconds) {
        long sl = Long.parseLong(miliSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat(fromat);
        return formatter.format(new Date(sl));
    }

    /**
     * Gives relative text for recent times and a full date otherwise. Integer division drops
     * fractions.
     */
    public static String caculateShortDateFromMiliSeconds(String fromat, String miliSeconds) {

        long sl = Long.parseLong(miliSeconds);

        Calendar calendar = Calendar.getInstance();

        long currentSecond = calendar.getTimeInMillis();

        long detal = currentSecond - sl;
        // Up to and including one hour shows minutes, under a day shows hours, under seven days
        // shows days. For example, 90 minutes ago is 5,400,000 ms, which gives "1 hours ago". The
        // largest constant, 604,800,000, still fits in an int.
        if (detal <= 60 * 60 * 1000) {
            // min
            return String.format("%d minutes ago", detal / 1000 / 60);

        } else if (detal < 24 * 60 * 60 * 1000) {
            // hour
            return String.format("%d hours ago", detal / 1000 / 60 / 60);
        } else if (detal < 7 * 24 * 60 * 60 * 1000) {
            // day
            return String.format("%d days ago", detal / 1000 / 60 / 60 / 24);

        } else {
            // show full date
            SimpleDateFormat formatter = new SimpleDateFormat(fromat);
            // Anything seven days old or older is formatted with the given pattern.
            return formatter.format(new Date(sl));
        }
    }


    /**
     * Overwrites the fields of this instance on each call, so one object can be reused for several
     * numbers.
     */
    public void getContactNameFromNumber(String number) {

        if (context == null)
            return;

        if (number != null && !number.isEmpty()) {
            // Uri.encode keeps characters such as '+' or '#' from being read as URI syntax in the
            // lookup path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_URI,
                    ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI,
                    ContactsContract.PhoneLookup.TYPE};

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            // Reset before reading so nothing from an earlier call remains. If reading throws
            // partway, only the values set up to that point change.
            photoUri = "";
            type = "Custom";
            contactName = number;
            isAdded = false;

            try {
                // A null cursor or no match is labelled "Unsaved", and the number itself serves as
                // the name.
                if (cursor != null && cursor.getCount() > 0) {
                    isAdded = true;
                    // When several contacts share the number, only the first row returned is used.
                    cursor.moveToFirst();
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                    thumb = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));

                    // Any type other than these four, including custom labels, shows as "Voice".
                    int typeInt = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));

                    switch (typeInt) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            type = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            type = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                            type = "Work mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            type = "Mobile";
                            break;
                        default:
                            type = "Voice";
                    }

                    cursor.close();
                } else {
                    contactName = number;
                    photoUri = "";
                    type = "Unsaved";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the cursor in every path, including after an exception, unless the
                // success branch already closed it.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        } else {
            // A null or empty number sets only the name; the other fields keep their earlier
            // values.
            contactName = "Unknown";
        }
    }
}
