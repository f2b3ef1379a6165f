/*
 * Shows the app's About screen: a header layout above a preference list with the version and links
 * to the license agreement and the open-source statement. Tapping a link swaps a framework
 * EULAFragment or OpenSourceFragment into the same frame and hides the header. Back and the
 * toolbar go back to the list or close the screen. The activity and its nested fragments share
 * static state: the sub-page flag, the current sub-page fragment and the header view.
 */
package com.evlatra.sjc.Settings;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.EULA.EULAFragment;
import com.evlatra.browserframework.EULA.OpenSourceFragment;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.ToolbarActivity;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.FileUtil;

public class AboutActivity extends ToolbarActivity {
    // Constant =======================================================================================
    public static final int REQUEST_CODE = AboutActivity.class.hashCode()&0xFFFF;
    public static final String TAG       = AboutActivity.class.getSimpleName();


    // Variable =======================================================================================
    private static boolean isSubFragment = false;
    private        int     mLoaderID;
    /**
     * Set by AboutFragment when it opens a sub-page; onBackPressed asks it whether it is still on
     * its first page.
     */
    private static Fragment subFragment  = null;

    /**
     * Static so that AboutFragment, a static nested class, can hide the header while a sub-page is
     * shown.
     */
    private static LinearLayout mAbout = null;

    // Constructor ====================================================================================
    public AboutActivity() {}

    /**
     * Returning true after loading the URL in the same view keeps link clicks inside the WebView
     * rather than handing them to another app.
     */
    private static class MyWebViewClient extends WebViewClient{

        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url)

        {

            view.loadUrl(url);// keep navigation inside this WebView

            return true;

        }

    }
    // Override =======================================================================================
    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder()
                .setTitle(getString(R.string.about))
                .setLayoutID(R.layout.activity_about)
                .setToolbarMode(ToolbarController.ToolbarMode.BACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up before initFragment, which sets this view's visibility.
        mAbout = ((LinearLayout)findViewById(R.id.about_layout));

        TextView version = (TextView)findViewById(R.id.about_version);
        version.setText(getString(R.string.wifisd)+" v3.8");

        initFragment();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here; the call to super below still runs for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            if(isSubFragment) {
                initFragment();
            }else{
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When a sub-page is open, back returns to the list only once that page reports it is on
        // its first page; otherwise this method does nothing. With no sub-page open, the activity
        // finishes.
        if(isSubFragment && subFragment!=null) {
            if(subFragment instanceof EULAFragment) {
                if (((EULAFragment)subFragment).isOriginalPage()){
                    initFragment();
                    subFragment = null;
                }
            }else if ((subFragment instanceof OpenSourceFragment) && ((OpenSourceFragment)subFragment).isOriginalPage()){
                initFragment();
                subFragment = null;
            }
        } else {
            finish();
        }
    }

    @Override
    public void OnToggleClick() {
        // The toolbar toggle behaves exactly like the back key.
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items shows an empty options menu.
        return true;
    }

    // Private Method =================================================================================
    private void initFragment() {
        // Resets the screen to its list state: the header becomes visible, the title is restored,
        // the flag is cleared and a new AboutFragment replaces whatever is in the frame.
        mAbout.setVisibility(View.VISIBLE);
        setToolbarTitle(getResources().getString(R.string.about));
        isSubFragment = false;
        AboutFragment aboutFragment = new AboutFragment();
        getFragmentManager().beginTransaction().replace(R.id.about_frame, aboutFragment).commit();
    }


    /**
     * Builds its view from the string resource id passed in: the license id shows the EULA asset
     * as HTML with clickable links, the open-source id loads the statement asset in a WebView, and
     * any other id shows that string as plain text.
     */
    public static class InfoFragment extends Fragment {
        int id = -1;

        public InfoFragment() {
            // Required empty public constructor
        }

        /**
         * The id is kept in a field only, not in fragment arguments, so a fragment rebuilt through
         * the empty constructor keeps id -1.
         */
        @SuppressLint("ValidFragment")
        public InfoFragment(int id){
            this.id = id;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = null;
            TextView info;

            if(id == R.string.about_license_agreement){
                root = inflater.inflate(R.layout.fragment_term_of_use, container, false);
                TextView infoText = ((TextView)root.findViewById(R.id.info));
                infoText.setText(Html.fromHtml(FileUtil.readFromAssets(getActivity(), "EULA.html")));
                infoText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (id == R.string.open_source_statement) {
                root = inflater.inflate(R.layout.fragment_license, container, false);
                WebView webView = (WebView) root.findViewById(R.id.info);
                webView.setWebViewClient(new MyWebViewClient());
                webView.loadUrl("file:///android_asset/open_source_statement.html");
            } else{
                root = inflater.inflate(R.layout.fragment_about_info, container, false);
                info = (TextView) root.findViewById(R.id.info);
                info.setText(getString(id));
            }

            return root;
        }
    }

    public static class AboutFragment extends PreferenceFragment {
        // Variable =======================================================================
        private Toast mToast;

        // LifeCycle ======================================================================
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preference_about);

            // Only the version entry gets its summary set in code; the other entries come from the
            // XML resource.
            Preference version = findPreference(getString(R.string.pref_about_app_version));


            version.setSummary("v3.8");


        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Stays -1 unless the clicked key matches one of the two link preferences. Resource
            // ids are positive, so the id > 0 check below skips every other entry, such as the
            // version row.
            int id = -1;
            if (preference.getKey().equals(getString(R.string.pref_about_term_of_use))) {
                AboutActivity aboutActivity = (AboutActivity)getActivity();
                aboutActivity.setToolbarTitle(aboutActivity.getResources().getString(R.string.framework_end_user_license));
                id = R.string.about_license_agreement;
            }else if (preference.getKey().equals(getString(R.string.pref_about_license))) {
                AboutActivity aboutActivity = (AboutActivity)getActivity();
                aboutActivity.setToolbarTitle(aboutActivity.getResources().getString(R.string.open_source_statement));
                id = R.string.open_source_statement;
            }

            if(id > 0){
                if(id == R.string.about_license_agreement){
                    // The false argument is passed where EULAActivity passes true; AboutActivity
                    // does not set a listener on this fragment.
                    subFragment = EULAFragment.newInstance(false);
                }else if(id == R.string.open_source_statement){
                    subFragment = OpenSourceFragment.newInstance("file:///android_asset/open_source_statement.html");
                }else{
                    subFragment = new InfoFragment(id);
                }
                // The sub-page replaces this fragment in the same frame. The header is then hidden
                // and the flag set, so back and home take the sub-page path.
                getFragmentManager().beginTransaction().replace(R.id.about_frame, subFragment).commit();
                mAbout.setVisibility(View.GONE);
                isSubFragment = true;
            }

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        private void toast(int resId) {
            // Cancelling the earlier toast keeps rapid calls from stacking messages; only the
            // newest is shown.
            if(mToast != null)
                mToast.cancel();

            mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
            mToast.show();
        }

    }
}
