/*
 * Builds the string to dial for a number and a Global action code. A normal call passes the number
 * through unchanged. A callback call becomes *callBackFormat*number#, and an IDD call gets
 * iddCallPrefix followed by "00" in front. For both of those, the number can first be cleaned to
 * digits in international form when the matching Global flag is on. Finally, each '*' and '#' is
 * passed through Uri.encode. correctPhoneNumber applies the same steps to the phoneNumber and
 * callType fields.
 */
package com.jallalio.maxisdialer_free.component;

import android.net.Uri;

public class ProcessPhoneNumber {

    /**
     * -1 matches no case, so the number passes through unchanged until a real code is set.
     */
    public int callType = -1;
    public String phoneNumber = "";
    public String countryCode = "";

    public ProcessPhoneNumber() {

    }


    public String correctPhoneNumber() {

        return formatPhoneNumber(phoneNumber, callType);
    }

    public String formatPhoneNumber(String number, int callType) {

        String calledNumber;
        switch (callType) {
            case Global.NORMAL_CALL:
                calledNumber = number;

                break;
            case Global.CALL_BACK:
                calledNumber = "";

                if (Global.IS_CORRECT_CALLBACK_NUMBER > 0) {
                    int counter = 0;
                    // Keeps the first character if it matches [+|0-9] and each later one only if
                    // it is a digit, so spaces, dashes and brackets are dropped.
                    for (char ca : number.toCharArray()) {
                        if (counter == 0) {
                            if (String.valueOf(ca).matches("[+|0-9]")) {
                                calledNumber += ca;
                            }
                        } else if (String.valueOf(ca).matches("[0-9]")) {
                            calledNumber += ca;
                        }
                        ++counter;
                    }


                    // The "00" test must come before the single '0' test, or "0044..." would
                    // become "60044...". For example, "+60 12-345 6789" is cleaned to
                    // "+60123456789", then becomes "60123456789", and is dialled as
                    // "*120*60123456789#".
                    if (calledNumber.indexOf('+') == 0) {
                        // start with '+'
                        calledNumber = calledNumber.substring(1);

                    } else if (calledNumber.indexOf("00") == 0) {
                        // start with '00'
                        calledNumber = calledNumber.substring(2);

                    } else if (calledNumber.indexOf('0') == 0) {
                        // start with '0'
                        calledNumber = Global.HOME_COUNTRY_CODE + calledNumber.substring(1);

                    }
                } else {
                    calledNumber = number;
                }

                // The wrapping is applied even when cleaning is off, so the raw number then goes
                // between the markers.
                calledNumber = "*" + Global.callBackFormat + "*" + calledNumber + "#";

                break;
            case Global.IDD_CALL:
                calledNumber = "";
                if (Global.IS_CORRECT_IDDCALL_NUMBER > 0) {

                    int counter = 0;
                    for (char ca : number.toCharArray()) {
                        if (counter == 0) {
                            if (String.valueOf(ca).matches("[+|0-9]")) {
                                calledNumber += ca;
                            }
                        } else if (String.valueOf(ca).matches("[0-9]")) {
                            calledNumber += ca;
                        }
                        ++counter;
                    }

                    // The extra last branch stops the prefix from being doubled. For example, "132
                    // 00 44 20" is cleaned to "132004420", stripped to "4420", and rebuilt as
                    // "132004420" below.
                    if (calledNumber.indexOf('+') == 0) {
                        // start with '+'
                        calledNumber = calledNumber.substring(1);

                    } else if (calledNumber.indexOf("00") == 0) {
                        // start with '00'
                        calledNumber = calledNumber.substring(2);

                    } else if (calledNumber.indexOf('0') == 0) {
                        // start with '0'
                        calledNumber = Global.HOME_COUNTRY_CODE + calledNumber.substring(1);

                    } else if (calledNumber.indexOf(Global.iddCallPrefix + "00") == 0) {
                        // start with the IDD prefix followed by '00'

                        calledNumber = calledNumber.substring(Global.iddCallPrefix.length() + 2);
                    }

                } else {
                    calledNumber = number;
                }
                // For example, "+44 20" is cleaned to "4420" and becomes "132004420".
                calledNumber = Global.iddCallPrefix + "00" + calledNumber;

                break;

            default:
                // Any other code, including the -1 default, dials the number as given.
                calledNumber = number;
        }

        // Encode number


        String returnString = "";

        // Builds the result one character at a time, so only '#' and '*' go through Uri.encode.
        // '#' becomes "%23", and every other character is copied as is.
        for (char ca : calledNumber.toCharArray()) {
            if (ca == '#') {
                returnString += Uri.encode("#");
            } else if (ca == '*') {
                returnString += Uri.encode("*");
            } else {
                returnString += ca;
            }
        }


        return returnString;
    }
}
