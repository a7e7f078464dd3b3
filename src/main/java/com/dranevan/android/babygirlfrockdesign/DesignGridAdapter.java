/*
 * Feeds a GridView from a list of DesignItem. getView either reuses a recycled ImageView or builds
 * one sized from the screen width, then loads the item's image according to its type string. It
 * also binds a click that passes the item's fields and position to AppActions.showSlideFragment.
 * The list reference is kept as given, so the adapter reads whatever the caller's list holds at
 * each call.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of designs. Each cell shows its item's image by type, and a tap opens that design
 * full screen at its position.
 */
public class DesignGridAdapter extends BaseAdapter {
    private Context context;
    private List<DesignItem> designs;

    public DesignGridAdapter(Context context, List<DesignItem> designs) {
        this.context = context;
        this.designs = designs;
    }

    @Override
    public int getCount() {
        return designs.size();
    }

    @Override
    public Object getItem(int position) {
        return designs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a design only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Cells are a third of the screen wide and four thirds of that tall; on a 1080-pixel
            // screen that is 360 by 480, with integer division dropping any remainder.
            int cellWidth = AppUtils.getScreenWidth() / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth * 4 / 3));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final DesignItem item = designs.get(position);
        // A recycled view may still have a Picasso load running for its previous item; cancelling
        // it stops that load from landing over the image set below.
        Picasso.with(context).cancelRequest(imageView);
        // Type strings are compared exactly as written, and an unknown type sets no image, so a
        // recycled view would keep the previous item's picture.
        if (item.type.equals("drawble")) {
            imageView.setImageResource(context.getResources()
                    .getIdentifier(item.image, "drawable", context.getPackageName()));
        } else if (item.type.equals("file")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(item.image));
        } else if (item.type.equals("http")) {
            Picasso.with(context).load(item.image)
                    .placeholder(R.drawable.bg_loader).error(R.drawable.bg_error)
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped position goes to the viewer as a string so it opens at that cell;
                // item and position are final so the listener captures this cell's values, and
                // each rebinding replaces it.
                AppActions.showSlideFragment(context, item.pageType, item.image, item.type,
                        item.total, "" + position, true);
            }
        });
        return imageView;
    }
}
