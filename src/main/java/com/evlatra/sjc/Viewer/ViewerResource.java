/*
 * Shared viewer constants: two key strings and matching lists of menu labels and icons for the
 * three menu actions.
 */
package com.evlatra.sjc.Viewer;

import com.evlatra.sjc.R;

import java.util.Arrays;
import java.util.List;

public class ViewerResource {

	public static final String pathKey = "path_key";
	public static final String listKey = "list_key";

	/**
	 * Arrays.asList gives a fixed-size list; index i pairs with index i in iconList.
	 */
	public static final List<Integer> menuList = Arrays.asList(
		R.string.share_to,
		R.string.download,
		R.string.information);

	public static final List<Integer> iconList = Arrays.asList(
		R.drawable.ic_tab_share_white,
		R.drawable.ic_drawer_download_white,
		R.drawable.ic_tab_info_white);

	public static enum MENU {
		SHARE, DOWNLOAD, INFO
	};
}
