package com.jallalio.maxisdialer_free;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jallalio.maxisdialer_free.component.Global;
import com.jallalio.maxisdialer_free.component.MyConfiguraion;

/**
 * Launcher screen. Reads the saved settings, then shows the dial pad, call history, contacts and
 * settings as tabs. "Edit before call" starts it with the extra "numberEditBefore", which the dial
 * pad puts into its field on resume.
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] TAB_TITLES = {"Dial pad", "History", "Contacts", "Settings"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MyConfiguraion(this).readConfiguration();
        String numberEditBefore = getIntent().getStringExtra("numberEditBefore");
        if (numberEditBefore != null) {
            Global.numberEditBefore = numberEditBefore;
        }
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new DialPadFragment();
                    case 1:
                        return new CallHistoryFragment();
                    case 2:
                        return new ContactFragment();
                    default:
                        return new SettingFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * The fragments ask for permissions through ActivityCompat with this activity, so each result
     * arrives here and is handed on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
