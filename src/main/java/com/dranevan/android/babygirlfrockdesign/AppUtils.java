/*
 * Static helpers shared across the app: toasts, a connectivity check, preference storage, storage
 * permission checks and requests, file copy, an HTTP POST, a bounded random number and image
 * sharing. Every preference key gets prefKeySuffix appended, so values must be saved and loaded
 * through these methods to reach the same key. saveSetting stores the texts "true" and "false" as
 * booleans, so those must be read back with the boolean loaders, not loadSetting.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

public final class AppUtils {
	/**
	 * Appended to every preference key; for example, "selectedTab" is stored as "selectedTab_v3".
	 * Changing it leaves values saved under the old suffix unread.
	 */
	public static String prefKeySuffix="_v3";

	public static void showToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	public static void showLongToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	public static void showNoInternetError(Context context){
		Toast.makeText(context,"Internet connection Error!",Toast.LENGTH_SHORT).show();
	}
	public static void showError(Context context){
		Toast.makeText(context,"Error !",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false when there is no active network. A network that is still connecting already
	 * counts as online.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null){
			return netInfo.isConnectedOrConnecting();
		}
		return false;
	}
	public static void saveSetting(Context context, String Key, String Value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the exact texts "true" and "false" become booleans; "True" or "yes" is stored as a
		// string.
		if (Value.equals("true")) {
			editor.putBoolean(Key+prefKeySuffix, true);
		}		else if (Value.equals("false")) {
			editor.putBoolean(Key+prefKeySuffix, false);

		}		else {
			editor.putString(Key+prefKeySuffix, Value);
		}
		editor.commit();	
	}
	
	public static void saveIntSetting(Context context, String Key, int Value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Key+prefKeySuffix, Value);
		editor.commit();
	}
	
	public static String loadSetting(Context context, String Key,  String DefValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(Key+prefKeySuffix, DefValue);
	}
	public static Boolean loadBooleanSetting(Context context, String Key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(Key+prefKeySuffix, false);
		
	}	
	/**
	 * DefValue goes through Boolean.parseBoolean, so only "true", in any letter case, gives true;
	 * null or any other text gives false.
	 */
	public static Boolean loadBooleanSettingDefault(Context context, String Key, String DefValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(Key+prefKeySuffix, Boolean.parseBoolean(DefValue));
		
	}
	public static int loadIntSetting(Context context, String Key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as 0, which is where SlideFragment's slide count starts.
		return prefs.getInt(Key+prefKeySuffix, 0);
	}
	
	public static int loadIntSettingDefault(Context context, String Key, int DefValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(Key+prefKeySuffix, DefValue);
	}

	/**
	 * Returns 0 for null, empty, non-numeric or out-of-range text. For example, "12" gives 12 but
	 * "12a" gives 0, so a stored 0 cannot be told apart from bad input.
	 */
	public static int parseIntSafe(String value){
		try{
			return Integer.parseInt(value);
		}catch (Error error){
			return 0;
		}catch (Exception exception){
			return 0;
		}
	}
	public static boolean hasStoragePermission(Context context){
	    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
    public static void requestStoragePermission(Activity activity, int requestCode){
        android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
    /**
     * If the system says a rationale should be shown, only a long toast appears. Otherwise, it
     * requests the permission with request code 1, unlike the code 2 that downloadImages uses.
     */
    public static void checkStoragePermission(Activity activity, Context context){
        boolean shouldShowRequest=android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(shouldShowRequest){
            AppUtils.showLongToast(context,"Storage permission is disabled.");
        }else{
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
    }
	public static int getScreenWidth(){
		// Reads the system display metrics, so no Context is needed.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
	/**
	 * Copies src to dst in 1 KB chunks, overwriting dst. read returns -1 at end of file, which
	 * ends the loop.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
	/**
	 * POSTs the form body SubmitPostRequest=y and returns each response line followed by a
	 * newline. Spaces in url become %20; other characters are passed as they are. Any failure in
	 * connecting, writing or reading is swallowed and yields an empty string, the same as an empty
	 * reply.
	 */
	public static String postRequest(String url) throws UnsupportedEncodingException {
		String data = URLEncoder.encode("SubmitPostRequest", "UTF-8")
				+ "=" + URLEncoder.encode("y", "UTF-8");
		try {
			url=url.replace(" ","%20");
            URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();

			// Enabling output makes an HTTP connection send its body as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			try {
				wr.write(data);
				wr.flush();
			} finally {
				wr.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			try {
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				return  sb.toString();
			} finally {
				reader.close();
			}
		} catch (Throwable th) {
		}
		return "";
	}
    /**
     * Returns a value from mn to mx inclusive. For example, mn 1 and mx 6 give nextInt(6)+1, which
     * is 1 to 6. mx must not be below mn, or nextInt throws.
     */
    public static int randomInt (int mn,int mx){
        Random r=new Random();
        return r.nextInt(mx-mn+1)+mn;
    }
	/**
	 * Shares SharedDesign.jpg from AppPaths.shareDir through a FileProvider whose authority is the
	 * package name. The chooser starts from ActivityMain.activity rather than from context.
	 */
	public static void shareImage(Context context) throws IOException {
		File imageFile = new File(AppPaths.shareDir+"/SharedDesign.jpg");
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName(),imageFile);
		Intent share = ShareCompat.IntentBuilder.from(ActivityMain.activity).setStream(uri).getIntent();
		share.setData(uri);
		// Lets the receiving app read the content URI without holding storage permission itself.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.setType("image/*");
		ActivityMain.activity.startActivity(Intent.createChooser(share, "Share Image:"));
	}
}
