/*
 * Shows the device's calls from the last two months in a RecyclerView and lets the user call a
 * number or open a detail screen for an entry. onResume starts the loader, onCreateLoader builds a
 * CursorLoader over CallLog.Calls only when READ_CALL_LOG is granted, and onLoadFinished hands the
 * cursor to CallHistoryAdapter. Tapping an entry stores its ContactInfo in a field, then either
 * shows an interstitial ad or opens CallLogDetailActivity at once. When the ad closes, the stored
 * entry is opened, so that field links the tap to the later launch. Call buttons go through
 * makeCall, which picks a call type from the Global flags and rewrites the number with
 * ProcessPhoneNumber.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jallalio.maxisdialer_free.adapter.CallHistoryAdapter;
import com.jallalio.maxisdialer_free.component.CallActionDialog;
import com.jallalio.maxisdialer_free.component.ContactInfo;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.MyConfiguraion;
import com.jallalio.maxisdialer_free.component.ProcessPhoneNumber;

import java.util.Calendar;

public class CallHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CallHistoryAdapter callHistoryAdapter;
ProcessPhoneNumber processPhoneNumber=new ProcessPhoneNumber();
    /**
     * Loader id; onCreateLoader and onLoadFinished act only when the id matches this value.
     */
    private static final int LOAD_CALL_LOG = 10001;
    MyConfiguraion myConfiguraion;

    InterstitialAd interstitialAd;
    /**
     * Entry last tapped. It is set before the ad is shown so that onAdClosed can still open its
     * details.
     */
    private ContactInfo contactInfo;

    public CallHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        recyclerView = view.findViewById(R.id.recycleViewCalLog);
        layoutManager = new LinearLayoutManager(getContext());
         myConfiguraion = new MyConfiguraion(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        callHistoryAdapter = new CallHistoryAdapter(getContext());
        callHistoryAdapter.setOnItemSelectedListener(new CallHistoryAdapter.OnItemSelectedListener() {
            @Override
            public void onItemCallClicked(String phoneNumber) {
                makeCall(phoneNumber);
            }
        });
        callHistoryAdapter.setOnItemClikListner(new CallHistoryAdapter.OnItemClikListner() {
            @Override
            public void onItemClick(View v, ContactInfo mcontactInfo, int positionAdapter) {
                contactInfo = mcontactInfo;

                // The ad shows only if it is loaded, Global.showInterstitialAds ms have passed
                // since the last call-log ad, and Global.crossShowInterstitalAds ms have passed
                // since the last contact ad. For example, with an interval of 60000 and a last
                // show at time T, a tap at T+30000 skips the ad and opens the details directly.
                if(interstitialAd.isLoaded()&&getLastShowAds()+Global.showInterstitialAds<=Calendar.getInstance().getTimeInMillis()) {
                    if(Global.lastShowContactInterstitial+Global.crossShowInterstitalAds<=Calendar.getInstance().getTimeInMillis()) {
                        interstitialAd.show();
                    }else{
                        beginStartActivityCallLogDetail();
                    }
                }else{
                    beginStartActivityCallLogDetail();
                }

            }
        });

        recyclerView.setAdapter(callHistoryAdapter);
        // Below Jelly Bean no request is made. Without the grant, onCreateLoader returns null and
        // no rows are loaded.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED) {
                // Not 1: MainActivity hands every result to the dial pad, which dials on a grant of 1.
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_CALL_LOG},2);
            }
        }
        // The ad is created after the click listener is registered, and the listener reads it only
        // when a tap arrives.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.ads_interstitial_log));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // After a shown ad closes, the next ad is requested, the show time is stored in
                // Global and persisted under the same key that getLastShowAds writes, and only
                // then are the details opened.
                requestNewInterstitial();
                Global.lastShowCallLogInterstital= Calendar.getInstance().getTimeInMillis();

                myConfiguraion.updateValue("LASTSHOWCALLLOGINTERSTITAL",Global.lastShowCallLogInterstital);
                beginStartActivityCallLogDetail();
            }


        });
        requestNewInterstitial();
        // If analytics setup fails, the error is printed and tracker stays null; makeCall checks
        // for null before sending.
        try {
            AnalyticsTrackers.initialize(getContext());
            tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Get time last show ads interstitial for call log
     */
    private long getLastShowAds(){
        // When no time is stored yet (zero or less), now is saved and persisted, so the wait for
        // the first ad counts from the first tap rather than from zero.
        if(Global.lastShowCallLogInterstital<=0){
            Global.lastShowCallLogInterstital= Calendar.getInstance().getTimeInMillis();
            myConfiguraion.updateValue("LASTSHOWCALLLOGINTERSTITAL",Global.lastShowCallLogInterstital);

        }
        return Global.lastShowCallLogInterstital;
    }
    private void beginStartActivityCallLogDetail(){
        // Does nothing until an entry has been tapped.
        if(contactInfo!=null){

            Intent viewIntent = new Intent(getContext(), CallLogDetailActivity.class);

            viewIntent.putExtra("PHOTO_URI", contactInfo.thumb);
            viewIntent.putExtra("DISPLAY_NAME", contactInfo.contactName);
            // isAdded is sent as the int 1 or 0 because the detail screen reads it with getInt.
            viewIntent.putExtra("ISADDED", contactInfo.isAdded?1:0);
            viewIntent.putExtra("NUMBER", contactInfo.phonenumber);
            // The call time is formatted to text here; the detail screen shows this string as it
            // is.
            viewIntent.putExtra("CALL_TIME", ContactInfo.caculateDateFromMiliSeconds("EEEE, MMMM d y, HH:mm:ss",contactInfo.callTime));
            viewIntent.putExtra("TYPE", contactInfo.call_type);
            viewIntent.putExtra("CALL_DURATION", contactInfo.duration);
            startActivity(viewIntent);
        }
    }
    /**
     * request new interstitial ads
     *
     */
    private void requestNewInterstitial(){
        // The emulator is registered as a test device for the ad request.
        AdRequest adRequest=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
    }

    // Called when a new Loader needs to be created
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        // The selection "date > ?" uses a cutoff of now minus two months, and rows come newest
        // first. Null is returned for another id or when READ_CALL_LOG is not granted.
        if(id==LOAD_CALL_LOG){
            Calendar calendar=Calendar.getInstance();
            calendar.add(Calendar.MONTH,-2);
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

                return new CursorLoader(getContext(), CallLog.Calls.CONTENT_URI,
                      new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION},
                        CallLog.Calls.DATE+">?", new String[]{String.valueOf(calendar.getTimeInMillis())}, CallLog.Calls.DATE + " DESC");
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cursors from any other loader id are ignored.
        if(loader.getId()==LOAD_CALL_LOG)
        callHistoryAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, so rows no longer read from it.
        callHistoryAdapter.swapCursor(null);
    }

    /**
     * Request load function first
     */
    @Override
    public void onResume() {
        super.onResume();
        // initLoader with an id that already exists reconnects to that loader instead of starting
        // a new query.
        getLoaderManager().initLoader(LOAD_CALL_LOG,null,this);
    }
    private void makeCall(String phoneNumber){
        if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){


            // If each flag is 1 when its type is enabled, a sum of 2 or more means the user must
            // pick a type in CallActionDialog; for example, normal plus IDD gives 1+0+1=2.
            if(Global.IS_CALL_BACK+Global.IS_NORMAL_CALL+Global.IS_IDD_CALL >=2){
                CallActionDialog callActionDialog=new CallActionDialog();
                callActionDialog.setActionSelected(new CallActionDialog.ActionSelected() {
                    @Override
                    public void OnActionSelected(int callType) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // processPhoneNumber is a shared field, so callType and phoneNumber must
                        // be set before correctPhoneNumber reads them.
                        processPhoneNumber.callType=callType;
                        processPhoneNumber.phoneNumber=phoneNumber;
                        intent.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
                        startActivity(intent);
                        if (tracker != null)
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("CALL")
                                    .setAction("CALL"+String.valueOf(callType))
                                    .setLabel("call_from_log")
                                    .build());

                    }
                });
                callActionDialog.show(getFragmentManager(),"CALL");
            }else{
                //make call only one type
                int type=Global.IS_NORMAL_CALL>0?Global.NORMAL_CALL:(Global.IS_IDD_CALL>0?Global.IDD_CALL:Global.CALL_BACK);
                // The type chosen above prefers normal, then IDD, then callback, so callback is
                // also used when every flag is 0.
                Intent intent = new Intent(Intent.ACTION_CALL);
                processPhoneNumber.callType=type;
                processPhoneNumber.phoneNumber=phoneNumber;
                intent.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
                startActivity(intent);
            }

        }else{
            // Asks for CALL_PHONE with request code 2, not the dial pad's 1, which dials its own
            // field on a grant. The tapped call is not placed after the
            // grant; the user must tap again.
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},2);
    }
    }
    /**
     * Analytics tracker; it stays null when setup in onCreateView failed.
     */
    Tracker tracker;
}
