/*
 * Shows a reward badge page in a web view for the badge and app ids passed in the launching
 * intent. onCreate enables window progress and sets up the web view, its clients and the Android
 * bridge, then loads the page through openListing. The back key steps through the page history
 * before leaving. The menu and the bridge can open the reward app's market page or close the
 * activity.
 */
package com.talleria.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Badge extends Activity {

	public static final int Menu1 = Menu.FIRST + 1;
	public static final int Menu2 = Menu.FIRST + 2;
	public static final String PREFS_READ = "PREFS_READ";

	private ProgressDialog progressBar;
	private WebView web;
	private String clientPackage = "";
	private Context context = null;
	Activity activity;

	final String GamerShots = "Playlens";
	int responseCode;

	String udid = "";

	String badgeID;

	String appID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		clientPackage = context.getPackageName();

		// The progress feature has to be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		activity = this;

		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		udid = mTelephonyMgr.getDeviceId();

		setContentView(activity.getResources().getIdentifier(
				"talleria_webview", "layout", clientPackage));

		// The dialog covers the hidden web view until the first page finishes loading.
		progressBar = ProgressDialog.show(Badge.this, "", "loading...");
		web = (WebView) findViewById(activity.getResources().getIdentifier(
				"webview", "id", clientPackage));
		web.setVisibility(View.INVISIBLE);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setSupportMultipleWindows(true);
		web.getSettings().setSupportZoom(false);
		web.getSettings().setAllowFileAccess(true);

		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);

		web.addJavascriptInterface(new JavaScriptInterface(), "Android");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Place any navigation overrides here.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity,
						"Please verify you are connected to the web to continue. ",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				web.setVisibility(View.VISIBLE);
			}
		});

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Unlike AppExchange, there is no first-load gate: progress 0 to 100 maps to the
				// window's 0 to 10000 scale, and 100 also clears the title.
				activity.setTitle("Loading...");
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle("");
				}
			}

		});

		Bundle extras = getIntent().getExtras();
		// Both ids come from the launching intent and are sent by openListing as bID and dippa.
		badgeID = extras.getString("badgeID");
		appID = extras.getString("appID");

		// Called from onCreate, which runs on the UI thread, so openListing runs at once.
		runOnUiThread(openListing);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebView web = (WebView) findViewById(getResources()
				.getIdentifier("webview", "id", clientPackage));

		// Back goes to the previous page while there is one; otherwise the default handling
		// applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu1, Menu.NONE, "Get the Rewardhub App");
		menu.add(Menu.NONE, Menu2, Menu.NONE, "Close this");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case Menu1:
			Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(Uri
					.parse("market://details?id=com.example.rewardapp"));
			startActivity(i2);
			break;
		case Menu2:
			finish();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	final class JavaScriptInterface {
		public void loadGamerShotsAppInMarket() {
			Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(Uri
					.parse("market://details?id=com.example.rewardapp"));
			startActivity(i2);
		}

		public void genericProgress() {
			// called on the bridge's thread: the dialog and the web view are the UI thread's
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar = ProgressDialog.show(Badge.this, "", "loading...");
					// Replacing the client drops the error toast and the visibility change set in
					// onCreate.
					web.setWebViewClient(new WebViewClient() {

						public void onPageFinished(WebView view, String url) {
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}

						}
					});
				}
			});
		}
	}

	/**
	 * Loads the badge check page with the badge id, device id, host package and app id as query
	 * parameters.
	 */
	private Runnable openListing = new Runnable() {

		public void run() {
			try {

				web.loadUrl("https://www.rewardhub.example/android/exchange/remote_member_check_reward_badge.php?bID="
						+ badgeID
						+ "&udid="
						+ udid
						+ "&pn="
						+ clientPackage
						+ "&dippa=" + appID);

			} catch (Exception ex) {

			}
		}

	};

}
