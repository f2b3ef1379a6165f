/*
 * Builds one pager page that lists FileInfo items in a RecyclerView grid, optionally split into
 * header rows whose text comes from UnitConverter.parseDate on each group title. The constructor
 * reads the saved view type and inflates the page once. updateTabData then replaces the data and
 * rebuilds the layout manager, and appendData adds further rows. In grouped mode, files are
 * gathered into FileGroups and flattened, and a map of header positions is shared by the adapter
 * and the span lookup. Scroll state changes and reaching the bottom are passed to a listener, and
 * selection calls go straight to the adapter.
 */
package com.evlatra.browserframework.Browser;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.R;
import com.evlatra.browserframework.Utils.FileGroup;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.browserframework.Utils.MyPreference;
import com.evlatra.browserframework.Utils.UiHelper;
import com.evlatra.browserframework.Utils.UnitConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TabInfo {

    private String TAG = TabInfo.class.getSimpleName();
    /**
     * Tab type: the key for the stored view type in MyPreference, and also passed to the adapter.
     */
    private int mType;
    private int iconId;
    private boolean showGroup;
    /**
     * Each method that needs a Context returns early once this is cleared, except
     * calculateColumnCount, which falls back to 3 columns.
     */
    private WeakReference<Context> mContext;
    private View mRootView;
    private ImageView mEmpty;
    private View mListContainer;
    private View mLoadingContainer;
    /**
     * 0 means a single-column list; any other value means a grid whose width comes from
     * calculateColumnCount.
     */
    private int mViewType;
    private int mColumnCount = 1;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mRecyclerAdapter;
    private GridLayoutManager mLayout;
    private OnRecyclerViewScrollListener mRecyclerListener;
    private ArrayList<FileInfo> mList = new ArrayList<>();
    /**
     * Maps adapter positions of header rows to header text. It stays null until the first
     * updateTabData, which resets it to an empty map.
     */
    private HashMap<Integer, String> mSection = null;
    private ArrayList<FileGroup> mGroup = new ArrayList<>();

    public TabInfo(int type, int iconId, boolean showGroup, Context c) {
        mType = type;
        this.iconId = iconId;
        this.showGroup = showGroup;
        mContext = new WeakReference<Context>(c);
        mViewType = MyPreference.getBrowserViewType(c, mType, 0);
        // build reads mContext and mViewType, so both must be set before this call.
        build(LayoutInflater.from(c));
    }

    public void setOnRecyclerScrollListener(OnRecyclerViewScrollListener listener) {
        mRecyclerListener = listener;
    }

    /**
     * Returns the cached root on repeat calls and null when the Context is gone. Otherwise it
     * creates the adapter and a grid layout manager sized for the current view type.
     */
    private View build(LayoutInflater inflater) {

        if (mRootView != null) return mRootView;
        if (mContext.get() == null) return null;

        Context c = mContext.get();

        mRootView = inflater.inflate(R.layout.pager_layout, null);

        mEmpty = mRootView.findViewById(R.id.empty_view);

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mRecyclerAdapter = new RecyclerViewAdapter(c, mType);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mColumnCount = calculateColumnCount(mViewType);
        mLayout = new GridLayoutManager(c, mColumnCount);
        // The footer row spans the whole row, and every other cell takes one column.
        mLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mRecyclerAdapter.isFooter(position))
                    return mLayout.getSpanCount();
                return 1;
            }
        });
        mLayout.setSpanCount(mColumnCount);
        mRecyclerView.setLayoutManager(mLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mLoadingContainer = mRootView.findViewById(R.id.loading_container);
        mListContainer = mRootView.findViewById(R.id.list_container);

        // canScrollVertically(1) is false when the list can't move further down. The bottom event
        // fires only once scrolling settles to IDLE there, so one fling that ends at the end
        // reports it once. The listener must be set before the user scrolls.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int newState) {
                mRecyclerListener.RecyclerViewScrollStateChanged(v, newState);
                if (!v.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        mRecyclerListener.RecyclerViewScrollBottom();
                }
            }
        });
        return mRootView;
    }

    /**
     * A flat layout is used when grouping is off or the list yields no groups. Either way a new
     * layout manager is built, so the column count follows the current orientation. In grouped
     * mode, setGroupAdapter replaces mList with the flattened group order before updateDataList
     * receives it.
     */
    public void updateTabData(ArrayList<FileInfo> list) {
        if (mContext.get() == null) return;
        Context c = mContext.get();

        mList = list;
        mGroup = groupUpList(list);
        // Fresh map, so header positions from earlier data don't survive. In flat mode it stays
        // empty.
        mSection = new HashMap<>();
        if (mGroup == null || mGroup.size() == 0 || !showGroup) {
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mColumnCount = calculateColumnCount(mViewType);
            mLayout = new GridLayoutManager(c, mColumnCount);
            mLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mRecyclerAdapter.isFooter(position))
                        return mLayout.getSpanCount();
                    return 1;
                }
            });
            mLayout.setSpanCount(mColumnCount);
            mRecyclerView.setLayoutManager(mLayout);
        } else {
            setGroupAdapter();
        }

        mRecyclerAdapter.updateDataList(mList);
        // Runs after the data is set. An empty list hides the list container and shows the empty
        // image.
        showLoadingResult(isListEmpty());
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null when grouping is off or the input is null or empty. Groups appear in the order
     * their title first occurs, and files keep input order within each group. For example, titles
     * A, B, A give A with the first and third files and B with the second. A null title is changed
     * to "" on the input object itself.
     */
    private ArrayList<FileGroup> groupUpList(ArrayList<FileInfo> list) {
        if (!showGroup) return null;
        if (list == null || list.size() == 0) return null;
        ArrayList<FileGroup> result = new ArrayList<>();
        for (FileInfo fileInfo : list) {
            boolean found = false;
            if (fileInfo.groupTitle == null)
                fileInfo.groupTitle = "";
            for (FileGroup fileGroup : result) {
                if (fileGroup.title.equals(fileInfo.groupTitle)) {
                    found = true;
                    fileGroup.addFile(fileInfo);
                    break;
                }
            }
            if (!found) {
                FileGroup newGroup = new FileGroup(fileInfo.groupTitle);
                newGroup.addFile(fileInfo);
                result.add(newGroup);
            }
        }
        return result;
    }

    /**
     * Header positions are computed before flattening, and both passes walk mGroup in the same
     * order, so each header lands just before its group's files.
     */
    private void setGroupAdapter() {
        if (mContext.get() == null) return;
        Context c = mContext.get();

        // Keys are adapter positions of header rows. Each header takes one row before its items.
        // For groups of 3 and 2 files, headers sit at 0 and 4, and files fill 1–3 and 5–6. Groups
        // titled "" get no header, but their files still take rows.
        int n = 0;
        for (FileGroup fileGroup : mGroup) {
            if (fileGroup.title.equals("")) {
                n += fileGroup.getListSize();
                continue;
            }
            UnitConverter converter = new UnitConverter(c);
            mSection.put(n, converter.parseDate(fileGroup.title));
            n += fileGroup.getListSize() + 1;
        }
        // Flattens in group order, matching the positions stored in mSection above.
        ArrayList<FileInfo> list = new ArrayList<>();
        for (FileGroup fileGroup : mGroup) {
            for (FileInfo info : fileGroup.getList()) {
                list.add(info);
            }
        }
        mList = list;
        mRecyclerAdapter.updateGroupListAndSection(mList, mSection);
        mColumnCount = calculateColumnCount(mViewType);
        mLayout = new GridLayoutManager(c, mColumnCount);
        // A header row spans mColumnCount, so it fills its own row in grid mode.
        mLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mSection.containsKey(position))
                    return mColumnCount;
                if (mRecyclerAdapter.isFooter(position))
                    return mLayout.getSpanCount();
                return 1;
            }
        });
        mLayout.setSpanCount(mColumnCount);
        mRecyclerView.setLayoutManager(mLayout);
    }

    /**
     * The new page is grouped on its own, so files whose title matches an existing group form a
     * new group with its own header instead of joining it. All header positions are recomputed
     * over old and new groups. The insert starts at old files plus old headers. For example, 5
     * files and 2 headers give start 7, and one new titled group of 3 files inserts 4 rows.
     */
    private void appendGroupItems(ArrayList<FileInfo> list) {
        int len_item = mList.size();
        int len_section = mSection.size();
        ArrayList<FileGroup> newGroups = groupUpList(list);
        // Grouping off or an empty page yields null, and nothing changes.
        if (newGroups == null) return;
        if (mGroup == null) mGroup = new ArrayList<>();
        mGroup.addAll(newGroups);
        if (mContext.get() == null) return;
        Context c = mContext.get();
        mSection = new HashMap<>();
        int n = 0;
        for (FileGroup fileGroup : mGroup) {
            if (fileGroup.title.equals("")) {
                n += fileGroup.getListSize();
                continue;
            }
            UnitConverter converter = new UnitConverter(c);
            mSection.put(n, converter.parseDate(fileGroup.title));
            n += fileGroup.getListSize() + 1;
        }
        ArrayList<FileInfo> newItems = new ArrayList<>();
        for (FileGroup fileGroup : newGroups) {
            for (FileInfo info : fileGroup.getList()) {
                newItems.add(info);
            }
        }
        mRecyclerAdapter.appendGroupListAndSection(newItems, mSection);
        mRecyclerAdapter.notifyItemRangeInserted(len_item + len_section, newItems.size() + (mSection.size() - len_section));
        mRecyclerAdapter.notifyItemRangeChanged(len_item + len_section, newItems.size() + (mSection.size() - len_section));
    }

    private boolean isListEmpty() {
        return mList == null || mList.isEmpty();
    }

    protected void setEmptyImage(int resid) {
        mEmpty.setImageResource(resid);
    }

    /**
     * The list container and the empty image are kept mutually exclusive.
     */
    protected void showLoadingResult(boolean empty) {
        if (empty) {
            mListContainer.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mListContainer.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * mode is a View visibility constant, applied as given.
     */
    protected void setLoadingProgressVisibility(int mode) {
        if (mLoadingContainer != null)
            mLoadingContainer.setVisibility(mode);
    }

    /**
     * The new type is saved under mType before it is applied. The existing layout manager gets the
     * new span count and is set again on the view, and the adapter learns the type so item layouts
     * switch.
     */
    public void updateLayoutType(int type) {
        if (mContext.get() == null) return;
        //update type
        Context c = mContext.get();
        MyPreference.setBrowserViewType(c, mType, type);
        mViewType = type;
        mColumnCount = calculateColumnCount(mViewType);
        if (mLayout != null) {
            mLayout.setSpanCount(mColumnCount);
            mRecyclerView.setLayoutManager(mLayout);
        }
        if (mRecyclerAdapter != null && mRecyclerView != null) {
            mRecyclerAdapter.setViewType(mViewType);
            mRecyclerView.requestLayout();
        }
    }

    /**
     * Type 0 gives 1 column. Otherwise a pad gets 8 in landscape and 6 in portrait, and a phone
     * gets 6 in landscape and 3 in portrait. 3 is also used when the Context is gone.
     */
    private int calculateColumnCount(int type) {
        if (type == 0)
            return 1;
        if (mContext.get() == null) return 3;
        Context c = mContext.get();
        if (UiHelper.isPad(c)) {
            if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                return 8;
            else return 6;
        } else {
            if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                return 6;
        }
        return 3;
    }

    public ArrayList<FileGroup> getFileGroupList() {
        return mGroup;
    }

    public ArrayList<FileInfo> getFileList() {
        return mList;
    }

    /**
     * In flat mode the inserted range starts at the size mList had before the call.
     */
    protected void appendData(ArrayList<FileInfo> data) {
        if (!showGroup) {
            int len = mList.size();
            mRecyclerAdapter.appendDataList(data);
            mRecyclerAdapter.notifyItemRangeInserted(len, data.size());
            mRecyclerAdapter.notifyItemRangeChanged(len, data.size());
        } else {
            appendGroupItems(data);
        }
    }

    public void deselectAll() {
        mRecyclerAdapter.deselectAllItems();
    }

    public void selectAll() {
        mRecyclerAdapter.selectAllItems();
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        return mRecyclerAdapter.getSelectedFiles();
    }

    public boolean isSelectAll() {
        return mRecyclerAdapter.isSelectAll();
    }

    public RecyclerViewAdapter getAdapter() {
        return mRecyclerAdapter;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public int getIconId() {
        return iconId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Filters mList by FileInfo.type, keeping order. Returns an empty list when mList is null.
     */
    public ArrayList<FileInfo> getFileListWithType(int type) {
        ArrayList<FileInfo> result = new ArrayList<>();
        if (mList == null) {
            return result;
        }
        for (FileInfo info : mList) {
            if (info.type == type)
                result.add(info);
        }
        return result;
    }

    public int getSelectedItemCount() {
        return mRecyclerAdapter.getSelectedItemCount();
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * RecyclerViewScrollStateChanged fires on every state change. RecyclerViewScrollBottom fires
     * when scrolling stops at the end.
     */
    public interface OnRecyclerViewScrollListener {
        void RecyclerViewScrollStateChanged(RecyclerView view, int newState);

        void RecyclerViewScrollBottom();
    }
}
