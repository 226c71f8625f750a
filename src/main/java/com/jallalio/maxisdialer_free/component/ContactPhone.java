/*
 * Plain holder for one contact's number, display name and photo URI.
 */
package com.jallalio.maxisdialer_free.component;

public class ContactPhone {
    public String NUMBER;
    public String DISPLAY_NAME;
    public String PHOTO_URI;
}
