/*
 * Message codes built at class load from each work class's hashCode plus a small offset, so they
 * are distinct within each group and only meaningful inside one process run.
 */
package com.evlatra.sjc.Excutor;

import com.evlatra.sjc.ShootAndView.auto.AutoDownloadWork;

public class WorkMessage {

	/**
	 * Example: if the hashCode were 1000, ON would be 1001 and OFF 1002.
	 */
	public static final int CHECK_CONNECTION_ON = CheckConnectionWork.class
			.hashCode() + 1;
	public static final int CHECK_CONNECTION_OFF = CheckConnectionWork.class
			.hashCode() + 2;

	public static final int SHOOT_AND_VIEW_ADD = ShootAndViewWork.class
			.hashCode() + 1;
	public static final int SHOOT_AND_VIEW_DEL = ShootAndViewWork.class
			.hashCode() + 2;

	public static final int AUTO_DOWNLOAD_DONE = AutoDownloadWork.class
			.hashCode() + 1;
	public static final int AUTO_DOWNLOAD_SKIP = AutoDownloadWork.class
			.hashCode() + 2;
	public static final int AUTO_DOWNLOAD_FAIL = AutoDownloadWork.class
			.hashCode() + 3;
	public static final int AUTO_DOWNLOAD_PROG = AutoDownloadWork.class
			.hashCode() + 4;
}
