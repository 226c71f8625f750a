/*
 * Shows one call-log entry passed in through intent extras and offers actions on its number. The
 * user can call it in any enabled call type, copy it, add it as a contact, send an SMS, or reopen
 * MainActivity with the number for editing. onCreate reads the extras into fields, fills the
 * views, builds a round avatar from the photo URI or a default icon, hides call rows whose Global
 * flag is off, and loads a banner ad. The shared onClickListener dispatches by view id, and the
 * three call rows go through makeCall, which rewrites the number with ProcessPhoneNumber and needs
 * CALL_PHONE.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.ProcessPhoneNumber;

import java.io.InputStream;

public class CallLogDetailActivity extends AppCompatActivity  {
private ImageView imageViewContactIcon,imageViewCallIndicator;
    private TextView textViewContactName, textViewContactNumber,textViewNamePrefix,textViewCallType,textViewCallTime,textViewCallDuration;
    private ImageView imageViewSendMessage;
    private LinearLayout linearLayoutCall,linearLayoutCallBack,linearLayoutIddCall,linearLayoutCopy,linearLayoutEditNumberBeforeCall,linearLayoutCreateContact;
    /**
     * If the extras bundle is null, reading it throws, the exception is caught, and these defaults
     * stay. A missing key gives null for the strings and 0 for the ints.
     */
    private String DISPLAY_NAME="",PHOTO_URI="",CALL_TIME="";
    private int CALL_DURATION=0,ISADDED=0;
    private String NUMBER="";
    private  int TYPE=0;
    ProcessPhoneNumber processPhoneNumber=new ProcessPhoneNumber();
    private AdView adView;
/**
 * The three call rows pass the Global call types NORMAL_CALL, CALL_BACK and IDD_CALL to makeCall.
 */
private View.OnClickListener onClickListener=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_call_normal:
makeCall(NUMBER,Global.NORMAL_CALL);
                break;
            case R.id.linear_call_back:
                makeCall(NUMBER,Global.CALL_BACK);
                break;
            case R.id.linear_call_idd:
                makeCall(NUMBER,Global.IDD_CALL);
                break;
            // Copies the raw number as passed in, not the rewritten form that makeCall dials.
            case R.id.linear_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Phone number", NUMBER);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(v.getContext(), "Text copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.linear_add_to_contact:
                try {
                    // EXTRA_FORCE_CREATE makes the contacts app create a new contact without first
                    // asking when no match is found. A failure to start, such as no app handling
                    // the intent, is printed and ignored.
                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + NUMBER));
                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.linear_edit_before_call:

                Intent intentCall=new Intent(v.getContext(),MainActivity.class);
                intentCall.putExtra("numberEditBefore",NUMBER);
                // CLEAR_TOP returns to an existing MainActivity in the task by clearing the
                // activities above it, and the number travels as the numberEditBefore extra.
                intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(intentCall);  
                break;
        }
    }
};
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log_detail);

        // The Up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        imageViewContactIcon=findViewById(R.id.imageViewContactIcon);
        imageViewCallIndicator=findViewById(R.id.image_call_type);
        imageViewSendMessage=findViewById(R.id.image_action_send_message);
        textViewContactName=findViewById(R.id.contact_display_name);
        textViewContactNumber=findViewById(R.id.contact_number);
        textViewNamePrefix=findViewById(R.id.contact_display_name_prefix);
        textViewCallType=findViewById(R.id.text_call_type);
        textViewCallTime=findViewById(R.id.text_call_time);
        textViewCallDuration=findViewById(R.id.text_call_duration);
        linearLayoutCall=findViewById(R.id.linear_call_normal);
        linearLayoutCallBack=findViewById(R.id.linear_call_back);
        linearLayoutIddCall=findViewById(R.id.linear_call_idd);
        linearLayoutCopy=findViewById(R.id.linear_copy);
        linearLayoutEditNumberBeforeCall=findViewById(R.id.linear_edit_before_call);
        linearLayoutCreateContact=findViewById(R.id.linear_add_to_contact);

        Bundle bundle=getIntent().getExtras();
        try {

            DISPLAY_NAME = bundle.getString("DISPLAY_NAME");
            NUMBER = bundle.getString("NUMBER");
            PHOTO_URI = bundle.getString("PHOTO_URI");
            TYPE = bundle.getInt("TYPE");
            CALL_TIME = bundle.getString("CALL_TIME");
            CALL_DURATION=bundle.getInt("CALL_DURATION");
            ISADDED=bundle.getInt("ISADDED");

        }catch (Exception e){
            e.printStackTrace();
        }

        textViewContactName.setText(DISPLAY_NAME);
        textViewContactNumber.setText(NUMBER);
        // The initial is hidden by default and shown below only for a saved contact.
        textViewNamePrefix.setVisibility(View.GONE);

        textViewCallDuration.setText(String.valueOf(CALL_DURATION)+" seconds");
        textViewCallTime.setText(CALL_TIME);
        if(ISADDED>0) {
            // The initial shows only when the name starts with a Latin letter and there is no
            // photo; for example, "Alice" with no photo shows "A".
            if(DISPLAY_NAME.substring(0,1).matches("[A-Za-z]")&&(PHOTO_URI==null||PHOTO_URI.isEmpty())) {
                textViewNamePrefix.setVisibility(View.VISIBLE);
                textViewNamePrefix.setText(DISPLAY_NAME.substring(0,1));
            }
            // A saved contact needs no add-to-contact row.
            linearLayoutCreateContact.setVisibility(View.GONE);
        }else{
            // For an unsaved number the number line is made INVISIBLE, which still keeps its space
            // in the layout.
            textViewContactNumber.setVisibility(View.INVISIBLE);
        }
        imageViewSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent=new Intent(Intent.ACTION_SENDTO);
                // Uri.encode escapes characters such as '+' in the number before it is used in the
                // smsto URI.
                smsIntent.setData(Uri.parse("smsto:"+Uri.encode(NUMBER)));
                smsIntent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE,true);
                startActivity(smsIntent);
            }
        });
        Bitmap bitmap;
        // The whole avatar block shares one try; if the URI cannot be read or decoded, the error
        // is printed and the image view keeps its layout image.
        try {if (PHOTO_URI != null && !PHOTO_URI.isEmpty()) {
           InputStream inputStream = getContentResolver().openInputStream(Uri.parse(PHOTO_URI));
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } else {
            if(ISADDED>0) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mask_white);
                // The c1 tint with SRC_OUT is applied only to the default icons, never to a
                // contact photo.
                imageViewContactIcon.setColorFilter(getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
            }else {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_person_white_48dp_2x);
                imageViewContactIcon.setColorFilter(getResources().getColor(R.color.c1), PorterDuff.Mode.SRC_OUT);
            }
        }
        // The bitmap is cropped to a circle with smoothed edges.
        RoundedBitmapDrawable roundDr = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundDr.setAntiAlias(true);
        roundDr.setCircular(true);
        imageViewContactIcon.setImageDrawable(roundDr);}catch (Exception e){
    e.printStackTrace();
}
        // TYPE holds a CallLog.Calls code. Any other code shows "Unknown" and leaves the indicator
        // icon unchanged.
        switch (TYPE){
            case android.provider.CallLog.Calls.INCOMING_TYPE:
                imageViewCallIndicator.setImageResource(R.drawable.ic_communication_call_received_24);
                textViewCallType.setText("Incomming call");
                break;
            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                imageViewCallIndicator.setImageResource(R.drawable.ic_communication_call_made_24);
                textViewCallType.setText("Outgoing call");
                break;
            case android.provider.CallLog.Calls.MISSED_TYPE:
                imageViewCallIndicator.setImageResource(R.drawable.ic_communication_call_missed_24);
                textViewCallType.setText("Missed call");
                break;
            default:
                textViewCallType.setText("Unknown");
                break;

        }

        //Checking for call type to hide
        if(Global.IS_NORMAL_CALL<=0)
            linearLayoutCall.setVisibility(View.GONE);
        // A hidden row still gets its listener below but cannot be tapped while it is gone.
        if(Global.IS_IDD_CALL<=0)
            linearLayoutIddCall.setVisibility(View.GONE);
        if(Global.IS_CALL_BACK<=0)
            linearLayoutCallBack.setVisibility(View.GONE);
        linearLayoutCall.setOnClickListener(onClickListener);
        linearLayoutCopy.setOnClickListener(onClickListener);
        linearLayoutCallBack.setOnClickListener(onClickListener);
        linearLayoutEditNumberBeforeCall.setOnClickListener(onClickListener);
        linearLayoutIddCall.setOnClickListener(onClickListener);
        linearLayoutCreateContact.setOnClickListener(onClickListener);

                // The banner is built in code and added to this container, so the layout holds no
                // ad view.
                LinearLayout ads_bounder= findViewById(R.id.ads_log_detail);

        adView=new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ads_log_detail_banner));
        ads_bounder.addView(adView);
        AdRequest.Builder builder=new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        adView.loadAd(builder.build());

        //Analytics tracker
        try {
            AnalyticsTrackers.initialize(this);
            tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up finishes this screen and returns to whatever started it. The method returns true
            // for every item, including unhandled ones.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        adView.destroy();
        super.onDestroy();
    }

    Tracker tracker;
    /**
     * The caller passes in calType, so no dialog is shown here, unlike the list screen.
     */
    private void makeCall(String phoneNumber,int calType){
if(ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED)
{
    // The processPhoneNumber fields are set just before correctPhoneNumber reads them.
    Intent intent = new Intent(Intent.ACTION_CALL);
    processPhoneNumber.callType=calType;
    processPhoneNumber.phoneNumber=phoneNumber;
    intent.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
    startActivity(intent);
// The event action is "CALL" followed by the type value, and the label tells this screen's calls
// apart from calls made from the log list.
if (tracker != null)
    tracker.send(new HitBuilders.EventBuilder()
            .setCategory("CALL")
            .setAction("CALL"+String.valueOf(calType))
            .setLabel("call_from_contact_detail")
            .build());

}else{
    // Without CALL_PHONE, only the permission is requested and the call is not placed; after a
    // grant the user has to tap the row again.
    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},1);
}


    }

}
