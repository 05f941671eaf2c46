/*
 * Holds one listed app's id, its shown view and its installed flag; icons resolve as drawable
 * "apps_<id>".
 */
package com.caltaro.metaldetectorhd.otherapps;

import android.content.Context;

public class AppIcon {

	int appId;
	int viewId;
	boolean installed;

	public AppIcon(int appId) {
		this.appId = appId;
	}

	public int getIconResId(Context c) {
		return c.getResources().getIdentifier("apps_"+appId, "drawable",
				c.getPackageName());
	}

}
