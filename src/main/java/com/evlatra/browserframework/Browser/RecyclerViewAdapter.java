package com.evlatra.browserframework.Browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.R;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.browserframework.Utils.MyPreference;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Data.AsyncDrawable;
import com.evlatra.sjc.Task.BitmapTask;
import com.evlatra.sjc.Task.ThumbFileTask;
import com.evlatra.sjc.Task.ThumbHttpTask;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a tab's files as list rows (view type 0) or grid cells (any other view type), with a
 * header row before each titled group and one footer row at the end. Folders open on a tap.
 * Holding a file selects it, and while any file is selected or select mode is on a tap selects or
 * deselects files.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private static final String TAG = RecyclerViewAdapter.class.getSimpleName();
    private static final int TYPE_LIST = 0;
    private static final int TYPE_GRID = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FOOTER = 3;

    private Context mContext;
    private int mViewType;
    private ArrayList<FileInfo> mList = new ArrayList<>();
    /**
     * Keys are the adapter positions of header rows, values their text.
     */
    private HashMap<Integer, String> mSection = new HashMap<>();
    private ArrayList<FileInfo> mSelected = new ArrayList<>();
    private OnRecyclerViewItemClickListener mItemClickListener;
    private boolean mSelectMode;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon, thumb, media;
        public TextView title, subtitle;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            thumb = view.findViewById(R.id.item_thumb);
            media = view.findViewById(R.id.item_media);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
        }
    }

    /**
     * The view type starts as the one stored for this tab type, as TabInfo's does.
     */
    public RecyclerViewAdapter(Context context, int tabType) {
        mContext = context;
        mViewType = MyPreference.getBrowserViewType(context, tabType, 0);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener l) {
        mItemClickListener = l;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.recycler_view_adapter_list;
        if (viewType == TYPE_GRID)
            layout = R.layout.recycler_view_adapter_grid;
        else if (viewType == TYPE_HEADER)
            layout = R.layout.recycler_view_adapter_header;
        else if (viewType == TYPE_FOOTER)
            layout = R.layout.recycler_view_adapter_footer;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_FOOTER) return;
        if (viewType == TYPE_HEADER) {
            holder.title.setText(mSection.get(position));
            return;
        }

        final FileInfo info = getItem(position);
        holder.title.setText(info.title);
        if (viewType == TYPE_LIST) {
            holder.subtitle.setText(info.subtitle);
            holder.subtitle.setVisibility(info.subtitle == null || info.subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        } else {
            // Grid cells show the name strip when asked to. A folder has no thumbnail, so its
            // name is always shown.
            holder.title.setVisibility(info.showTitleLayout || info.type == 0 ? View.VISIBLE : View.GONE);
        }
        holder.icon.setImageResource(info.defaultIconResourceId);
        if (info.mediaIconResourceId == -1 || info.mediaIconResourceId == FileInfo.mediaTypeTitleWithoutIcon) {
            holder.media.setVisibility(View.GONE);
        } else {
            holder.media.setImageResource(info.mediaIconResourceId);
            holder.media.setVisibility(View.VISIBLE);
        }
        loadThumb(holder.thumb, info);
        ((FrameLayout) holder.itemView).setForeground(mSelected.contains(info) ?
                new ColorDrawable(mContext.getResources().getColor(R.color.framework_selected)) : null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.isEmpty() && !mSelectMode) {
                    mItemClickListener.RecyclerViewItemClick(info);
                } else if (info.type != 0) {
                    toggleSelection(info, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Folders are not selected.
                if (info.type == 0) return false;
                toggleSelection(info, holder.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * Photos and videos get their thumbnail: local files through ThumbFileTask, card files through
     * ThumbHttpTask, both kept in the RAM cache as Shoot & View's grid keeps them. Until it comes,
     * the placeholder icon under it shows.
     */
    private void loadThumb(ImageView thumb, FileInfo info) {
        if (info.type != 1 && info.type != 2) {
            thumb.setImageDrawable(null);
            return;
        }
        // False when this view is already loading the same file.
        if (!BitmapTask.cancelTask(info.path, thumb)) return;
        Bitmap bitmap = AppApplication.getInstance().getImageCache().getFromRam(info.path);
        if (BitmapUtil.isValid(bitmap)) {
            thumb.setImageBitmap(bitmap);
            return;
        }
        BitmapTask task = PathUtil.isLocal(info.path) ? new ThumbFileTask(mContext, thumb) {
            @Override
            public void onDoneExecute(String path, Bitmap bitmap, ImageView view) {
                loaded(path, bitmap, view);
            }
        } : new ThumbHttpTask(mContext, thumb) {
            @Override
            public void onDoneExecute(String path, Bitmap bitmap, ImageView view, String errorMsg) {
                loaded(path, bitmap, view);
            }
        };
        // The task delivers only while the view still holds this drawable.
        thumb.setImageDrawable(new AsyncDrawable(mContext.getResources(), task));
        task.execute(info.path);
    }

    private void loaded(String path, Bitmap bitmap, ImageView view) {
        AppApplication.getInstance().getImageCache().referenceToRam(view, bitmap);
        AppApplication.getInstance().getImageCache().putToRam(path, bitmap);
        view.setImageBitmap(bitmap);
    }

    private void toggleSelection(FileInfo info, int position) {
        if (!mSelected.remove(info))
            mSelected.add(info);
        notifyItemChanged(position);
    }

    /**
     * Maps an adapter position to the list, skipping the header rows before it.
     */
    private FileInfo getItem(int position) {
        int headers = 0;
        for (int key : mSection.keySet()) {
            if (key < position) headers++;
        }
        return mList.get(position - headers);
    }

    @Override
    public int getItemCount() {
        return mList.size() + mSection.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) return TYPE_FOOTER;
        if (mSection.containsKey(position)) return TYPE_HEADER;
        return mViewType == 0 ? TYPE_LIST : TYPE_GRID;
    }

    public boolean isFooter(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * A new list drops the selection. The sections stay as set by updateGroupListAndSection.
     */
    public void updateDataList(ArrayList<FileInfo> list) {
        mList = list;
        mSelected.clear();
    }

    public void updateGroupListAndSection(ArrayList<FileInfo> list, HashMap<Integer, String> section) {
        mList = list;
        mSection = section;
    }

    public void appendGroupListAndSection(ArrayList<FileInfo> list, HashMap<Integer, String> section) {
        mList.addAll(list);
        mSection = section;
    }

    public void appendDataList(ArrayList<FileInfo> list) {
        mList.addAll(list);
    }

    /**
     * 0 shows list rows, anything else grid cells. Every row is bound again in the new form.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
        notifyDataSetChanged();
    }

    /**
     * Selects every file; folders are never selected.
     */
    public void selectAllItems() {
        mSelected.clear();
        for (FileInfo info : mList) {
            if (info.type != 0) mSelected.add(info);
        }
        notifyDataSetChanged();
    }

    public void deselectAllItems() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        return new ArrayList<>(mSelected);
    }

    public boolean isSelectAll() {
        int files = 0;
        for (FileInfo info : mList) {
            if (info.type != 0) files++;
        }
        return files > 0 && mSelected.size() == files;
    }

    public int getSelectedItemCount() {
        return mSelected.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void RecyclerViewItemClick(FileInfo info);
    }
}
