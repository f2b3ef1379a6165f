package com.evlatra.browserframework;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.evlatra.browserframework.Browser.ToolbarController;

/**
 * A screen with a toolbar above the layout its builder names. The toolbar is the support action
 * bar; its navigation button, shown in NORMAL and BACK mode, calls OnToggleClick.
 */
public abstract class ToolbarActivity extends AppCompatActivity implements ToolbarController.OnToolbarItemClick {

    private static final String TAG = ToolbarActivity.class.getSimpleName();

    private Toolbar mToolbar;

    protected abstract FrameworkBuilder onCreateBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameworkBuilder builder = onCreateBuilder();
        // Sets the content view, so the views of the builder's layout exist from here on.
        initDrawer(builder);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setToolbarTitle(builder.getTitle());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(builder.getToolbarMode() != ToolbarController.ToolbarMode.TITLE);
        if (builder.getToolbarMode() == ToolbarController.ToolbarMode.NORMAL) {
            actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(this));
            actionBar.setHomeActionContentDescription(R.string.framework_open_navigation);
        }
        // Set after setSupportActionBar, which installs its own listener for the button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnToggleClick();
            }
        });
    }

    /**
     * Screens without a drawer get the toolbar and the builder's layout below it. Drawer screens
     * override this to build the drawer around the layout.
     */
    protected void initDrawer(FrameworkBuilder builder) {
        setContentView(R.layout.toolbar_activity);
        getLayoutInflater().inflate(builder.getLayoutID(), (ViewGroup) findViewById(R.id.toolbar_content), true);
    }

    /**
     * The navigation button closes the screen unless a subclass does otherwise.
     */
    @Override
    public void OnToggleClick() {
        finish();
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarVisibility(int visibility) {
        mToolbar.setVisibility(visibility);
    }
}
