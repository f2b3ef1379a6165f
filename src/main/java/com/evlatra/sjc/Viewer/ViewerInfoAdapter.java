/*
 * Shows a list of FileInfo entries as RecyclerView rows, each with an icon, a title and an
 * optional subtitle. updateInfoList swaps in the data and triggers a full rebind. onBindViewHolder
 * first restyles each row through adjustContentUI with fixed sizes, margins and colors, then fills
 * in its text and icon.
 */
package com.evlatra.sjc.Viewer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.browserframework.Utils.UnitConverter;
import com.evlatra.sjc.R;

import java.util.ArrayList;

public class ViewerInfoAdapter extends RecyclerView.Adapter<ViewerInfoAdapter.ViewHolder> {

	/**
	 * Starts empty, so getItemCount returns 0 until updateInfoList is called; after that it is the
	 * caller's list itself, not a copy.
	 */
	private ArrayList<FileInfo> mList = new ArrayList<FileInfo>();
	private Context mContext;

	public class ViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public View item_manager, title_layout;
		public TextView title, subtitle;
		public ImageView icon;
		public int viewType;

		/**
		 * Looks up the row's views once; an id missing from the layout leaves that field null.
		 */
		public ViewHolder(View view, int type) {
			super(view);
			itemView = view;
			viewType = type;
			item_manager = itemView.findViewById(R.id.item_manage);
			title_layout = itemView.findViewById(R.id.item_title_layout);
			icon = itemView.findViewById(R.id.item_icon);
			title = itemView.findViewById(R.id.item_title);
			subtitle = itemView.findViewById(R.id.item_subtitle);
		}
	}

	public ViewerInfoAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View v = mLayoutInflater.inflate(R.layout.item_info_adapter_content, parent, false);
        return new ViewHolder(v, viewType);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Skips binding when the title or icon view was not found, leaving the row as inflated.
		if ((null == holder.title) || (null == holder.icon)) {
			return;
		}

		adjustContentUI(holder);

		// With no subtitle, the title may wrap to three lines and is centered vertically, and the
		// subtitle view is hidden so it takes no space.
		if (mList.get(position).subtitle == null || mList.get(position).subtitle.length() == 0) {
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			holder.title.setSingleLine(false);
			holder.title.setMaxLines(3);
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setText(mList.get(position).subtitle);
		}

		holder.title.setText(mList.get(position).title);

		holder.subtitle.setText(mList.get(position).subtitle);

		holder.icon.setImageResource(mList.get(position).defaultIconResourceId);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	private void adjustContentUI(ViewHolder holder) {
		new UnitConverter(mContext);

		// The fixed figures, a 32 left margin and a 76 by 76 icon, go through UnitConverter before
		// being applied.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
		mlp.setMargins((int) UnitConverter.convertPixelToDp(32), 0, 0, 0);
		holder.icon.setLayoutParams(mlp);
		holder.icon.getLayoutParams().width = (int) UnitConverter.convertPixelToDp(76);
		holder.icon.getLayoutParams().height = (int) UnitConverter.convertPixelToDp(76);

		mlp = (ViewGroup.MarginLayoutParams) holder.title_layout.getLayoutParams();
		mlp.setMargins((int) UnitConverter.convertPixelToDp(44), 0, (int) UnitConverter.convertPixelToDp(50), 0);
		holder.title_layout.setLayoutParams(mlp);
		holder.title.setTextSize(UnitConverter.convertPtToSp(36));
		holder.title.setTextColor(mContext.getResources().getColor(R.color.c_02));
		holder.subtitle.setTextSize(UnitConverter.convertPtToSp(28));
		holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.c_03));

	}

	/**
	 * Rebinds every row; later changes the caller makes to the same list show only after another
	 * notify.
	 */
	public void updateInfoList(ArrayList<FileInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

}
