/*
 * Stand-in for the Facebook SDK's Facebook class, a sign-in service not reachable here:
 * authorize signs in at once, dialog publishes its message to the log, then completes.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Always gives "true" and clears no session, unlike the SDK's logout.
	 */
	public String logout(Context context) {
		return "true";
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	/**
	 * Empty here, while the SDK's finishes its sign-in activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i("facebook", appId + " " + action + ": " + parameters.getString("message"));
		listener.onComplete(new Bundle());
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
