/*
 * Signs the player in to Google Play services with Plus, Games and Drive app-folder access, and
 * reports the outcome to the native side as a "socialAuthenticated" message. authenticate starts
 * the connection, and the connected, failed and suspended callbacks each send a true or false
 * result. signout signs out of Games and disconnects, but only while connected.
 */
package net.elrelia.blockquest;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.easyndk.AndroidNDKHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	protected static final String TAG = "Social";
	/**
	 * Request code passed with a sign-in resolution; the activity receives it back with its
	 * result.
	 */
	static final int RC_SIGN_IN = 9001;
	private GoogleApiClient mGoogleApiClient;
	private final Activity activity;

	public Social(Activity parentActivity) {
		activity = parentActivity;
		mGoogleApiClient = new GoogleApiClient.Builder(parentActivity, this,
				this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).addApi(Drive.API)
				.addScope(Drive.SCOPE_APPFOLDER).build();

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		SendAuthenticationResult(true, 0, "");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A user not yet signed in is shown the sign-in; the next authenticate then connects.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		// Sends false even after launching a resolution, so the native side sees a failure until a
		// later authenticate connects.
		SendAuthenticationResult(false,0,"");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		SendAuthenticationResult(false,0,"");
	}

	public void authenticate() {
		mGoogleApiClient.connect();
	}

	public void signout() {
		// A second call, or a call before connecting, does nothing.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	private void SendAuthenticationResult(Boolean success, int errorCode,
			String errorDescription) {
		JSONObject result = new JSONObject();
		try {
			result.put("success", success);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The message body is one of two fixed JSON strings, selected by success alone.
		if (success) {
			AndroidNDKHelper.sendMessageWithParameters("socialAuthenticated",
					"{\"success\": true}");
		} else {
			AndroidNDKHelper.sendMessageWithParameters("socialAuthenticated",
					"{\"success\": false}");
		}
	}
}
