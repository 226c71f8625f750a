/*
 * Shows one contact's phone numbers and lets the user call, text, copy or edit them. onCreate
 * reads the lookup key and contact id from the intent extras into static fields, sets up the
 * collapsing toolbar and a native ad, and starts a cursor loader. onCreateLoader queries every
 * phone row for that lookup key, and onLoadFinished turns the rows into list items whose taps
 * reach makeCall. makeCall either lets the user pick a call action through CallActionDialog or
 * picks one from the Global flags, then has ProcessPhoneNumber rewrite the number before dialing.
 * The edit menu item reuses the same two static fields.
 */
package com.jallalio.maxisdialer_free;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jallalio.maxisdialer_free.component.CallActionDialog;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.ProcessPhoneNumber;

public class ContactDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id. It is the only loader this activity starts, so onCreateLoader ignores the id it
     * is given.
     */
    private static final int LOAD_CONTACT_DETAIL = 10;
    /**
     * Static, so every instance of the activity shares it. Each onCreate that has extras
     * overwrites it, and one without extras keeps the previous contact's key. It is read by
     * onCreateLoader and by the edit action.
     */
    private static String LOOKUP_KEY = "";
    /**
     * Paired with LOOKUP_KEY to build the lookup URI for editing; the query itself filters only by
     * the key.
     */
    private static long CONTACT_ID = 0;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView imageView;
    /**
     * One object serves every call. makeCall sets callType and phoneNumber on it right before
     * asking correctPhoneNumber for the number to dial.
     */
    ProcessPhoneNumber processPhoneNumber = new ProcessPhoneNumber();

    private LinearLayout phoneListLayout;
    private ImageView imageViewPhoneIcon;
    private AppBarLayout appBarLayout;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBarLayout = findViewById(R.id.appbar);
        phoneListLayout = findViewById(R.id.layout_phone_list);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        imageView = findViewById(R.id.contact_backdrop);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras arrive as strings. CONTACT_ID is parsed to a long here because
            // ContactsContract.Contacts.getLookupUri takes a long id.
            LOOKUP_KEY = bundle.getString("LOOKUP_KEY");
            CONTACT_ID = Long.parseLong(bundle.getString("CONTACT_ID"));
        }
        // Starts the loader or reconnects to it; its cursor comes back in onLoadFinished.
        getSupportLoaderManager().initLoader(LOAD_CONTACT_DETAIL, null, this);
        imageViewPhoneIcon = findViewById(R.id.image_phone);

        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        float density = getResources().getDisplayMetrics().density;
        // setup ads
        LinearLayout ads_bounder = findViewById(R.id.ads_contact_detail);

        NativeExpressAdView adView = new NativeExpressAdView(this);

        // The width is the screen width in density-independent units minus 24, capped at 1176 once
        // the screen is wider than 1200 units; the height is 150. Example: 1080 pixels at density
        // 3 is 360 units, which gives an ad 336 wide.
        adView.setAdSize(new AdSize(displayMetrics.widthPixels / density > 1200 ? 1176 : (int) (displayMetrics.widthPixels / density) - 24, 150));
        adView.setAdUnitId(getResources().getString(R.string.ads_contact_detail));

        ads_bounder.addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // The emulator is registered as a test device, so requests from it get test ads.
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

        // If analytics setup throws, tracker stays null; makeCall checks for null before it sends
        // an event.
        try {
            AnalyticsTrackers.initialize(this);
            tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation simply closes this screen and returns to whatever started it.
                finish();
                break;
            case R.id.contact_detail_edit:

                Intent intent = new Intent(Intent.ACTION_EDIT);
                // Builds the contact's lookup URI from the id and key, so the system editor opens
                // this contact.
                Uri uri = ContactsContract.Contacts.getLookupUri(CONTACT_ID, LOOKUP_KEY);
                intent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                startActivity(intent);

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_detail_menu, menu);
        return true;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Phone rows carry their contact's lookup key, so the query yields one row for each phone
        // number of the contact. No sort order is given, so the rows come in the provider's
        // default order.
        String selection = ContactsContract.Contacts.LOOKUP_KEY + "=?";
        String[] selectionArgs = {LOOKUP_KEY};

        CursorLoader cursorLoader = new CursorLoader(
                this,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                selection,
                selectionArgs,
                null
        );

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Old rows are cleared first, because a reload delivers the full set again. A recreated
        // activity gets the same cursor back, so it is read again from the start.
        phoneListLayout.removeAllViews();
        int count = 0;
        data.moveToPosition(-1);

        while (data.moveToNext()) {

            // Display name and photo are contact-level columns, so the first row is enough to set
            // the title and backdrop.
            if (count == 0) {
                collapsingToolbarLayout.setTitle(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                String photo_uri = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                // Without a photo, the backdrop keeps whatever image the layout gives it, centred
                // instead of cropped and dimmed to 35% opacity.
                if (photo_uri != null) {
                    imageView.setImageURI(Uri.parse(photo_uri));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAlpha(1f);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setAlpha(0.35f);
                }


            }
            View view = View.inflate(ContactDetailActivity.this, R.layout.contact_detail_item, null);
            // Only the first number shows the phone icon. Later rows use INVISIBLE, which keeps
            // the icon's space so the numbers stay aligned.
            if (count == 0) {
                view.findViewById(R.id.image_phone).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.image_phone).setVisibility(View.INVISIBLE);
            }

            // Every row except the last gets a divider. With 3 rows, counts 0 and 1 pass 0 < 2 and
            // 1 < 2, while count 2 fails. The test must run before count is incremented.
            if (count < (data.getCount() - 1)) {
                view.findViewById(R.id.devider).setVisibility(View.VISIBLE);
            }

            count++;

            // Final so the listeners below can use it. Each listener reads this row's number from
            // the text at click time.
            final TextView textViewPhone = view.findViewById(R.id.contact_phone);
            textViewPhone.setText(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

            int item_type = data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

            // Types not listed below, such as fax or pager, keep this default label.
            String type = "Phone";

            switch (item_type) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    type = "Home";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    type = "Mobile";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                    type = "Work mobile";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    type = "Work";
                    break;
                // The projection has no label column, so a custom type shows only the word Custom,
                // not the user's own label.
                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                    type = "Custom";
                    break;
            }

            TextView textViewType = view.findViewById(R.id.contact_type);
            textViewType.setText(type);


            ImageView imageViewMessage = view.findViewById(R.id.contact_message);
            imageViewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
                    // Uri.encode escapes characters such as + and spaces so the number stays
                    // intact inside the smsto URI.
                    messageIntent.setData(Uri.parse("smsto:" + Uri.encode(textViewPhone.getText().toString())));
                    messageIntent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
                    startActivity(messageIntent);
                }
            });



            // A plain tap dials this row's number through makeCall.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall(textViewPhone.getText().toString());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog has a single item, so any choice copies the number.
                    new AlertDialog.Builder(ContactDetailActivity.this).setTitle(textViewPhone.getText().toString()).setItems(new CharSequence[]{"Copy to clipboard"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Phone number", textViewPhone.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(ContactDetailActivity.this, "Text copied", Toast.LENGTH_SHORT).show();
                        }
                    }).show();
                    // Consumed, so releasing the press does not also call the number.
                    return true;
                }
            });
            // Rows are appended in cursor order, which keeps the icon and divider choices above
            // matched to their positions.
            phoneListLayout.addView(view);


        }
    }

    /**
     * Left empty: the rows built in onLoadFinished hold strings copied from the cursor, not the
     * cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void makeCall(final String phoneNumber) {

        // Without CALL_PHONE, the permission is requested and this method returns. The number
        // lives only in this call, so the tap does not dial after a grant and the user has to tap
        // again.
        if (ContextCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // The three flags are summed as a count of enabled call modes, and two or more means
            // the user chooses. Example: IS_NORMAL_CALL 1, IS_IDD_CALL 1 and IS_CALL_BACK 0 sum to
            // 2 and show the dialog. Only IS_IDD_CALL at 1 goes straight to IDD_CALL below.
            if (Global.IS_CALL_BACK + Global.IS_NORMAL_CALL + Global.IS_IDD_CALL >= 2) {
                CallActionDialog callActionDialog = new CallActionDialog();
                callActionDialog.setActionSelected(new CallActionDialog.ActionSelected() {
                    @Override
                    public void OnActionSelected(int actionCode) {
                        Intent intentCall = new Intent(Intent.ACTION_CALL);
                        // Both fields are set on the shared ProcessPhoneNumber right before
                        // correctPhoneNumber is asked for the number to dial.
                        processPhoneNumber.callType = actionCode;
                        processPhoneNumber.phoneNumber = phoneNumber;
                        intentCall.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));

                        // Permission is checked again because the choice arrives later from the
                        // dialog, and the permission may have changed in between.
                        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intentCall);

                            if(tracker!=null) {
                                // The action name carries the chosen code, for example CALL2 for
                                // code 2, and the label marks this screen as the source.
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("CALL")
                                        .setAction("CALL" + String.valueOf(actionCode))
                                        .setLabel("call_from_contact_detail")
                                        .build());
                            }
                        }
                    }
                });

                // The call itself happens only in the dialog's callback, after the user picks an
                // action.
                callActionDialog.show(getSupportFragmentManager(), "CALL");
            } else {
                int actionCode;
                // Precedence is IS_NORMAL_CALL, then IS_IDD_CALL, and otherwise CALL_BACK.
                if (Global.IS_NORMAL_CALL > 0)
                    actionCode = Global.NORMAL_CALL;
                else if (Global.IS_IDD_CALL > 0)
                    actionCode = Global.IDD_CALL;
                else
                    actionCode = Global.CALL_BACK;

                Intent intentCall = new Intent(Intent.ACTION_CALL);
                processPhoneNumber.callType = actionCode;
                processPhoneNumber.phoneNumber = phoneNumber;
                intentCall.setData(Uri.parse("tel:" + processPhoneNumber.correctPhoneNumber()));
                startActivity(intentCall);

            }
        } else {
            ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }
}
