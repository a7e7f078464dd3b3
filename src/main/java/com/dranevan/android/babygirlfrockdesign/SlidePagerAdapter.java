/*
 * Pages full-screen design images from parallel paths and types lists, where the type decides how
 * each image loads: a drawable resource name ("drawble"), a local file ("file") or a URL ("http").
 * Each page gets save, share, delete and option buttons whose handlers pass that page's path to
 * AppActions or AppUtils. Saves and deletes set the FileEdit flag so the saved-designs list
 * rebuilds. No adapter state is saved or restored.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SlidePagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Parallel lists: types.get(i) describes paths.get(i), so both must have the same size;
	 * getCount uses paths alone.
	 */
	private ArrayList<String> paths, types;
	/**
	 * Overwritten by every instantiateItem call, so these fields hold the most recently created
	 * page's views; each listener is attached before the next page is built.
	 */
	private Button saveButton, shareButton, deleteButton, optionButton;
	private LinearLayout toolbar;

	private String fileName = "";
	private Activity activity;
	private ProgressBar progressBar;

	public SlidePagerAdapter(Context context, ArrayList<String> paths,
			ArrayList<String> types) {
		this.context = context;
		this.paths = paths;
		this.types = types;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page key, so identity comparison
		// suffices.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View itemView = inflater.inflate(R.layout.item_slide, null);
		assert itemView != null;
		activity = ActivityMain.activity;

		TouchImageView imageView = (TouchImageView) itemView
				.findViewById(R.id.image);
		toolbar = (LinearLayout) itemView.findViewById(R.id.LLC_Toolbar);
		saveButton = (Button) itemView.findViewById(R.id.savebt);
		shareButton = (Button) itemView.findViewById(R.id.sharebt);
		deleteButton = (Button) itemView.findViewById(R.id.deletebt);
		optionButton = (Button)itemView.findViewById(R.id.optionButton);
		progressBar = (ProgressBar) itemView.findViewById(R.id.slidemenuloader);

		final SimpleDateFormat s = new SimpleDateFormat("SSSyyyyMMddHHmmss");
		// A millisecond-first timestamp plus a number from AppUtils.randomInt(100, 999),
		// recomputed for every page that is created and read by the save listener when it is
		// clicked.
		fileName = s.format(new Date()) + AppUtils.randomInt(100, 999);

		// Only web images get a save button and only local files get a delete button; for other
		// types the layout decides visibility.
		if (types.get(position).equals("http"))
			saveButton.setVisibility(View.VISIBLE);
		if (types.get(position).equals("file"))
			deleteButton.setVisibility(View.VISIBLE);
		// On out-of-memory the image is handed to the image loading library instead
		if (types.get(position).equals("drawble")) {
			try {
				imageView.setImageResource(context.getResources()
						.getIdentifier(paths.get(position), "drawable",
								context.getPackageName()));
			} catch (OutOfMemoryError e) {
				Glide.with(context)
						.load(context.getResources().getIdentifier(
								paths.get(position), "drawable",
								context.getPackageName()))
						.placeholder(R.drawable.bg_loader)
						.error(R.drawable.bg_error)
						.into(imageView);
			} catch (Exception e) {
			}
		} else if (types.get(position).equals("file")) {
			try {
				imageView.setImageBitmap(BitmapFactory
						.decodeFile(paths.get(position)));
			} catch (OutOfMemoryError e) {
				Glide.with(context)
						.load(new File(paths.get(position)))
						.placeholder(R.drawable.bg_loader).error(R.drawable.bg_error)
						.into(imageView);
			} catch (Exception e) {
			}
		} else if (types.get(position).equals("http")) {
			// Offline, the error image is shown directly without trying either library.
			if (AppUtils.isOnline(context)) {
				try {
					Picasso.with(context)
							.load(paths.get(position))
							.placeholder(R.drawable.bg_loader)
							.error(R.drawable.bg_error)
							.into(imageView);

				} catch (OutOfMemoryError e) {
					Glide.with(context)
							.load(paths.get(position))
							.placeholder(R.drawable.bg_loader).error(R.drawable.bg_error)
							.into(imageView);
				}
				catch (Exception e) {
					// Any other failure from Picasso also falls back to Glide with the same
					// placeholder and error images.
					Glide.with(context)
					.load(paths.get(position))
					.placeholder(R.drawable.bg_loader).error(R.drawable.bg_error)
					.into(imageView);
				}

			} else
				imageView.setImageResource(R.drawable.bg_error);

		}
	
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppActions.downloadImages(context, AppPaths.savedDir, fileName,
						paths.get(position), "Toast:Saved !");
				// Marks the saved list as stale; SavedDesignsFragment.onResume rebuilds the tabs
				// when it sees this flag.
				AppUtils.saveSetting(context, "FileEdit", "true");
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every type ends up as SharedDesign.jpg in the share folder; "Share:availableapp"
				// is the action string SaveImageTask checks before calling shareImage.
				if (types.get(position).equals("http"))
					AppActions.downloadImages(context, AppPaths.shareDir,
							"SharedDesign.jpg", paths.get(position),
							"Share:availableapp");
				else if (types.get(position).equals("drawble"))
					AppActions.saveDrawableAsJpeg(context,
							paths.get(position), AppPaths.shareDir,
							"SharedDesign.jpg", "Share:availableapp");
				else if (types.get(position).equals("file")) {
					// Share runs only once the copy is done, so a stale shared file from an
					// earlier share is never sent.
					try {
						AppUtils.copyFile(new File(paths.get(position)),
								new File(AppPaths.shareDir + "/"
										+ "SharedDesign.jpg"));
						AppUtils.shareImage(context);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
				alertBuilder.setCancelable(true);
				alertBuilder.setTitle("Delete File !");
				alertBuilder.setMessage("Do you want to delete this saved file ?");
				alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(paths.get(position));
						if (file.exists()) {
							// The flag, slide refresh and toast follow only when the file existed;
							// paths is not changed here, so openSlideAt receives the count from
							// before the delete.
							file.delete();
							AppUtils.saveSetting(context, "FileEdit", "true");
							SlideFragment.openSlideAt(paths.size(), position);
							AppUtils.showToast(context, "Deleted !");
						}

					}
				});
				alertBuilder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				alertBuilder.show();

			}
		});
		optionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppActions.showMenuDialog(activity, context, "");
			}
		});
		
		
		
		// ViewPager matches pages through isViewFromObject, not by child order, so inserting at
		// index 0 is enough.
		container.addView(itemView, 0);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null while restoreState ignores its input means pages are always rebuilt from
		// paths and types.
		return null;
	}
}
