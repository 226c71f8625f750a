/*
 * Runs a dial-pad screen where key taps edit a phone-number field. Each edit turns the field into
 * a search pattern and restarts a contacts CursorLoader whose cursor feeds the suggestion list.
 * The call button and a tapped suggestion both end in makeCall, which checks CALL_PHONE, chooses a
 * call type through a dialog or the Global flags, rewrites the number with the shared
 * ProcessPhoneNumber and starts ACTION_CALL. Missing permissions are requested from onCreateLoader
 * and makeCall, and onRequestPermissionsResult either finishes the pending call or reloads
 * suggestions. SEARCH_PATTERN is the one value the text watcher and the loader share.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jallalio.maxisdialer_free.adapter.ContactSuggestionAdapter;
import com.jallalio.maxisdialer_free.component.CallActionDialog;
import com.jallalio.maxisdialer_free.component.ContactPhone;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.ProcessPhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class DialPadFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id for the single contacts query. onCreateLoader, onLoadFinished,
     * restartLoaderManager and the READ_CONTACTS grant handler all match on it.
     */
    private static final int LOAD_CONTACT_SUGESSION = 2;
    private LinearLayout number_0;
    private LinearLayout number_hash;
    private LinearLayout number_star;
    private LinearLayout number_add;
    private LinearLayout number_1;
    private LinearLayout number_2;
    private LinearLayout number_3;
    private LinearLayout number_4;
    private LinearLayout number_5;
    private LinearLayout number_6;
    private LinearLayout number_7;
    private LinearLayout number_8;
    private LinearLayout number_9;
    private LinearLayout number_delete;
    private LinearLayout keypad;
    /**
     * Obtained in onCreateView. It gives a 20 ms buzz on each tap handled by onNumberClickListener
     * when Global.IS_VIBRATE is above 0.
     */
    Vibrator vibrator;
    private EditText editTextPhoneNumber;
    private ImageView bttnCall;
    private RecyclerView recyclerViewSuggestion;
    /**
     * One instance is reused by makeCall and the permission callback. Each caller assigns callType
     * and phoneNumber right before reading correctPhoneNumber, so the result depends on those
     * assignments coming first.
     */
    ProcessPhoneNumber processPhoneNumber = new ProcessPhoneNumber();

    /**
     * Created with the fragment. onCreateView gives it its listener and context, and
     * onLoadFinished and onLoaderReset swap its cursor.
     */
    ContactSuggestionAdapter contactSuggestionAdapter = new ContactSuggestionAdapter();
    List<ContactPhone> dataSet = new ArrayList<ContactPhone>();
    /**
     * Request code for READ_CONTACTS. It is sent from onCreateLoader and matched in
     * onRequestPermissionsResult.
     */
    private static final int GRAND_READ_CONTACT = 101;
    private int GRAND_PHONE = 102;
    // The number makeCall was asked to call while CALL_PHONE was missing; a grant calls it.
    private String numberToCall;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Stays null when analytics setup in onCreateView throws, so makeCall checks it before sending
     * an event.
     */
    Tracker tracker;

    /**
     * Static, so every instance of this fragment shares it and it outlives view recreation.
     * afterTextChanged writes it, and onCreateLoader reads it and may replace an empty value with
     * its placeholder.
     */
    private static String SEARCH_PATTERN = "";

    public DialPadFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onCreateView, so the field exists here. A non-empty Global.numberEditBefore is
     * copied in once and then reset to empty, so later resumes leave the typed text alone. That
     * setText also passes through the text watcher and refreshes suggestions.
     */
    @Override
    public void onResume() {
        super.onResume();
        editTextPhoneNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
        // Keeps the caret and selection usable in the field, which the digit and delete branches
        // read through getSelectionStart and getSelectionEnd.
        editTextPhoneNumber.setTextIsSelectable(true);
        if (Global.numberEditBefore != null && !Global.numberEditBefore.isEmpty()) {
            editTextPhoneNumber.setText(Global.numberEditBefore);
            Global.numberEditBefore = "";
        }
    }

    /**
     * Inflates the pad and binds every key and the call button to one click listener. It then
     * wires the suggestion list and starts the contacts loader. Analytics is set up last, and a
     * failure there only leaves tracker null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        number_0 = view.findViewById(R.id.number_zero);
        number_1 = view.findViewById(R.id.number_1);
        number_2 = view.findViewById(R.id.number_2);
        number_3 = view.findViewById(R.id.number_3);
        number_4 = view.findViewById(R.id.number_4);
        number_5 = view.findViewById(R.id.number_5);
        number_6 = view.findViewById(R.id.number_6);
        number_7 = view.findViewById(R.id.number_7);
        number_8 = view.findViewById(R.id.number_8);
        number_9 = view.findViewById(R.id.number_9);
        number_star = view.findViewById(R.id.number_star);
        number_hash = view.findViewById(R.id.number_hash);
        number_add = view.findViewById(R.id.number_add);
        number_delete = view.findViewById(R.id.number_delete);
        editTextPhoneNumber = view.findViewById(R.id.text_phonenumber);
        // Every change to the field, including the setText and clear calls in this class, reaches
        // afterTextChanged and restarts the suggestion query.
        editTextPhoneNumber.addTextChangedListener(textWatcher);
        bttnCall = view.findViewById(R.id.dialpad_call_button);
        // A tapped suggestion takes the same permission and call-type path as the call button,
        // through makeCall.
        contactSuggestionAdapter.setOnItemSelectedListener(new ContactSuggestionAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String phoneNumber) {
                makeCall(phoneNumber);
            }
        });

        recyclerViewSuggestion = view.findViewById(R.id.contact_suggestion_recyleview);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerViewSuggestion.setHasFixedSize(true);
        recyclerViewSuggestion.setLayoutManager(layoutManager);
        // The adapter receives its context before it is attached to the list.
        contactSuggestionAdapter.setContext(getContext());

        recyclerViewSuggestion.setAdapter(contactSuggestionAdapter);


        // All fifteen views share one listener, which tells them apart by view id in onClick.
        number_0.setOnClickListener(onNumberClickListener);
        number_1.setOnClickListener(onNumberClickListener);
        number_2.setOnClickListener(onNumberClickListener);
        number_3.setOnClickListener(onNumberClickListener);
        number_4.setOnClickListener(onNumberClickListener);
        number_5.setOnClickListener(onNumberClickListener);
        number_6.setOnClickListener(onNumberClickListener);
        number_7.setOnClickListener(onNumberClickListener);
        number_8.setOnClickListener(onNumberClickListener);
        number_9.setOnClickListener(onNumberClickListener);
        number_star.setOnClickListener(onNumberClickListener);
        number_hash.setOnClickListener(onNumberClickListener);
        number_add.setOnClickListener(onNumberClickListener);
        number_delete.setOnClickListener(onNumberClickListener);
        bttnCall.setOnClickListener(onNumberClickListener);

        // Only zero and delete get a long-press action; see onLongClickListener.
        number_0.setLongClickable(true);
        number_0.setOnLongClickListener(onLongClickListener);
        number_delete.setLongClickable(true);
        number_delete.setOnLongClickListener(onLongClickListener);


        // On first use this calls onCreateLoader. Without READ_CONTACTS that method requests the
        // permission and returns null, and the GRAND_READ_CONTACT result later reloads the list.
        getLoaderManager().initLoader(LOAD_CONTACT_SUGESSION, null, DialPadFragment.this);

        // Analytics setup failures are printed and ignored, so the dialer works without a tracker.
        try {
            AnalyticsTrackers.initialize(getContext());
            tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Restarts the query only when getLoader finds a loader for the id. Without a loader, typing
     * never re-runs onCreateLoader, which would ask for READ_CONTACTS again on each key press.
     * Exceptions are printed and swallowed.
     */
    private void restartLoaderManager() {
        try {
            Loader loader = getLoaderManager().getLoader(LOAD_CONTACT_SUGESSION);
            if (loader != null) {
                getLoaderManager().restartLoader(LOAD_CONTACT_SUGESSION, null, DialPadFragment.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text decides the branch. Example: "0123" has length 4 and starts with 0,
            // so the pattern becomes "123". "0" alone has length 1 and stays "0". Empty text gives
            // "". Because the query wraps the pattern in %, dropping the leading 0 lets "123"
            // match stored numbers where those digits follow some other prefix.
            String text = s.toString().trim();
            if (text.length() > 1 && text.indexOf("0") == 0) {
                SEARCH_PATTERN = s.toString().substring(1);
            } else {
                SEARCH_PATTERN = text;
            }
            restartLoaderManager();
        }
    };

    private View.OnClickListener onNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buzz runs before the switch, so the call, add and delete buttons vibrate too.
            if (Global.IS_VIBRATE > 0) {
                vibrator.vibrate(20);
            }
            switch (v.getId()) {
                case R.id.number_zero:
                    // Without focus the caret moves to the end, so digits append. With focus they
                    // go in at the caret. Example: focused field "123" with the caret after "1"
                    // becomes "1923" when 9 is pressed.
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "0");
                    break;
                case R.id.number_1:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "1");
                    break;

                case R.id.number_2:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "2");
                    break;

                case R.id.number_3:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "3");
                    break;

                case R.id.number_4:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "4");
                    break;

                case R.id.number_5:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "5");
                    break;

                case R.id.number_6:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "6");
                    break;

                case R.id.number_7:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "7");
                    break;

                case R.id.number_8:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "8");
                    break;

                case R.id.number_9:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "9");
                    break;

                case R.id.number_star:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "*");
                    break;

                case R.id.number_hash:
                    if (!editTextPhoneNumber.isFocused()) {
                        editTextPhoneNumber.setSelection(editTextPhoneNumber.length());
                    }
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "#");
                    break;
                // Opens the contacts app with the typed number as a tel: URI. EXTRA_FORCE_CREATE
                // asks for the new-contact form even when the number already exists. Exceptions
                // such as no matching activity are printed, and the pad stays as it was.
                case R.id.number_add:
                    try {
                        Intent intentAddContact = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:"+editTextPhoneNumber.getText().toString()));
                        intentAddContact.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                        startActivity(intentAddContact);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.dialpad_call_button:
                    // An empty field makes the call button fill in the last outgoing number
                    // instead of dialing. A second press then calls it. Reading it needs
                    // READ_CALL_LOG; without it the field stays empty.
                    if (editTextPhoneNumber.getText().toString().isEmpty()) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            editTextPhoneNumber.setText(CallLog.Calls.getLastOutgoingCall(getContext()));
                        }
                    } else {
                        makeCall(editTextPhoneNumber.getText().toString());
                    }
                    break;
                // Without focus, the last character is removed, and an empty field is left alone.
                // With focus, either the character before the caret or the selected range is
                // removed, and the caret is put back in place.
                case R.id.number_delete:
                    String text = editTextPhoneNumber.getText().toString();
                    if (!editTextPhoneNumber.isFocused()) {
                        if (text.length() > 0) {
                            editTextPhoneNumber.setText(text.substring(0, text.length() - 1));
                        }
                    } else {
                        int indexStart = editTextPhoneNumber.getSelectionStart();
                        int indexEnd = editTextPhoneNumber.getSelectionEnd();
                        // Example: "12345" with the caret at 3 and no selection gives "12" + "45"
                        // = "1245", caret 2. A caret at 0 does nothing. This branch and the next
                        // one exclude each other, since one needs end equal to start and the other
                        // end greater than start.
                        if (indexStart > 0 && indexEnd == indexStart) {
                            editTextPhoneNumber.setText(text.substring(0, indexStart - 1) + text.substring(indexEnd));
                            editTextPhoneNumber.setSelection(indexStart - 1);
                        }
                        if (indexStart >= 0 && indexEnd > indexStart) {
                            // Example: "12345" with a selection from 1 to 3 gives "1" + "45" =
                            // "145", with the caret at 1.
                            editTextPhoneNumber.setText(text.substring(0, indexStart) + text.substring(indexEnd));
                            editTextPhoneNumber.setSelection(indexStart);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Returning true consumes the long press, so the normal click handler does not also fire. A
     * long press on zero inserts only "+", not "0+". Unlike a click, this branch does not move an
     * unfocused caret to the end first.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.number_zero:
                    editTextPhoneNumber.getText().insert(editTextPhoneNumber.getSelectionStart(), "+");
                    break;
                case R.id.number_delete:
                    // Clearing the field also fires afterTextChanged, which empties SEARCH_PATTERN
                    // and restarts the query.
                    editTextPhoneNumber.getText().clear();
                    break;
            }
            return true;
        }
    };

    /**
     * Handles the two permission requests this class makes. A denied CALL_PHONE shows a toast. A
     * denied READ_CONTACTS changes nothing, so the suggestion list stays empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the CALL_PHONE request from makeCall. After a grant, this dials the number
            // makeCall was given (the field's or a suggestion's) as a NORMAL_CALL and skips the
            // call-type dialog.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intentCall = new Intent(Intent.ACTION_CALL);
                    processPhoneNumber.callType = Global.NORMAL_CALL;
                    processPhoneNumber.phoneNumber = numberToCall;
                    // countryCode is not assigned here, so correctPhoneNumber sees whatever value
                    // the shared instance already holds.
                    intentCall.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
                    startActivity(intentCall);
                } else {
                    Toast.makeText(getActivity(), "Permission denied to make call",
                            Toast.LENGTH_LONG).show();

                }
                break;
            // A granted READ_CONTACTS reloads suggestions. restartLoader is used when a loader
            // exists; otherwise the loader is rebuilt through destroyLoader and then initLoader.
            case GRAND_READ_CONTACT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Loader loader = getLoaderManager().getLoader(LOAD_CONTACT_SUGESSION);
                    if (loader != null) {
                        getLoaderManager().restartLoader(LOAD_CONTACT_SUGESSION, null, DialPadFragment.this);
                    } else {
                        // The entry left by the null loader would make initLoader do nothing.
                        getLoaderManager().destroyLoader(LOAD_CONTACT_SUGESSION);
                        getLoaderManager().initLoader(LOAD_CONTACT_SUGESSION, null, DialPadFragment.this);
                    }
                }

                break;
        }
    }

    /**
     * Returns null after requesting READ_CONTACTS when that permission is missing. Otherwise it
     * builds a LIKE query over phone rows, sorted by primary display name ascending. Example:
     * pattern "123" gives the argument "%123%", which matches any number containing 123.
     */
    @TargetApi(14)
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOAD_CONTACT_SUGESSION:
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_CONTACTS},
                            GRAND_READ_CONTACT);
                } else {
                    String[] mProjection;
                    String selection;
                    String[] selectionArgs;
                    String sortOrder;
                    // Placeholder pattern that matches no number
                    if (SEARCH_PATTERN.isEmpty()) {
                        // The placeholder is written back into SEARCH_PATTERN, so it stays there
                        // until the next text change replaces it.
                        SEARCH_PATTERN = "xxyyzzkkhhrrqqjodjsdkjsd";
                    }


                    // On API 16 and above, NORMALIZED_NUMBER is projected and matched as well. The
                    // older branch searches NUMBER alone with one argument.
                    if (Build.VERSION.SDK_INT >= 16) {
                        mProjection =
                                new String[]{
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                        ContactsContract.CommonDataKinds.Phone._ID,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                                };
                        selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? " +
                                "OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " like ? ";
                        selectionArgs = new String[]{"%" + SEARCH_PATTERN + "%", "%" + SEARCH_PATTERN + "%"};
                        sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " ASC";
                    } else {
                        mProjection =
                                new String[]{
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                        ContactsContract.CommonDataKinds.Phone._ID,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,

                                };
                        selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
                        selectionArgs = new String[]{"%" + SEARCH_PATTERN + "%"};
                        sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " ASC";
                    }

                    // Phone.CONTENT_URI returns one row per phone number, so a contact with two
                    // matching numbers appears twice in the suggestions.
                    cursorLoader = new CursorLoader(
                            getActivity(),
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            mProjection,
                            selection,
                            selectionArgs,
                            sortOrder);
                }
                break;
        }
        return cursorLoader;
    }

    /**
     * The loader owns the cursor. The adapter only gets it through swapCursor and must not close
     * it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOAD_CONTACT_SUGESSION:
                contactSuggestionAdapter.swapCursor(data);
                break;
        }
    }

    /**
     * Swapping in null drops the adapter's reference before the loader releases the old cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        contactSuggestionAdapter.swapCursor(null);
    }

    /**
     * With CALL_PHONE granted, two or more enabled call modes open a chooser dialog, and otherwise
     * a single call type is picked from the flags. Without the permission, the number is saved in
     * numberToCall and the permission is requested. Example: IS_CALL_BACK 1, IS_NORMAL_CALL 1 and
     * IS_IDD_CALL 0 add up to 2, so the dialog opens.
     */
    private void makeCall(final String phoneNumber) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            if ((Global.IS_CALL_BACK + Global.IS_NORMAL_CALL + Global.IS_IDD_CALL) >= 2) {
                CallActionDialog callActionDialog = new CallActionDialog();
                callActionDialog.setCalledNumber(phoneNumber);
                callActionDialog.setActionSelected(new CallActionDialog.ActionSelected() {
                    @Override
                    public void OnActionSelected(int callType) {
                        // Runs when the user picks a type in the dialog. It sets the type, the
                        // number and the SIM country ISO on the shared instance, dials the
                        // rewritten number, and then sends an analytics event whose action is
                        // "CALL" followed by the type.
                        Intent intentCall = new Intent(Intent.ACTION_CALL);
                        processPhoneNumber.callType = callType;
                        processPhoneNumber.phoneNumber = phoneNumber;
                        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        processPhoneNumber.countryCode = telephonyManager.getSimCountryIso();

                        intentCall.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
                        startActivity(intentCall);
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("CALL")
                                    .setAction("CALL" + String.valueOf(callType))
                                    .setLabel("call_from_main")
                                    .build());
                        }
                    }
                });
                // The dialog is shown with the tag "CALL", and nothing is dialed until
                // OnActionSelected runs.
                callActionDialog.show(getFragmentManager(), "CALL");
            } else {
                // With at most one mode enabled, the priority is NORMAL_CALL, then IDD_CALL, and
                // CALL_BACK otherwise, including when all flags are 0. processPhoneNumber is one
                // shared instance, so countryCode keeps whatever an earlier dialog call set.
                int callType = Global.IS_NORMAL_CALL > 0 ? Global.NORMAL_CALL : (Global.IS_IDD_CALL > 0 ? Global.IDD_CALL : Global.CALL_BACK);
                Intent intentCall = new Intent(Intent.ACTION_CALL);
                processPhoneNumber.callType = callType;
                processPhoneNumber.phoneNumber = phoneNumber;
                intentCall.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
                startActivity(intentCall);
            }
        } else {
            // Request code 1 is matched in onRequestPermissionsResult, which dials this number on
            // grant.
            numberToCall = phoneNumber;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        }
    }

}
