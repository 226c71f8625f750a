/*
 * Presents six on/off switches that mirror int flags in Global, where 1 means enabled and 0
 * disabled. Whenever the user flips one, it keeps both the in-memory flag and its stored copy in
 * step. All switches share one listener, which branches on the view id. onCreateView also places a
 * native express ad in the ads_setting container, sized from the screen width in
 * density-independent pixels.
 */
package com.jallalio.maxisdialer_free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.MyConfiguraion;

public class SettingFragment extends Fragment {


    /**
     * Shared by all six switches; the view id picks which Global flag changes. Each case first
     * updates the in-memory flag, so other code sees the change at once. It then persists 1 or 0
     * through updateValue under a key spelled exactly like the Global field. Ids not listed fall
     * through the switch and change nothing.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch(buttonView.getId()){
                case R.id.enable_call:
                    Global.IS_NORMAL_CALL = isChecked?1:0;
                    myConfiguraion.updateValue("IS_NORMAL_CALL",isChecked?1:0);

                    break;
                case R.id.enable_call_back:
                    Global.IS_CALL_BACK = isChecked?1:0;
                    myConfiguraion.updateValue("IS_CALL_BACK",isChecked?1:0);
                    break;
                case R.id.correct_callback_number:
                    Global.IS_CORRECT_CALLBACK_NUMBER = isChecked?1:0;
                    myConfiguraion.updateValue("IS_CORRECT_CALLBACK_NUMBER",isChecked?1:0);
                    break;
                case R.id.enable_call_idd:
                    Global.IS_IDD_CALL = isChecked?1:0;
                    myConfiguraion.updateValue("IS_IDD_CALL",isChecked?1:0);
                    break;
                case R.id.correct_idd_number:
                    Global.IS_CORRECT_IDDCALL_NUMBER = isChecked?1:0;
                    myConfiguraion.updateValue("IS_CORRECT_IDDCALL_NUMBER",isChecked?1:0);
                    break;
                case R.id.enable_call_vibrate:
                    Global.IS_VIBRATE = isChecked?1:0;
                    myConfiguraion.updateValue("IS_VIBRATE",isChecked?1:0);

                    break;
            }


        }
    };
    Switch aSwitchCall;
    Switch aSwitchCallBack;
    Switch aSwitchIddCall;
    Switch aSwitchVibrate;
    Switch aSwitchCorrectCallBack;
    Switch aSwitchCorrectIddCall;
    NativeExpressAdView adView ;
    /**
     * Created near the end of onCreateView, after the listeners are attached, so it stays null
     * until then.
     */
    MyConfiguraion myConfiguraion;

    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        aSwitchCall = view.findViewById(R.id.enable_call);
        // Any stored value above 0 shows as on; once toggled, the switch writes back exactly 1 or
        // 0.
        aSwitchCall.setChecked(Global.IS_NORMAL_CALL>0?true:false);
        // The state is set before the listener is attached, so this initial setChecked fires no
        // write back to storage. Such a write would otherwise run while myConfiguraion is still
        // null.
        aSwitchCall.setOnCheckedChangeListener(onCheckedChangeListener);

        aSwitchCallBack = view.findViewById(R.id.enable_call_back);
        aSwitchCallBack.setChecked(Global.IS_CALL_BACK>0?true:false);
        aSwitchCallBack.setOnCheckedChangeListener(onCheckedChangeListener);

        aSwitchIddCall = view.findViewById(R.id.enable_call_idd);
        aSwitchIddCall.setChecked(Global.IS_IDD_CALL>0?true:false);
        aSwitchIddCall.setOnCheckedChangeListener(onCheckedChangeListener);

        aSwitchVibrate = view.findViewById(R.id.enable_call_vibrate);
        aSwitchVibrate.setChecked(Global.IS_VIBRATE>0?true:false);
        aSwitchVibrate.setOnCheckedChangeListener(onCheckedChangeListener);

        aSwitchCorrectCallBack = view.findViewById(R.id.correct_callback_number);
        aSwitchCorrectCallBack.setChecked(Global.IS_CORRECT_CALLBACK_NUMBER>0?true:false);
        aSwitchCorrectCallBack.setOnCheckedChangeListener(onCheckedChangeListener);

        aSwitchCorrectIddCall = view.findViewById(R.id.correct_idd_number);
        aSwitchCorrectIddCall.setChecked(Global.IS_CORRECT_IDDCALL_NUMBER>0?true:false);
        aSwitchCorrectIddCall.setOnCheckedChangeListener(onCheckedChangeListener);

        myConfiguraion=new  MyConfiguraion(getContext());

        //init advertising view
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics with the raw pixel size of the activity's default display.
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        LinearLayout ads_bounder =view.findViewById(R.id.ads_setting);

        //init advertising
        adView =new NativeExpressAdView(getContext())       ;
        // The ad width is the screen width in dp minus 32, fixed at 1168 once the width exceeds
        // 1200 dp; the height is always 120. Example: 1080 px at density 3 is 360 dp, giving 328;
        // 2560 px at density 2 is 1280 dp, giving 1168. The int cast truncates, so 411.4 dp gives
        // 379.
        adView.setAdSize(new AdSize(outMetrics.widthPixels / density > 1200? 1168 : (int) (outMetrics.widthPixels / density) - 32,120));
        adView.setAdUnitId(getResources().getString(R.string.ads_setting));
        ads_bounder.addView(adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Marks the emulator as a test device, so requests sent from it receive test ads.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adView.loadAd(adRequestBuilder.build());

        return view;
    }

}
