package com.dranevan.android.babygirlfrockdesign;

/**
 * One design in a grid: its image (drawable name, URL or file path), how that image is loaded
 * ("drawble", "http" or "file"), the image count of its list, the page type that the full-screen
 * viewer opens it with, and a fifth value that every caller passes empty.
 */
public class DesignItem {
    /**
     * All five are final and unchecked. total is a count kept as a string, as the viewer takes it.
     */
    public final String image, type, total, pageType, extra;

    public DesignItem(String image, String type, String total, String pageType, String extra) {
        this.image = image;
        this.type = type;
        this.total = total;
        this.pageType = pageType;
        this.extra = extra;
    }
}
