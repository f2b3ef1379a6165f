package com.evlatra.browserframework.Browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.Utils.FileInfo;

import java.util.ArrayList;

/**
 * A file browser over tabs, of which the first added is shown. It keeps the current path, and its
 * listener loads the files of each path asked for. Everything but the view works from onCreate on,
 * before the view exists. A tapped folder is loaded here; a tapped file goes to the hosting
 * activity when it implements OnBrowserFileClickListener.
 */
public abstract class BrowserFragment extends Fragment {

    private static final String TAG = BrowserFragment.class.getSimpleName();

    private ArrayList<TabInfo> mTabs = new ArrayList<>();
    private BrowserFragmentListener mListener;
    private String mRootPath = "";
    private String mPath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        View page = getCurrentTab().getRootView();
        // A view made again for this fragment takes the tab's page from the old one.
        if (page.getParent() != null)
            ((ViewGroup) page.getParent()).removeView(page);
        frame.addView(page);
        return frame;
    }

    /**
     * The listener may still be unset when a tab is added, so scroll events wait for it.
     */
    public void addTab(final TabInfo tab) {
        mTabs.add(tab);
        tab.setOnRecyclerScrollListener(new TabInfo.OnRecyclerViewScrollListener() {
            @Override
            public void RecyclerViewScrollStateChanged(RecyclerView view, int newState) {
                if (mListener != null)
                    mListener.BrowserFragmentRecyclerViewScrollStateChanged(view, newState);
            }

            @Override
            public void RecyclerViewScrollBottom() {
                if (mListener != null)
                    mListener.BrowserFragmentRecyclerViewScrolledBottom(tab.getFileList().size());
            }
        });
        tab.getAdapter().setOnItemClickListener(new RecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void RecyclerViewItemClick(FileInfo info) {
                if (info.type == 0) {
                    doLoad(info.path);
                } else if (getActivity() instanceof OnBrowserFileClickListener) {
                    ((OnBrowserFileClickListener) getActivity()).BrowserFragmentFileClick(info);
                }
            }
        });
    }

    /**
     * Null until a tab is added.
     */
    public TabInfo getCurrentTab() {
        return mTabs.isEmpty() ? null : mTabs.get(0);
    }

    public void setBrowserFragmentListener(BrowserFragmentListener l) {
        mListener = l;
    }

    public void setRootPath(String root) {
        mRootPath = root;
    }

    /**
     * Makes path the current one and asks the listener for its files.
     */
    public void doLoad(String path) {
        mPath = path;
        if (mListener != null)
            mListener.BrowserFragmentStartLoadingFiles(getCurrentTab().getType(), path, 0);
    }

    /**
     * "" before the first load.
     */
    public String getPath() {
        return mPath;
    }

    public void setLoadingProgressVisibility(int visibility) {
        if (getCurrentTab() != null)
            getCurrentTab().setLoadingProgressVisibility(visibility);
    }

    /**
     * 0 shows a list, anything else a grid.
     */
    public void setViewMode(int mode) {
        getCurrentTab().updateLayoutType(mode);
    }

    public void updateData(ArrayList<FileInfo> list) {
        getCurrentTab().updateTabData(list);
    }

    public ArrayList<FileInfo> getFileListWithType(int type) {
        if (getCurrentTab() == null) return new ArrayList<>();
        return getCurrentTab().getFileListWithType(type);
    }

    public interface BrowserFragmentListener {
        void BrowserFragmentStartLoadingFiles(int tabID, String path, int skip);

        void BrowserFragmentRecyclerViewScrollStateChanged(RecyclerView parent, int state);

        void BrowserFragmentRecyclerViewScrolledBottom(int position);

        void BrowserFragmentViewPagerChanged(int tabID, int page);
    }

    /**
     * Implemented by the activity that hosts the browser, to open the files tapped in it.
     */
    public interface OnBrowserFileClickListener {
        void BrowserFragmentFileClick(FileInfo info);
    }
}
