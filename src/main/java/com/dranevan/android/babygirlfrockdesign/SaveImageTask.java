/*
 * Downloads one image URL to a temporary file named by a timestamp, showing a horizontal progress
 * dialog unless quiet is set. It then copies the file to folderPath/subFolder and runs an optional
 * follow-up named by afterAction. onPreExecute builds the paths that the later steps share.
 * doInBackground streams the response in 1 KB chunks and reports percent progress. After that,
 * onPostExecute, or onCancelled after a cancel, removes the temporary file. afterAction selects
 * either a toast showing the text after "Toast:" or a share through AppUtils.shareImage.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<String, Integer, String> {
    private ProgressDialog progressDialog;
	private boolean quiet;
	/**
	 * Must not be null, because onPostExecute calls equals on it; an empty string means no
	 * follow-up.
	 */
	private String afterAction;
	private Context context;
    private String folderPath;
    private String subFolder;
    private String timeStamp;
    private String destPath;
    private String tempPath;

    public SaveImageTask(ProgressDialog progressDialog, Context context,String folderPath,String subFolder,String afterAction,boolean quiet) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.folderPath = folderPath;
        this.subFolder = subFolder;
        this.afterAction = afterAction;
        this.quiet = quiet;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Saving...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        if(!quiet)
        progressDialog.show();
        
        // Milliseconds lead the pattern, so two saves within the same second still get different
        // names when their milliseconds differ.
        SimpleDateFormat s = new SimpleDateFormat("SSSyyyyMMddHHmmss");
		timeStamp = s.format(new Date());
		destPath = folderPath + "/" + subFolder;
		// onPostExecute and onCancelled look for the downloaded file at tempPath.
		tempPath = AppPaths.tempDir + "/" + timeStamp;
    }
    @Override
    protected String doInBackground(String... urls) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            input = connection.getInputStream();
            output = new FileOutputStream(new File(AppPaths.externalStorageRoot, AppPaths.appDataRelativePath + "/Temp/" +timeStamp));
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // This is -1 when the server sends no length; then no progress is published and the
            // dialog stays at 0.
            int fileLength = connection.getContentLength();
            while ((count = input.read(data,0,data.length)) != -1) {
                total += count;
                // Returning after a cancel makes AsyncTask call onCancelled instead of
                // onPostExecute, and onCancelled deletes the partial file.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or a 30-second timeout, becomes a non-null
            // result that onPostExecute treats as a failed save.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // Null marks a finished download; an error returns its message instead.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        if (result != null){
        	if(!quiet)
            AppUtils.showToast(context,"Fail to save !");
        	this.cancel(true);
        }
            
        else
        	{
           this.cancel(true);
           boolean saved = false;
       	 try {
         	 // An empty temporary file is not copied, so saved stays false and no toast or share
         	 // follows.
         	 if(new File(tempPath).length()>0)
         	 {
     		  AppUtils.copyFile(new File(tempPath), new File(destPath));
     		  saved = true;
         	 }
     	} catch (IOException e) {
     		e.printStackTrace();
     	}
     	finally
     	{
     		// Reached whether or not the copy succeeded, so the temporary file is removed in both
     		// cases.
     		File file = new File(tempPath);
 		    if(file.exists())
 		        file.delete();
 		    // The follow-up action runs only when this download was copied to destPath.
 		    if(saved && !afterAction.equals(""))
 		    	{
 		    		// "Toast:Saved !" shows "Saved !"; replace removes every "Toast:" in the
 		    		// string, not just the prefix.
 		    		if(afterAction.contains("Toast:"))
 		    			AppUtils.showToast(context,afterAction.replace("Toast:","") );
 		    		else if(afterAction.contains("Share:availableapp" ))
 		    			try {
							AppUtils.shareImage(context);
						} catch (IOException e) {
							e.printStackTrace();
						}
 		    	}
     	}
         }
    }
    
    @Override
    protected void onCancelled() 
    {
        // Also removes a partial file left by a download that was cancelled.
        File file = new File(tempPath);
        if(file.exists())
         file.delete();
        if(!quiet)
        	AppUtils.showToast(context,"Cancel !");
    }
    
}
