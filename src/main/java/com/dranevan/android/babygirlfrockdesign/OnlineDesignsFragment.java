/*
 * Shows a three-column grid of frock designs that starts with 40 bundled drawables and adds pages
 * of online thumbnails as the user scrolls to the end. The scroll listener starts a PageLoadTask
 * for the current page. The task fetches JSON in the background, then on the main thread adds the
 * items to the shared designs list, advances page and clears loading. The loading and hasMore
 * flags gate the listener, so only one request runs at a time and requests stop once the server's
 * total has been loaded.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OnlineDesignsFragment extends android.support.v4.app.Fragment {
	private Context context;
	/**
	 * 1-based, and it advances only after every item of a page has been parsed.
	 */
	private int page =1;
	private int pageLimit=20; 
	/**
	 * Counts only online items, not the 40 bundled ones, so it can be compared with the server's
	 * total.
	 */
	private int loadedCount=0; 
	private boolean hasMore=true;
	/**
	 * Starts true so that no scroll event during view setup can start a load; onCreateView clears
	 * it at its end.
	 */
	private boolean loading = true;
	private LinearLayout loadingBar;
	
	private boolean firstLoad = true;
	private DesignGridAdapter adapter;
	List<DesignItem> designs = new ArrayList<DesignItem>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstance)
	{
		View v = inflater.inflate(R.layout.frag_gridscroll, null);
		context = getActivity();
		final GridView gridView = (GridView) v.findViewById(R.id.gridView);
		
		// The designs list outlives the view, so when this fragment instance re-creates its view
		// the same items are reused and the bundled ones are not added twice.
		if(firstLoad)
		{
			firstLoad = false;
			for(int i=1; i<=40; i++)
				designs.add(new DesignItem("sfrock_"+i, "drawble", "40","page-default",""));
		}
		
		
		adapter =new DesignGridAdapter(context, designs);
		gridView.setNumColumns(3);		
		gridView.setAdapter(adapter);
			
		loadingBar = (LinearLayout)v.findViewById(R.id.linearLayout);
		loadingBar.setVisibility(View.GONE);
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, 
                    final int visibleItemCount, final int totalItemCount) {
                // Load the next page once the end of the grid is reached
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && hasMore) {
                	loadingBar.setVisibility(View.VISIBLE);
                	// execute runs onPreExecute on this thread before it returns, so loading is
                	// already true when the next scroll event arrives.
                	new PageLoadTask().execute(AppPaths.serverUrl+"/getPage?page="+page+"&limit="+pageLimit);
    				AppUtils.showToast(context, "loading...");
                }
            }
        });
		loading = false;
		return v;
	}
	class PageLoadTask extends AsyncTask<String, String, String>
	{
		private String result = null;

		@Override
		protected void onPreExecute(){
			loading = true;
			loadingBar.setVisibility(View.VISIBLE);			
		}
		@Override
		protected String doInBackground(String... urls)
		{
			try {
				result = AppUtils.postRequest(urls[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onCancelled()
		{
			loading = false;
		}
		
		@Override
		protected void onPostExecute(String res){
			parseResponse(res);
		}
		protected void parseResponse(String res)
		{

			try {
				final JSONObject jsonResponse = new JSONObject(res);
				
				if(jsonResponse.getString("success").equals("1"))
					{

					 AppUtils.saveSetting(context, "totalOnlineImage", jsonResponse.getString("total"));
					 int i = 0;
					 // count is the number of items in this response, checked again below to
					 // decide whether the page is complete.
					 while(i<AppUtils.parseIntSafe(jsonResponse.getString("count")))
					 {
						 JSONObject j = jsonResponse.getJSONArray("Items").getJSONObject(i);
						 designs.add(new DesignItem(j.getString("thumb"), "http", jsonResponse.getString("total"),"page-online",""));
						 adapter.notifyDataSetChanged();
						 loadedCount++;
						
						 i++; 
					 }
					 if( i==AppUtils.parseIntSafe(jsonResponse.getString("count")))
					 {
						 page++;
						 loading = false;
						 loadingBar.setVisibility(View.GONE);
					 }
						 
					// With a total of 45 and a limit of 20, pages of 20, 20 and 5 bring
					// loadedCount to 45, so hasMore turns false and scrolling requests nothing
					// more.
					if(loadedCount == AppUtils.parseIntSafe(jsonResponse.getString("total")))
						hasMore=false;
					else
						hasMore=true;
					}
					else if(jsonResponse.getString("success").equals("0"))
					 {
						AppUtils.showToast(context, jsonResponse.getString("message"));
						loadingBar.setVisibility(View.GONE);
					 }
				} catch (JSONException e) {
				e.printStackTrace();
				// As on a server-side failure: loading stays true and the bar is hidden.
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

}
