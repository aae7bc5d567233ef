/*
 * Shows a list of offered apps fetched from the exchange server and sends the user to the market
 * page of the one picked. onCreate probes the server on a worker thread. openExchange then posts
 * the device id and host package and splits the reply into image names and badge data for the
 * list. A tap runs openOnMarket, whose reply decides whether a user id is saved in the PREFS_READ
 * preferences before the market opens. The options menu can instead swap in a web view with the
 * download history, whose page calls back through the Android bridge.
 */
package com.talleria.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AppExchange extends Activity {

	/**
	 * Response stream of whichever task read last; each task reassigns it before reading, so the
	 * two tasks share it.
	 */
	InputStream inputStream;
	/**
	 * Device id from the telephony service, sent as udid with every request.
	 */
	String UDID;

	/**
	 * Trimmed body of the latest reply: null until a request succeeds, and openOnMarket overwrites
	 * what openExchange stored here.
	 */
	String exchangeResults;
	/**
	 * Parallel arrays split from the list reply; the id of a tapped row indexes imgNames.
	 */
	private String imgNames[];
	private String badgeData[];

	String appID;

	TextView listtitle;

	public static final int Menu1 = Menu.FIRST + 1;
	public static final int Menu2 = Menu.FIRST + 2;

	private ProgressDialog progressBar;
	private WebView web;
	private String clientPackage = "";
	private Context context = null;
	String useronly = "0";
	Activity activity;

	final String GamerShots = "Rewardhub";

	ListView list;
	LazyAdapter adapter;

	ProgressBar pb;
	String appImgUrl;

	int responseCode;

	public static final String PREFS_READ = "PREFS_READ";
	Bundle extras;

	/**
	 * Fields of the market reply: [0] a user id or "0", [1] a package name, [2] a flag where "1"
	 * skips saving.
	 */
	private String appData[];

	/**
	 * Stays 0 until the history page first finishes loading, which gates the title progress
	 * updates.
	 */
	int firsttime = 0;
	/**
	 * Posted to the listing as they stand when the launching intent carries no extras.
	 */
	String showTalleriaReward = "1";
	String showFreeListings = "0";
	String extraMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		UDID = mTelephonyMgr.getDeviceId();

		context = getApplicationContext();
		clientPackage = context.getPackageName();

		activity = this;

		// the connection test is network, so it runs off the main thread and answers on it
		new Thread() {
			public void run() {
				// testConnection gives 1 for HTTP 200, 2 for any other status and 3 when the
				// request throws, for example with no network.
				final int test = testConnection();
				runOnUiThread(new Runnable() {
					public void run() {
						if (test == 1) {
							// ok
							new openExchange().execute();
						} else if (test == 2) {
							// not ok
							Toast.makeText(
									activity,
									"There seems to be a problem fetching the app list, please try again soon.",
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							// no connection
							Toast.makeText(activity,
									"Internet access is needed in order to see the app list.",
									Toast.LENGTH_LONG).show();
							finish();
						}
					}
				});
			}
		}.start();

	}

	/**
	 * True for null or a string of only whitespace: "  " gives true, " a " gives false.
	 */
	public static boolean testEmpty(String str) {
		if (str == null || str.matches("^\\s*$"))
			return true;
		else
			return false;
	}

	public int testConnection() {
		// Stays 3 if opening the connection or reading the status throws, since the catch ignores
		// the exception.
		int result = 3;
		try {
			URL connectURL = null;

			connectURL = new URL("http://rewardhub.example/android/connect-test.php");
			HttpURLConnection conn;

			conn = (HttpURLConnection) connectURL.openConnection();

			result = (conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 1 : 2);
			conn.disconnect();
		} catch (Exception e1) {
		}
		return result;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu1, Menu.NONE, "Get Rewardhub!");
		menu.add(Menu.NONE, Menu2, Menu.NONE, "View download history");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case Menu2:
			// Replaces the current content view with the web layout, so the list views found
			// earlier are no longer on screen.
			setContentView(activity.getResources().getIdentifier(
					"talleria_webview", "layout", clientPackage));

			progressBar = ProgressDialog.show(this, "", "loading...");
			web = (WebView) findViewById(activity.getResources().getIdentifier(
					"webview", "id", clientPackage));
			web.getSettings().setJavaScriptEnabled(true);
			// Kept hidden behind the loading dialog until onPageFinished makes it visible.
			web.setVisibility(View.INVISIBLE);
			web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			web.getSettings().setSupportMultipleWindows(true);
			web.getSettings().setSupportZoom(false);
			web.getSettings().setAllowFileAccess(true);

			web.setVerticalScrollBarEnabled(false);
			web.setHorizontalScrollBarEnabled(false);

			// Page scripts reach JavaScriptInterface methods by name on the Android object.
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

				// Besides revealing the page, sets firsttime so that later navigations show their
				// progress in the title.
				public void onPageFinished(WebView view, String url) {
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
					web.setVisibility(View.VISIBLE);
					firsttime = 1;

				}
			});

			web.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					if (firsttime > 0) {
						activity.setTitle("Loading...");
						// WebView progress runs from 0 to 100 and window progress from 0 to 10000,
						// so 37 becomes 3700.
						activity.setProgress(progress * 100);
						if (progress == 100) {
							activity.setTitle("");
						}
					}
				}

			});
			// The menu handler already runs on the UI thread, so runOnUiThread runs viewHistory at
			// once.
			runOnUiThread(viewHistory);

			break;
		case Menu1:
    		Intent i2 = new Intent(Intent.ACTION_VIEW);
    		i2.setData(Uri.parse("market://details?id=com.example.rewardapp"));
    		startActivity(i2);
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
    		i2.setData(Uri.parse("market://details?id=com.example.rewardapp"));
    		startActivity(i2);		
		}

		public void genericProgress() {
			// called on the bridge's thread: the dialog and the web view are the UI thread's
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar = ProgressDialog.show(AppExchange.this, "",
							"loading...");
					// Replacing the client drops the error toast, the visibility change and the
					// firsttime update of the client set in the menu handler.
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

		/**
		 * Reports the chosen app to the server. Only on HTTP 200 does it save appNameSpace to
		 * appUserID in PREFS_READ and open that package's market page. The blocking request can
		 * run here because bridge calls don't arrive on the UI thread.
		 */
		public void loadApp(String appUserID, String appNameSpace) {

			URL connectURL = null;

			HttpURLConnection conn;

			// Reset so that a request that throws leaves a non-200 value and the save is skipped.
			responseCode = 0;
			try {
				connectURL = new URL(
						"http://www.rewardhub.example/android/exchange/flag_app.php?hostpn="
								+ clientPackage
								+ "&udid="
								+ UDID
								+ "&newappPN="
								+ appNameSpace
								+ "&auid="
								+ appUserID);
				conn = (HttpURLConnection) connectURL.openConnection();

				responseCode = conn.getResponseCode();
				conn.disconnect();
			} catch (Exception e2) {
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {

				Context thisAppsContext = getApplicationContext();
				String packageName = context.getPackageName();
				// If the package context can't be made, the application context is used instead.
				try {
					thisAppsContext = context.createPackageContext(packageName,
							0);
				} catch (PackageManager.NameNotFoundException e1) {

				}
				SharedPreferences app_preferences = thisAppsContext
						.getSharedPreferences(PREFS_READ, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = app_preferences.edit();

				// The key is the package name and the value the user id; picking the same package
				// again overwrites it.
				editor.putString(appNameSpace, appUserID);

				editor.commit();

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + appNameSpace));
				startActivity(i);
			}

		}
	}

	/**
	 * onPreExecute sets up the views and reads the extras on the UI thread, doInBackground posts
	 * the request, and onPostExecute fills the list.
	 */
	private class openExchange extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			setContentView(activity.getResources().getIdentifier(
					"talleria_listview", "layout", clientPackage));
			list = (ListView) findViewById(activity.getResources()
					.getIdentifier("list", "id", clientPackage));

			listtitle = (TextView) findViewById(activity.getResources()
					.getIdentifier("listtitle", "id", clientPackage));

			listtitle.setText("More Games & Apps");

			extras = getIntent().getExtras();

			// A key missing from the extras comes back as null and replaces its default.
			if (extras != null) {

				showTalleriaReward = extras.getString("showTalleriaReward");
				showFreeListings = extras.getString("showFreeListings");
				extraMessage = extras.getString("message");

			}

		}

		@Override
		protected Void doInBackground(String... args) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.rewardhub.example/android/exchange/app-listing.php");

			// Add your data
			try {
				// The capacity 1 is only the starting size; the list grows to hold five pairs.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("udid", UDID));
				nameValuePairs
						.add(new BasicNameValuePair("pn", clientPackage));
				nameValuePairs.add(new BasicNameValuePair("showTalleriaReward",
						showTalleriaReward));
				nameValuePairs.add(new BasicNameValuePair("showFreeListings",
						showFreeListings));
				nameValuePairs
						.add(new BasicNameValuePair("extraMessage", extraMessage));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				StringBuffer buffer = new StringBuffer();

				try {
					inputStream = response.getEntity().getContent();
				} catch (IllegalStateException e) {

				}
				// Reads the body in 512-byte chunks until read returns -1.
				byte[] data = new byte[512];
				int len = 0;
				try {
					while (-1 != (len = inputStream.read(data))) {
						buffer.append(new String(data, 0, len));
					}
				} catch (IOException e) {

				}
				try {
					inputStream.close(); // closing the stream..releasing
											// resources
				} catch (IOException e) {

				}

				// After a protocol or IO failure this line is skipped and exchangeResults keeps
				// its earlier value.
				exchangeResults = buffer.toString().trim();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (!testEmpty(exchangeResults) && exchangeResults.contains("*")) {
				// image names and badge data are separated by '*', entries by '^'
				String[] tempData = exchangeResults.split("\\*");

				String imgNamesString = tempData[0];
				String badgeDataString = tempData[1];

				// For the reply "a.png^b.png*3^0", imgNames becomes [a.png, b.png] and badgeData
				// becomes [3, 0].
				imgNames = imgNamesString.split("\\^");
				badgeData = badgeDataString.split("\\^");

				adapter = new LazyAdapter(activity, imgNames, badgeData);
				list.setAdapter(adapter);

			}
			adapter = new LazyAdapter(activity, imgNames, badgeData);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The row id selects the image name, which openOnMarket sends as appImgUrl.
					appImgUrl = imgNames[(int) id];
					new openOnMarket().execute();

				}

			});

			pb = (ProgressBar) findViewById(activity.getResources()
					.getIdentifier("ProgressBar", "id", clientPackage));
			if (pb != null) // gone if the history page was opened first
				pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server where a tapped row leads. The parameters go in the query string, and the
	 * form body is left empty.
	 */
	private class openOnMarket extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... args) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://www.rewardhub.example/android/exchange/direct-to-market.php?appImgUrl="
							+ appImgUrl + "&hostpn=" + clientPackage
							+ "&udid=" + UDID);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				StringBuffer buffer = new StringBuffer();

				try {
					inputStream = response.getEntity().getContent();
				} catch (IllegalStateException e) {

				}
				byte[] data = new byte[512];
				int len = 0;
				try {
					while (-1 != (len = inputStream.read(data))) {
						buffer.append(new String(data, 0, len));
					}
				} catch (IOException e) {

				}
				try {
					inputStream.close(); // closing the stream..releasing
											// resources
				} catch (IOException e) {

				}

				// Overwrites the list reply in the shared field.
				exchangeResults = buffer.toString().trim();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			if (!testEmpty(exchangeResults)) {
				// The reply has the form id^package^flag, for example "u7^some.pkg^0".
				appData = exchangeResults.split("\\^");

				// A leading "0" or fewer than three fields closes the activity.
				if (appData[0].trim().equals("0") || appData.length < 3) {

					finish();

				} else {

					// Flag "1" opens the market page without saving. Any other flag first stores
					// package to id, so "u7^some.pkg^0" saves some.pkg=u7.
					if (appData[2].trim().equals("1")) {

						Intent i2 = new Intent(Intent.ACTION_VIEW);
						i2.setData(Uri
								.parse("market://details?id=" + appData[1]));
						startActivity(i2);

					} else {

						Context thisAppsContext = getApplicationContext();
						String packageName = context.getPackageName();
						try {
							thisAppsContext = context.createPackageContext(
									packageName, 0);
						} catch (PackageManager.NameNotFoundException e1) {

						}
						SharedPreferences app_preferences = thisAppsContext
								.getSharedPreferences(PREFS_READ, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = app_preferences
								.edit();

						editor.putString(appData[1], appData[0]);

						editor.commit();

						Intent i2 = new Intent(Intent.ACTION_VIEW);
						i2.setData(Uri
								.parse("market://details?id=" + appData[1]));
						startActivity(i2);

					}
				}

			}

		}
	}

	/**
	 * Loads the download history for this device's UDID into web, which the menu handler must set
	 * up first.
	 */
	private Runnable viewHistory = new Runnable() {

		public void run() {
			try {

				web.loadUrl("https://www.rewardhub.example/android/exchange/android_app_user_history.php?udid="
						+ UDID);

			} catch (Exception ex) {

			}
		}

	};

	/**
	 * Clears the adapter's image cache and redraws the rows; adapter is only set once openExchange
	 * has finished.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View arg0) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
	};
}
