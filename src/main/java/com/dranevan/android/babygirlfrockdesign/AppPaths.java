/*
 * Holds the folders the app writes to and the base server URL. All are built once, when the class
 * loads, from the external storage root and the package name of ActivityMain.context. That context
 * must therefore be set before any field here is first read.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.os.Environment;

public class AppPaths {
    public static String externalDataDir=Environment.getExternalStorageDirectory()+"/Android/data/"+ActivityMain.context.getPackageName()+"/Data";
    /**
     * Eight labels: the first four, repeated once in the same order.
     */
    public static String[] sampleData= new String[]{
            "sampledata 1", "sampledata 2", "sampledata 3",
            "sampledata 4", "sampledata 1", "sampledata 2",
            "sampledata 3", "sampledata 4",
    };
    public static String serverUrl="http://app.designserver.example/"+ActivityMain.context.getPackageName();
    public static String externalStorageRoot=""+Environment.getExternalStorageDirectory();
    public static String appDataRelativePath="/Android/data/"+ActivityMain.context.getPackageName();
    public static String appBaseDir=externalStorageRoot+appDataRelativePath;
    public static String tempDir=appBaseDir+"/Temp";
    public static String shareDir=appBaseDir+"/Share";
    public static String dataDir=appBaseDir+"/Data";
    public static String savedDir=appBaseDir+"/Saved";
}
