/*
 * Carries results from the worker threads to the activity. The works call the public send methods,
 * which post messages to this Handler, and handleMessage dispatches them by what to the activity
 * or to the application's shoot-and-view event. Messages are handled on the thread whose Looper
 * this Handler was bound to at construction, so the activity is only touched there.
 */
package com.evlatra.sjc.Excutor;

import android.os.Handler;
import android.os.Message;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.DrawerMenuActivity;
import com.evlatra.sjc.MainActivity;
import com.evlatra.sjc.ShootAndView.ShootAndViewActivity;
import com.evlatra.sjc.Utils.MimeUtil;
import com.evlatra.sjc.Utils.RawUtil;

import java.util.ArrayList;

public class WorkHandler extends Handler {

	private DrawerMenuActivity appActivity;

	public WorkHandler(DrawerMenuActivity appActivity) {
		this.appActivity = appActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		parseMessage(msg);
	}

	private void parseMessage(Message msg) {
		int flag = msg.what;

		// Codes come from WorkMessage; any other what value is ignored.
		if (flag == WorkMessage.CHECK_CONNECTION_ON)
			doCheckConnectionOn(msg);
		else if (flag == WorkMessage.CHECK_CONNECTION_OFF)
			doCheckConnectionOff(msg);
		else if (flag == WorkMessage.SHOOT_AND_VIEW_ADD)
			doShootAndViewAdd(msg);
		else if (flag == WorkMessage.SHOOT_AND_VIEW_DEL)
			doShootAndViewDel(msg);
	}

	private void doCheckConnectionOn(Message msg) {
		appActivity.onConnect();
	}

	private void doCheckConnectionOff(Message msg) {
		appActivity.onDisconnect();
		// Only these two activity types also get doAskToLaunch.
		if (appActivity instanceof MainActivity
				|| appActivity instanceof ShootAndViewActivity) {
			appActivity.doAskToLaunch();
		}
	}

	private void doShootAndViewAdd(Message msg) {
		String[] paths = (String[]) msg.obj;
		ArrayList<String> files = new ArrayList<String>();
		for (String path : paths) {
			// Keeps only paths accepted by MimeUtil.isPhoto or RawUtil.isRaw; if none pass,
			// onInsert still receives an empty array.
			if (MimeUtil.isPhoto(path) || RawUtil.isRaw(path))
				files.add(path);
		}
		AppApplication
				.getInstance()
				.getShootAndViewEvent()
				.onInsert(files.toArray(new String[files.size()]));
	}

	private void doShootAndViewDel(Message msg) {
		String[] paths = (String[]) msg.obj;
		// Deletions are passed through unfiltered, unlike insertions.
		AppApplication.getInstance().getShootAndViewEvent().onRemove(paths);
	}

	private void sendCheckConnection(int flag) {
		Message msg = obtainMessage(flag);
		sendMessage(msg);
	}

	private void sendShootAndView(int flag, String... paths) {
		Message msg = obtainMessage(flag);
		// The varargs array itself rides in obj and is cast back to String[] in the do methods.
		msg.obj = paths;
		sendMessage(msg);
	}

	public void sendCheckConnectionOn() {
		sendCheckConnection(WorkMessage.CHECK_CONNECTION_ON);
	}

	public void sendCheckConnectionOff() {
		sendCheckConnection(WorkMessage.CHECK_CONNECTION_OFF);
	}

	public void sendShootAndViewAdd(String... paths) {
		sendShootAndView(WorkMessage.SHOOT_AND_VIEW_ADD, paths);
	}

	public void sendShootAndViewDel(String... paths) {
		sendShootAndView(WorkMessage.SHOOT_AND_VIEW_DEL, paths);
	}
}
