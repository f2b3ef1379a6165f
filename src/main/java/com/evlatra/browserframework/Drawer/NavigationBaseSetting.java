/*
 * Wraps an activity's layout in a navigation drawer and fills the drawer's menu, header and footer
 * at runtime. setNavigationDrawer must run first. It inflates the drawer, puts the given layout in
 * its content frame, sets it as the activity content and finds the header and footer views that
 * later methods use. setDrawer rebuilds the menu from DrawerItemInfo entries and attaches the
 * selection handler, which forwards clicks and records the chosen id. connectToolbarWithNavigation
 * links a toolbar toggle to the drawer, and setDrawerFooter fills the footer and routes its taps
 * to OnFooterClickListener.
 */
package com.evlatra.browserframework.Drawer;

import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.evlatra.browserframework.R;
import com.evlatra.browserframework.Utils.UnitConverter;

import java.util.ArrayList;

public class NavigationBaseSetting {

    static String TAG = "NavigationBaseSetting";
    /**
     * Created from the activity in setNavigationDrawer, before the first UnitConverter conversion
     * there.
     */
    private static UnitConverter converter;
    AppCompatActivity mActivity;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FrameLayout frameLayout;
    private FrameLayout drawFooter;
    private ImageView drawerHeader;
    private OnDrawerItemClickListener itemClickListener;
    private OnFooterClickListener footerClickListener;
    /**
     * Holds a string resource id until the user selects an item through the handler, and a menu
     * item id afterwards.
     */
    private int mCurrentMenuItem = R.string.framework_help;

    public NavigationBaseSetting(AppCompatActivity activity) {
        mActivity = activity;
    }

    public void setDrawerItemClickListener(OnDrawerItemClickListener l) {
        itemClickListener = l;
    }

    public void setFooterClickListener(OnFooterClickListener l) {
        footerClickListener = l;
    }

    /**
     * activateLayout is a layout resource inflated into content_frame. The drawer width comes from
     * convertPixelToDp(590).
     */
    public void setNavigationDrawer(int activateLayout) {
        drawerLayout = (DrawerLayout) mActivity.getLayoutInflater().inflate(R.layout.navigation_drawer, null);
        frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
        navigationView = drawerLayout.findViewById(R.id.Left_Navigation);
        converter = new UnitConverter(mActivity);
        // The width is set before setContentView, so the first layout already uses it.
        navigationView.getLayoutParams().width = ((int) UnitConverter.convertPixelToDp(590));
        mActivity.getLayoutInflater().inflate(activateLayout, frameLayout, true);

        mActivity.setContentView(drawerLayout);

        drawFooter = navigationView.findViewById(R.id.drawer_footer);

        drawerHeader = (ImageView) navigationView.inflateHeaderView(R.layout.navigation_drawer_header).findViewById(R.id.drawer_header);

        /* 利用透明化狀態列，將背景顏色延伸到狀態列*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(R.color.transparency));
        }
    }

    /**
     * Called from setDrawer after the menu is rebuilt. It returns false, so the checked state
     * comes from the setChecked calls here rather than from the view's own selection.
     */
    private void setUpNavigation() {
        if (navigationView == null) return;
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Id 0 is the blank item that setDrawerFooter adds, so picking it changes
                        // nothing and reaches no listener.
                        if (menuItem.getItemId() == 0) return false;
                        // Clearing first keeps at most one item checked across all submenus.
                        unCheckAllMenuItems(navigationView.getMenu());
                        menuItem.setCheckable(true);
                        menuItem.setChecked(true);
                        // Called without a null check, so setDrawerItemClickListener must run
                        // before the drawer is used.
                        itemClickListener.DrawerItemClick(menuItem);
                        mCurrentMenuItem = menuItem.getItemId();
                        return false;
                    }
                });
    }

    /**
     * Recurses into submenus. Only leaf items are unchecked; the submenu's own item is left as it
     * is.
     */
    public void unCheckAllMenuItems(final Menu menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                // Un check sub menu items
                unCheckAllMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
            }
        }
    }

    public void setItemChecked(int itemId) {
        navigationView.getMenu().findItem(itemId).setCheckable(true);
        navigationView.getMenu().findItem(itemId).setChecked(true);
    }

    /**
     * A new submenu starts whenever a titled item differs from the last title seen. Null-title
     * items go to the top menu without resetting that title. For example, titles A, null, A share
     * one submenu, while A, B, A build submenus A, B, A.
     */
    public void setDrawer(int headerId, boolean hasFooter, ArrayList<DrawerItemInfo> items) {
        if(navigationView==null) return;
        final Menu menu = navigationView.getMenu();
        menu.clear();
        drawerHeader.setImageResource(headerId);
        // Hidden on every rebuild, so setDrawerFooter must be called after setDrawer to show it.
        // menu.clear above also removes the footer's blank item.
        drawFooter.setVisibility(View.GONE);
        Menu subMenu = null;
        String lastTitle = null;
        for (int i = 0; i < items.size(); i++) {
            String groupTitle = items.get(i).groupTitle;
            int groupId = items.get(i).groupId;
            int id = items.get(i).itemId;
            int order = items.get(i).itemOrder;
            String name = items.get(i).itemName;
            int iconId = items.get(i).iconResId;
            if (groupTitle != null) {
                if (lastTitle == null) {
                    subMenu = menu.addSubMenu(groupTitle);
                    lastTitle = groupTitle;
                }else if(!lastTitle.equals(groupTitle)){
                    subMenu = menu.addSubMenu(groupTitle);
                    lastTitle = groupTitle;
                }
                subMenu.add(groupId, id, order, name).setIcon(iconId);
            }else
            menu.add(groupId ,id, order, name).setIcon(iconId);
        }
        // Invalidate the navigation view, so we can see our changes
        this.navigationView.invalidate();

        setUpNavigation();
    }

    /**
     * A no-op unless setNavigationDrawer has set drawerLayout. The overrides only call super.
     */
    public void connectToolbarWithNavigation(Toolbar toolbar) {
        if (drawerLayout == null) return;
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbar, R.string.framework_open_navigation, R.string.framework_close_navigation) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * The id must exist in the current menu, because the found item is used directly.
     */
    public void enableDrawerItem(int itemId, boolean enable) {
        navigationView.getMenu().findItem(itemId).setEnabled(enable);
    }

    /**
     * Sizes are converted from pixel and point values with UnitConverter. Each call adds another
     * blank id-0 item, and setDrawer's clear removes them. footerClickListener must be set before
     * the footer is tapped.
     */
    public void setDrawerFooter(String name, String email) {
        if (navigationView == null) return;
        navigationView.getMenu().add(2, 0, 0, "");
        TextView footerName = drawFooter.findViewById(R.id.drawer_footer_name);
        TextView footerEmail = drawFooter.findViewById(R.id.drawer_footer_email);
        ImageView footerIcon = drawFooter.findViewById(R.id.drawer_footer_icon);
        ImageView footerLine = drawFooter.findViewById(R.id.drawer_footer_line);
        drawFooter.getLayoutParams().height = ((int) UnitConverter.convertPixelToDp(132));
        footerLine.getLayoutParams().width = ((int) UnitConverter.convertPixelToDp(590));
        // One variable is reused for three views, and each is cast and reset in turn. Only the
        // left margin is set; the others become 0.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) footerIcon.getLayoutParams();
        marginParams.setMargins(((int) UnitConverter.convertPixelToDp(32)), 0, 0, 0);
        footerIcon.setLayoutParams(marginParams);
        marginParams = (ViewGroup.MarginLayoutParams) footerName.getLayoutParams();
        marginParams.setMargins(((int) UnitConverter.convertPixelToDp(24)), 0, 0, 0);
        footerName.setLayoutParams(marginParams);
        marginParams = (ViewGroup.MarginLayoutParams) footerEmail.getLayoutParams();
        marginParams.setMargins(((int) UnitConverter.convertPixelToDp(24)), 0, 0, 0);
        footerEmail.setLayoutParams(marginParams);
        // TextView.setTextSize(float) reads the value as sp, and the converted value is truncated
        // to int first.
        footerName.setTextSize(((int) UnitConverter.convertPtToSp(32)));
        footerEmail.setTextSize(((int) UnitConverter.convertPtToSp(28)));
        footerName.setText(name);
        footerEmail.setText(email);
        drawFooter.setVisibility(View.VISIBLE);
        drawFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerClickListener.FooterClick();
            }
        });
    }

    /**
     * Needs setNavigationDrawer to have run. The footer's visibility is left unchanged.
     */
    public void setFooterIcon(int iconId) {
        ImageView footerIcon = drawFooter.findViewById(R.id.drawer_footer_icon);
        footerIcon.setImageResource(iconId);
    }

    public MenuItem getDrawerItem(int itemId){
        return navigationView.getMenu().findItem(itemId);
    }

    public void setDrawerItemName(int itemId, String name) {
        navigationView.getMenu().findItem(itemId).setTitle(name);
    }

    /**
     * Hides only the footer view. Any blank id-0 menu items stay.
     */
    public void hideDrawerFooter() {
        drawFooter.setVisibility(View.GONE);
    }

    /**
     * openDrawer and closeDrawer both need setNavigationDrawer to have run.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(navigationView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationView);
    }

    public DrawerLayout getDrawerLayout(){
        return drawerLayout;
    }

    public NavigationView getNavigationView(){
        return navigationView;
    }

    /**
     * Updated only by the selection handler, so setItemChecked does not change it.
     */
    public int getCurrentMenuItem(){
        return  mCurrentMenuItem;
    }

    public interface OnDrawerItemClickListener {
        void DrawerItemClick(MenuItem item);
    }

    public interface OnFooterClickListener {
        void FooterClick();
    }

}
