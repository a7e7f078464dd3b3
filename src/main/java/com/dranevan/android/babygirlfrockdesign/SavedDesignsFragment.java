/*
 * Lists the files in the saved-designs folder as a three-column grid. The DesignItem list is built
 * once per fragment instance from AppPaths.savedDir, and a prompt button shows text that depends
 * on the file count. onResume checks the FileEdit flag, which the slide pager sets after a save or
 * delete. If the flag is set, it replaces the frame container with a new TabsFragment so the lists
 * are rebuilt, then clears the flag.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedDesignsFragment extends android.support.v4.app.Fragment {
	GridView gridView;
	private List<DesignItem> designs = new ArrayList<DesignItem>();
	private Context context;
	
	boolean firstLoad = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstance)
	{
		View v = inflater.inflate(R.layout.frag_grid, null);
		context = getContext();
		ArrayList<String> savedFilePaths = new ArrayList<String>();
			
		File dir = new File(AppPaths.savedDir);
		
		if(firstLoad)
		{
			firstLoad = false;
			// listFiles returns null when the folder is missing or is not a readable directory;
			// the grid then stays empty and the else branch below hides the button.
			if(dir.listFiles() != null)
			{
				File[] imlist = dir.listFiles();
				// With files [a, b, c] the loop below adds c, b, a; the third field carries the
				// total file count as text.
				for(File file : imlist)
					savedFilePaths.add(file.getAbsolutePath());
			
				// Newest files last on disk, so add them in reverse order
				for(int i=1; i<=savedFilePaths.size(); i++)
				designs.add(new DesignItem(savedFilePaths.get(savedFilePaths.size()-i), "file", ""+imlist.length,"page-saved",""));
			}
		}
		
		// Zero files show the empty prompt, one to nine show the "save more" prompt, and ten or
		// more hide the button.
		if((dir.listFiles() != null) && dir.listFiles().length == 0)
		{
			((Button) v.findViewById(R.id.emptyButton)).setVisibility(View.VISIBLE);
			((Button) v.findViewById(R.id.emptyButton)).setText("Empty ! No Saved Design found\nTap to save design");
		}
		else if((dir.listFiles() != null) && dir.listFiles().length < 10)
		{
			((Button) v.findViewById(R.id.emptyButton)).setVisibility(View.VISIBLE);
			((Button) v.findViewById(R.id.emptyButton)).setText("Tap to save more design");
		}
		else
			((Button) v.findViewById(R.id.emptyButton)).setVisibility(View.GONE);

		
		gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setNumColumns(3);		
		gridView.setAdapter(new DesignGridAdapter(context, designs));
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(AppUtils.loadBooleanSetting(context, "FileEdit"))
        	 ActivityMain.fragmentManager.beginTransaction().replace(R.id.frame_container, new TabsFragment()).commit();

        // Cleared on every resume, so one edit triggers at most one rebuild.
        AppUtils.saveSetting(context, "FileEdit", "false"); 
	}
}
