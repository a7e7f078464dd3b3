/*
 * Static helpers for the app's outward actions: sharing a store link, opening store pages,
 * composing email, showing the image slide, and saving images into the app's external folders.
 * Store and download actions first check connectivity through AppUtils.isOnline and show a toast
 * instead when offline. createAppDirectories builds the AppPaths folders and runs before each
 * download starts. showSlideFragment swaps content inside ActivityMain's frame container, so
 * ActivityMain.fragmentManager must be set before it is called. saveDrawableAsJpeg writes a file
 * and can then share, but the share step always sends the fixed file that AppUtils.shareImage
 * reads.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppActions {
    /**
     * Set by showMenuDialog and replaced on each call; null until the first call.
     */
    public static Dialog menuDialog;
    /**
     * The subject is the app's full name, and the text is that name followed by a store link built
     * from this package name. A chooser lets the user pick the receiving app.
     */
    public static void shareApp(Context context){
        String subject=context.getResources().getString(R.string.appFullName);
        String shareBody="Download app from:\n https://play.google.com/store/apps/details?id="+context.getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, subject+"\n"+shareBody);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * type picks the page. openApp builds the id com.<userID>.android.<appName>, so userID "x" and
     * appName "y" give details?id=com.x.android.y. rateApp uses this app's own package, and
     * developerPage searches by publisher userID.
     */
    public static void openStore(Context context,String type,String userID,String appName){
        String appUri=null;
        String storeUri=null;
        if (type.equals("openApp")){
            appUri="market://details?id=com."+userID+".android."+appName;
            storeUri="https://play.google.com/store/apps/details?id=com."+userID+".android."+appName;
        }else if(type.equals("rateApp")){
            appUri="market://details?id="+context.getPackageName();
            storeUri="https://play.google.com/store/apps/details?id="+context.getPackageName();
        }else if(type.equals("developerPage")){
            appUri="market://search?q=pub:"+userID;
            storeUri="https://play.google.com/store/search?q=pub:"+userID;
        }
        if (AppUtils.isOnline(context)){
            try {
                // The market: URI opens the store app. If no activity handles it, the same page
                // opens through the web URL instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
            }
        }else{
            AppUtils.showNoInternetError(context);
        }
    }
    /**
     * Shows a form with To, Subject and Message fields and, on Send, hands them to an email client
     * through a chooser. An action of "appidea" relabels the subject as an app title and changes
     * the hint and title; any other value keeps the plain email form. activity owns the dialog,
     * while context reads resources and starts the chooser.
     */
    public static void showEmailDialog(Activity activity,final Context context,String action){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialouge_email);
        dialog.setTitle("Send Email");
        final EditText etTO = (EditText) dialog.findViewById(R.id.editTextTo);
        final EditText etSubject = (EditText) dialog.findViewById(R.id.editTextSubject);
        final EditText etMessage = (EditText) dialog.findViewById(R.id.editTextMessage);
        if (action.equals("appidea")){
            TextView textViewSubject=(TextView) dialog.findViewById(R.id.textViewSubject);
            textViewSubject.setText("App Title");
            etMessage.setHint("Description of your App");
            dialog.setTitle("Send App idea");
        }

        Button sendButton = (Button) dialog.findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = etTO.getText().toString();
                String subject = etSubject.getText().toString();
                String body = etMessage.getText().toString();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array, so the single typed address goes in as its only
                // element.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The body is signed with the app's full name and a fixed version text.
                emailIntent.putExtra(Intent.EXTRA_TEXT, body+"\n\n-"+context.getResources().getString(R.string.appFullName)+" 1.0.2");
                emailIntent.setType("message/rfc822");
                try {
                    context.startActivity(Intent.createChooser(emailIntent,"Choose an Email client :"));
                }catch (ActivityNotFoundException ex){
                    // When no client can start, the fields are refilled, with the signature added
                    // to the message, and a toast is shown. The dialog is dismissed after either
                    // branch.
                    etTO.setText(to);
                    etSubject.setText(subject);
                    etMessage.setText(body+"\n\n-"+context.getResources().getString(R.string.appFullName)+" 1.0.2");
                    AppUtils.showToast(context,"No email client installed.");
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Packs the arguments under the keys SlideFragment.onCreateView reads and puts the slide into
     * R.id.frame_container. Every value is a string, Position included, and the fragment parses
     * it. If addToBack is true, Back returns to the previous fragment; if false, the replaced
     * fragment gets no back entry.
     */
    public static void showSlideFragment(Context context, String pageType, String imgUrl, String imageType, String total, String pos, boolean addToBack){
            Bundle bd = new Bundle();
            bd.putString("ImageURL", imgUrl);
            bd.putString("ImageType",imageType);
            bd.putString("Total", total);
            bd.putString("Position", pos);
            bd.putString("Page", pageType);
            SlideFragment slide = new SlideFragment();
            slide.setArguments(bd);
        try{
            if (addToBack){
                ActivityMain.fragmentManager.beginTransaction().replace(R.id.frame_container, slide).addToBackStack(null).commit();
            } else {
                ActivityMain.fragmentManager.beginTransaction().replace(R.id.frame_container, slide).commit();
            }
        }catch (Exception exception){
            AppUtils.showError(context);
        }
    }
    /**
     * Creates each of the five AppPaths folders that does not exist yet. mkdirs also builds
     * missing parents, so the order of the array does not matter.
     */
    public static void createAppDirectories(){
        String[] paths={
                AppPaths.appBaseDir,
                AppPaths.tempDir,
                AppPaths.dataDir,
                AppPaths.savedDir,
                AppPaths.shareDir,
        };
        // mkdirs() results are ignored.
        for(int i=0;i<paths.length;i++) {
            File folder = new File(paths[i]);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }
    /**
     * Opens the menu layout in a dialog with no title bar and stores it in menuDialog, replacing
     * any earlier reference.
     */
    public static void showMenuDialog(Activity activity,Context context, String action) {
        menuDialog = new Dialog(activity);
        // requestWindowFeature must run before setContentView, or the window rejects the request.
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.dialouge_menu);
        menuDialog.show();
    }

    /**
     * Starts SaveImageTask to fetch url into path under title, then carry out afterAction. Without
     * storage permission, it only requests the permission from ActivityMain.activity with request
     * code 2 and downloads nothing.
     */
    public static void downloadImages(Context context,String path, String title, String url,String afterAction){
        if(AppUtils.hasStoragePermission(context)) {
            // The folders are created first so the task has a directory to write into.
            AppActions.createAppDirectories();
            if (AppUtils.isOnline(context)){
                final ProgressDialog pbar = new ProgressDialog(context);
                final SaveImageTask saveImageTask = new SaveImageTask(pbar, context, path, title, afterAction,false);
                saveImageTask.execute(url);
                // Cancelling the progress dialog cancels the task and allows it to be interrupted.
                pbar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface arg0) {
                        saveImageTask.cancel(true);
                    }
                });
            }else{
                AppUtils.showNoInternetError(context);
            }
        }else{
            AppUtils.requestStoragePermission(ActivityMain.activity,2);
        }
    }
    /**
     * Looks up the drawable by its resource name and encodes its bitmap as JPEG at quality 100 in
     * memory. It then writes the bytes to path/fileName, replacing any earlier content. The cast
     * needs the resource to be a BitmapDrawable. If a file error occurs, it is printed and the
     * follow-up action is skipped.
     */
    public static void saveDrawableAsJpeg(Context context, String drawableName, String path,String fileName,String afterAction){
        Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(path,fileName);
        try {
            // createNewFile returns false when the file already exists. The stream below truncates
            // the file either way.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            // Follow-up action: "Toast:<message>" or "Share:availableapp"
            if (!afterAction.equals("")){
                // The check uses contains, and replace strips every "Toast:" occurrence, so
                // "Toast:Saved" shows "Saved".
                if (afterAction.contains("Toast:")){
                    AppUtils.showToast(context,afterAction.replace("Toast:",""));
                }else if (afterAction.contains("Share:availableapp")){
                    try {
                        // This shares AppPaths.shareDir/SharedDesign.jpg. The file just written is
                        // that image only when path and fileName name it.
                        AppUtils.shareImage(context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
