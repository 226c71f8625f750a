/*
 * Lists the contacts that have phone numbers, filtered by a search box, and opens a contact's
 * detail screen on tap, sometimes behind an interstitial ad. Typing or resuming restarts a cursor
 * loader that reads the static searchingPattern, and the results go into ContactAdapter. A tap
 * either holds the contact's key and id and shows the interstitial, whose close handler then opens
 * ContactDetailActivity, or it opens that screen at once. Reading contacts needs READ_CONTACTS:
 * onCreateLoader requests it when it is missing, and onRequestPermissionsResult starts the loader
 * once it is granted.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jallalio.maxisdialer_free.adapter.ContactAdapter;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.MyConfiguraion;

import java.util.Calendar;

public class ContactFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Id of the fragment's only loader; onCreateLoader and onLoadFinished act only on this id.
     */
    private static final int LOAD_CONTACT_SEARCH = 1;
    /**
     * Request code for READ_CONTACTS, which onRequestPermissionsResult matches on.
     */
    private static final int GRAND_READ_CONTACT = 100;
    /**
     * Static and public, so it is shared across instances. onCreateLoader reads it instead of the
     * loader args, so it must be set before each restart.
     */
    public static String searchingPattern = "";
    InterstitialAd mInterstitialAd;
    /**
     * Stores the last interstitial time under LASTSHOWCONTACTINTERSTITIAL.
     */
    MyConfiguraion myConfiguraion;
    /**
     * These hold the tapped contact while the interstitial shows, so onAdClosed can open it.
     * They are cleared once it opens.
     */
    private String CONTACT_ID="";
    private String LOOKUP_KEY="";

    private EditText editTextSearch;
    /**
     * Created with the fragment and kept across onCreateView calls; its context is set in
     * onCreateView.
     */
    private ContactAdapter contactAdapter = new ContactAdapter();

    ImageView search_delete;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detele_search:
                    // Clearing the text fires afterTextChanged, which reloads with an empty
                    // pattern and brings back every contact that has a number.
                    editTextSearch.setText("");
                    break;
                default:
                    break;
            }
        }

    };

    @Override



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = view.findViewById(R.id.recycleViewContact);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        contactAdapter.setContext(getContext());
        myConfiguraion = new MyConfiguraion(getContext());

        contactAdapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, String lookUpKey, String contactID, int adaterPosition) {

                // The ad shows only when three things hold: it is loaded, the contact-ad gap since
                // the last contact ad has passed, and the cross gap since the call-log
                // interstitial has passed. Example: with the last contact ad at time T and a gap
                // of G, any tap before T + G opens the contact directly.
                if(mInterstitialAd.isLoaded() && getLastShowAds()+Global.showInterstitialAds <= Calendar.getInstance().getTimeInMillis() && Global.lastShowCallLogInterstital + Global.crossShowInterstitalAds <= Calendar.getInstance().getTimeInMillis()){
                    CONTACT_ID = contactID;
                    LOOKUP_KEY = lookUpKey;
                    mInterstitialAd.show();
                }
                else{
                    Intent intent = new Intent(itemView.getContext(), ContactDetailActivity.class);
                    intent.putExtra("LOOKUP_KEY", lookUpKey);
                    intent.putExtra("CONTACT_ID", contactID);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(contactAdapter);

        editTextSearch = view.findViewById(R.id.search_contact);
        editTextSearch.addTextChangedListener(textWatcher);

        search_delete = view.findViewById(R.id.detele_search);
        search_delete.setOnClickListener(clickListener);


        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.ads_interstitial_contact));
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads the next ad first, then records the close time in memory and through
                // MyConfiguraion, and finally opens the held contact.
                requestNewInterstitial();
                Global.lastShowContactInterstitial = Calendar.getInstance().getTimeInMillis();
                myConfiguraion.updateValue("LASTSHOWCONTACTINTERSTITIAL",Global.lastShowContactInterstitial);
                beginStartActivityContactDetail();
            }
        });

        requestNewInterstitial();
        return view;
    }


    /**
     * Returns the time of the last contact interstitial. A value of zero or less means none was
     * shown yet, so it is replaced with now and saved. The first check then compares now + gap
     * with now, and no ad shows until a full gap has passed.
     */
    private long getLastShowAds(){
        if(Global.lastShowContactInterstitial<=0){
            Global.lastShowContactInterstitial = Calendar.getInstance().getTimeInMillis();
            myConfiguraion.updateValue("LASTSHOWCONTACTINTERSTITIAL",Global.lastShowContactInterstitial);
        }

        return Global.lastShowContactInterstitial;
    }


    private void beginStartActivityContactDetail() {
        // If the ad closes with no contact saved, for example after the saved one opened, nothing
        // opens.
        if (!LOOKUP_KEY.isEmpty() && !CONTACT_ID.isEmpty()) {
            Intent intent = new Intent(getContext(), ContactDetailActivity.class);
            intent.putExtra("LOOKUP_KEY", LOOKUP_KEY);
            intent.putExtra("CONTACT_ID", CONTACT_ID);
            startActivity(intent);
            // Cleared so a later ad close cannot reopen a stale contact. The screen resumes
            // before the ad reports its close, so onResume must not clear them.
            CONTACT_ID = "";
            LOOKUP_KEY = "";
        }
    }

    private void requestNewInterstitial() {
        // Requests from the emulator are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mInterstitialAd.loadAd(adRequest);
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
            // Trimmed, so text made only of spaces counts as an empty search and lists every
            // contact.
            searchingPattern = editTextSearch.getText().toString().trim();
            reloadLoaderManager();

        }
    };

    /**
     * Restarts the search loader only when READ_CONTACTS is held and the loader already exists.
     * Otherwise typing changes nothing until onResume or the permission result creates the loader.
     */
    private void reloadLoaderManager() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            try {

                Loader cursorLoader = getLoaderManager().getLoader(LOAD_CONTACT_SEARCH);
                if (cursorLoader != null) {
                    getLoaderManager().restartLoader(LOAD_CONTACT_SEARCH, null, this);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list with the current search text. A loader left null by a
        // missing permission is not restarted; initLoader creates it the first time.
        searchingPattern = editTextSearch.getText().toString().trim();
        if (getLoaderManager().getLoader(LOAD_CONTACT_SEARCH) != null) {
            getLoaderManager().restartLoader(LOAD_CONTACT_SEARCH,null,this);
        } else {
            getLoaderManager().initLoader(LOAD_CONTACT_SEARCH,null,this);
        }

    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOAD_CONTACT_SEARCH:
                // Without the permission this returns null and asks for it; the answer comes back
                // to onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    String[] mProjection = new String[]{
                            ContactsContract.Contacts._ID, // 0
                            ContactsContract.Contacts.DISPLAY_NAME, // 1
                            ContactsContract.Contacts.DISPLAY_NAME, // 2
                            ContactsContract.Contacts.PHOTO_URI,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                            ContactsContract.Contacts.LOOKUP_KEY
                    };
                    // Only contacts with at least one phone number are listed, sorted by name.
                    String sSelectionClause = ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 ";
                    String sSortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
                    String[] sSelectionArgs = null;



                    if (searchingPattern != null && !searchingPattern.trim().isEmpty()) {
                        // the search text is bound as an argument, not spliced into the SQL
                        sSelectionClause = ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0" + " AND " + ContactsContract.Contacts.DISPLAY_NAME + " like ?";
                        // Wrapping the text in % matches it anywhere in the name, so "an" matches
                        // both Dana and Brian.
                        sSelectionArgs = new String[]{"%" + searchingPattern + "%"};
                    }
                    loader = new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI, mProjection, sSelectionClause
                            , sSelectionArgs, sSortOrder);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, GRAND_READ_CONTACT);
                }
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {

            case LOAD_CONTACT_SEARCH:
                // Hands the new cursor to the adapter; CursorLoader keeps ownership of the cursor
                // and closes it.
                contactAdapter.swapCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // The adapter drops its cursor here because the loader is about to close it.
        contactAdapter.swapCursor(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case GRAND_READ_CONTACT:
                // This re-checks the permission itself rather than grantResults. initLoader runs
                // only if no loader is registered yet; the entry left by a null loader is dropped
                // first, or initLoader would do nothing.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Loader cursorLoader = getLoaderManager().getLoader(LOAD_CONTACT_SEARCH);
                        if (cursorLoader == null) {
                            getLoaderManager().destroyLoader(LOAD_CONTACT_SEARCH);
                            getLoaderManager().initLoader(LOAD_CONTACT_SEARCH, null, this);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }
}
