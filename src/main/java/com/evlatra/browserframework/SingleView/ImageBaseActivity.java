package com.evlatra.browserframework.SingleView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evlatra.browserframework.R;

/**
 * A full-screen picture pager with the toolbar above it and a bar of buttons below it.
 * setImageContentView must be called first, after onCreate.
 */
public class ImageBaseActivity extends AppCompatActivity {

    private static final String TAG = ImageBaseActivity.class.getSimpleName();

    private ViewPager mViewPager;
    private LinearLayout mFooter;

    /**
     * The toolbar becomes the support action bar with the up arrow, which reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    protected void setImageContentView() {
        setContentView(R.layout.image_base_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViewPager = findViewById(R.id.image_view_pager);
        mFooter = findViewById(R.id.image_footer);
    }

    protected ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Items are shown left to right in the order added, sharing the bar's width equally.
     */
    protected void addFooterItem(View item) {
        mFooter.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    protected void setFooterVisibility(int visibility) {
        mFooter.setVisibility(visibility);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
