/*
 * Shows a help page in the drawer layout, choosing the page by the device's country. While this
 * screen exists it switches NwkInfo to the mobile network, and it switches back to Wi-Fi in
 * onDestroy. Back leaves only once the help fragment reports that it is on its first page.
 */
package com.evlatra.sjc;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.Help.HelpFragment_v4;
import com.evlatra.sjc.App.AppApplication;

import java.util.Locale;

public class HelpActivity extends DrawerMenuActivity {

    private HelpFragment_v4 mFragment;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder().setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.framework_help))
                .setToolbarMode(ToolbarController.ToolbarMode.NORMAL);
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Locale locale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // From Android N the first entry of the default locale list is used, and older
            // versions use Locale.getDefault().
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // This is undone in onDestroy, where the network switches back to Wi-Fi.
        AppApplication.getInstance().getNwkInfo().switchToMobileNetwork();

        // A country code of "TW", in any case, selects the TW page. Every other country, including
        // an empty one, selects the US page.
        mFragment = HelpFragment_v4.newInstance((locale.getCountry().toLowerCase().equals("tw") ?
                "https://help.cardvendor.example/WiFiSD/Android/" + "TW" :
                "https://help.cardvendor.example/WiFiSD/Android/" + "US")
        );

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.getInstance().getNwkInfo().switchToWifiNetwork();
    }

    @Override
    public void onBackPressed() {
        // If mFragment is set and not on its original page, this method takes no action.
        if (mFragment == null || mFragment.isOriginalPage()) {
            super.onBackPressed();
        }
    }

}
