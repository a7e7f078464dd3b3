/*
 * Builds the list of image sources for a slide from its Bundle arguments and shows them in a
 * ViewPager, starting at the given position. "page-default" and "page-online" combine numbered
 * drawables with server image URLs counted down from a total, and "page-saved" lists the saved
 * folder. The static fields keep the arguments of the latest slide so openSlideAt can rebuild it,
 * and the lifecycle methods turn ActivityMain's slide mode on while a slide shows. Every page
 * change also adds to a slide count in preferences.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

public class SlideFragment extends android.support.v4.app.Fragment {
    static Context appContext;
	/**
	 * These are static, so they hold the arguments of the slide created most recently, and
	 * openSlideAt reuses them.
	 */
	static String position,pageType,imageUrl,imageType,totalImages;
    private ArrayList<String> savedFilePaths = new ArrayList<String>();
    /**
     * imageSources and imageTypes stay index-aligned, one type per source, and both go to
     * SlidePagerAdapter.
     */
    private ArrayList<String> imageSources = new ArrayList<String>();
    private ArrayList<String> imageTypes = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_slide, null);
        appContext = getContext();

        pageType = getArguments().getString("Page");
        imageUrl = getArguments().getString("ImageURL");
        imageType = getArguments().getString("ImageType");
        totalImages = getArguments().getString("Total");
        position = getArguments().getString("Position");
        // A bad or missing position becomes 0, the first image.
        int positionInt = AppUtils.parseIntSafe(position);

        if (pageType.equals("page-default")) {
            // Drawables frock_1 to frock_N come first, where N is Total. For example, "40" gives
            // indexes 0 to 39.
            for (int i = 1; i <= AppUtils.parseIntSafe(totalImages); i++) {
                imageSources.add("frock_" + i);
                imageTypes.add(imageType);
            }
            // Server images follow, counting down from the stored totalOnlineImage, which is 230
            // when unset. Image 230 therefore comes right after the last drawable.
            int downloadableImage = AppUtils.parseIntSafe(AppUtils.loadSetting(appContext, "totalOnlineImage", "230"));
            for (int i = downloadableImage; i > 0; i--) {
                imageSources.add(AppPaths.serverUrl+"/image/" + i + ".jpg");
                imageTypes.add("http");
            }
        } else if (pageType.equals("page-online")) {
            // This page always starts with 40 drawables typed "drawble". Server images counted
            // down from Total follow, with the passed type.
            for (int i = 1; i <= 40; i++) {
                imageSources.add("frock_" + i);
                imageTypes.add("drawble");
            }

            int downloadableImage = AppUtils.parseIntSafe(totalImages);
            for (int i = downloadableImage; i >0; i--) {
                imageSources.add(AppPaths.serverUrl+"/image/" + i + ".jpg");
                imageTypes.add(imageType);
            }
        } else if (pageType.equals("page-saved")) {
            File dir = new File(AppPaths.savedDir);
            // listFiles returns null when the folder is missing or unreadable, and the list then
            // stays empty.
            if (dir.listFiles() != null) {

                for (File file : dir.listFiles()) {
                    savedFilePaths.add(file.getAbsolutePath());
                }
                // Index size-i walks from the end, so sources come in the reverse of the order
                // listFiles gave.
                for (int i = 1; i <= savedFilePaths.size(); i++) {
                    imageSources.add(savedFilePaths.get(savedFilePaths.size() - i));
                    imageTypes.add(imageType);
                }

            }
        }
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(new SlidePagerAdapter(ActivityMain.activity, imageSources, imageTypes));
        pager.setCurrentItem(positionInt);
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The count lives in preferences, so it carries across slides and restarts.
                int numberOfSliding = AppUtils.loadIntSetting(appContext, "numberOfSliding");
                numberOfSliding++;
                AppUtils.saveIntSetting(appContext,"numberOfSliding",numberOfSliding);
                // While offline, remind about the missing connection every 30 slides
                if (!AppUtils.isOnline(appContext) && numberOfSliding % 30 == 0) {
                    AppUtils.showNoInternetError(appContext);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    /**
     * Pops the current back-stack entry and, when more than one image exists, opens a new slide at
     * id with the last stored arguments. With one image or none the slide is simply closed. The pop
     * runs at once, so the tabs below resume (and rebuild on FileEdit) before the new slide shows.
     */
    public static void openSlideAt(int length, int id) {
        ActivityMain.fragmentManager.popBackStackImmediate();
        if (length > 1) {
            AppActions.showSlideFragment(appContext,pageType,imageUrl,imageType,totalImages,""+id,true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slide mode is on while this fragment is resumed.
        ActivityMain.setSlideMode(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityMain.setSlideMode(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Slide mode is cleared only when a different fragment now fills the container. When one
        // slide replaces another, as openSlideAt does, the mode stays on.
        String currentFragClassName=ActivityMain.fragmentManager.findFragmentById(R.id.frame_container).getClass().getName();
        if (!currentFragClassName.equals(SlideFragment.class.getName())) {
            ActivityMain.setSlideMode(0);
        }
    }
}
