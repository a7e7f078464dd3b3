package com.dranevan.android.babygirlfrockdesign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The start. Sets the static context, activity and fragment manager that the other classes use
 * (AppPaths among them), then shows the tabs in frame_container.
 */
public class ActivityMain extends AppCompatActivity {
    /** The publisher id in the store: com.<userID>.android.<appName>. */
    static final String PUBLISHER_ID = "dranevan";
    public static Context context;
    public static ActivityMain activity;
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and the tabs are built, since the other classes read these statics
        // from their first use.
        context = this;
        activity = this;
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_main);
        if (!AppUtils.hasStoragePermission(this)) {
            AppUtils.checkStoragePermission(this, this);
        }
        AppActions.createAppDirectories();
        // Only on a fresh start: after a recreation the fragment manager restores the shown
        // fragment, and replacing it would drop that state.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.frame_container, new TabsFragment()).commit();
        }
    }

    /** 1 hides the action bar while a design is shown full screen, 0 shows it again. */
    public static void setSlideMode(int mode) {
        // Any mode other than 1 shows the bar.
        if (mode == 1) {
            activity.getSupportActionBar().hide();
        } else {
            activity.getSupportActionBar().show();
        }
    }

    /** The entries of AppActions.showMenuDialog's dialouge_menu. */
    public void onMenuEntry(View entry) {
        // Dismissed first, so the dialog closes whichever entry was tapped, even one no case
        // matches.
        AppActions.menuDialog.dismiss();
        switch (entry.getId()) {
            case R.id.menuShareApp:
                AppActions.shareApp(this);
                break;
            case R.id.menuRateApp:
                AppActions.openStore(this, "rateApp", "", "");
                break;
            case R.id.menuMoreApps:
                AppActions.openStore(this, "developerPage", PUBLISHER_ID, "");
                break;
            case R.id.menuAppIdea:
                AppActions.showEmailDialog(this, this, "appidea");
                break;
            case R.id.menuEmail:
                AppActions.showEmailDialog(this, this, "email");
                break;
        }
    }
}
