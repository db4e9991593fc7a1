/*
 * Shows one Twitter user's timeline in a swipe-to-refresh list and loads older tweets as the list
 * nears its end. getStatuses fetches the timeline on a background thread. It then posts to the
 * main thread to build a fresh TweetListAdapter and attach scrollListener. That listener starts
 * getMoreStatuses, which fetches the page below the oldest shown tweet and appends it. The first
 * load is started by whichever of onCreateView or setPostUser runs once both the user and the view
 * exist. While registered on AskBus, successful tweet deletions are removed from the adapter.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusClickListener;
import dev.abhishek.blazeapp.ottoEvents.TweetDeletedEvent;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUserTweetsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Only stores the user and starts no fetch, unlike setPostUser.
	 */
	public void setUser(User user){
		this.user=user;
		}
	User user=null;
	View view;
	Activity activity;
	TweetListAdapter adapter;
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Passed to GetTwitter.get and to StatusClickListener; the click listener captures it in
	 * onCreateView, so it must be set before the view is created.
	 */
	int ACCOUNT_NO;
	/**
	 * The running tasks are kept so that cancel, start and onRefresh can cancel them before
	 * starting new ones.
	 */
	getStatuses  get;
	getMoreStatuses getMore;
	public void setACCOUNT(int account){
		ACCOUNT_NO=account;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_twitter_user_tweets, container, false);
		listView=(ListView)view.findViewById(R.id.pull_to_refresh_listView);
		// activity was stored in onAttach, which runs before onCreateView.
		listView.setOnItemClickListener(new StatusClickListener(activity, ACCOUNT_NO));
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.user_tweets_swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(Color.RED,Color.GREEN,Color.MAGENTA,Color.BLUE);
		refreshLayout.setProgressViewOffset(true, 0, 100);
		// The footer is added here, before getStatuses attaches an adapter, which older ListView
		// versions require.
		listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference is stored as a string and parsed, so a non-numeric value throws
		// NumberFormatException; layouts 1, 3, 5 and 7 get a black background.
		int layout_no=Integer.parseInt(prefs.getString("tweet_layout", "0"));
		if(layout_no==1||layout_no==3||layout_no==5||layout_no==7)
			listView.setBackgroundColor(Color.BLACK);
		// With no user yet, the first load waits for setPostUser.
		if(user!=null){
			get = new getStatuses();
			get.execute();
			refreshLayout.setRefreshing(true);
		}
		
		// This is paired with unregister in onDestroyView, which ignores any exception from
		// unregistering.
		AskBus.getInstance().register(this);
		return view;
	}
	
	
	
	/**
	 * Interrupts the background work, but runnables already posted to the main thread still run.
	 */
	public void cancel(){	
		if(get!=null)
			get.cancel(true);
		if(getMore!=null)
			getMore.cancel(true);
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        try {
            AskBus.getInstance().unregister(this);
        } catch (Exception e) {
            // nothing
        }
	}
    
    @Subscribe
	public void onTweetDelete(TweetDeletedEvent event){
		// Deletes only when the event reports success and the adapter has rows.
		if(adapter!=null && adapter.getCount()>0 && event.isSucceded()){
				adapter.deleteTweet(event.getId());
				adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Before the view exists, refreshLayout is null, so only the user is stored and onCreateView
	 * loads the tweets.
	 */
	public void setPostUser(User user){
		this.user=user;
		if(refreshLayout!=null){
			get = new getStatuses();
			get.execute();
			refreshLayout.setRefreshing(true);
			}
	}
	
	
	/**
	 * Reads preferences through the application context so it works without the fragment's
	 * activity; setting a plain color replaces any no-data or connection-error drawable.
	 */
	public void restoreListviewBackground(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
				int layout_no=Integer.parseInt(prefs.getString("tweet_layout", "0"));
				if(layout_no==1||layout_no==3||layout_no==5||layout_no==7)
				listView.setBackgroundColor(Color.BLACK);
			else
				listView.setBackgroundColor(Color.parseColor("#ECECEC"));
	
			} 
		} );
	}
	
	public void setListViewConnErr(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				try{
					// Exceptions are swallowed, for example when listView is still null.
					listView.setBackgroundResource(R.drawable.no_connection);
				}catch(Exception ex){
					//dont do anything
				}
			} 
		} );
	}
	
	/**
	 * Posted rather than run directly because getStatuses calls it from inside a main-thread
	 * runnable and relies on it running after restoreListviewBackground's post.
	 */
	private void setListViewNodata(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				try{
				listView.setBackgroundResource(R.drawable.no_data_background);
				}catch(Exception ex){
					//dont do anything
				}
			} 
		} );
		
	}
	
	public void setNoConnection(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				try{
				listView.setBackgroundResource(R.drawable.no_connection);
				}catch(Exception ex){
					//dont do anything
				}
			} 
		} );
	}
	
	/**
	 * Needs the view to exist, since refreshLayout is used directly; any running load is cancelled
	 * so only one getStatuses is active.
	 */
	public void start(){
		if(get==null){
		get = new getStatuses();
		get.execute();
		refreshLayout.setRefreshing(true);
		}
		else{
			get.cancel(true);
			get = new getStatuses();
			get.execute();
			refreshLayout.setRefreshing(true);
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity=activity;
	}
	
	@Override
	public void onRefresh() {
		// With no user yet there is nothing to fetch, so only the spinner is stopped.
		if(user==null){
			refreshLayout.setRefreshing(false);
			return;
		}
		// The spinner is not set here because the swipe gesture already shows it.
		if(get!=null)
			get.cancel(true);
		get = new getStatuses();
		get.execute();
	}
	
	/**
	 * Endless-scroll state: loading stays true until the item count grows, and then a fetch starts
	 * once the end comes within five rows of view.
	 */
	private class scrollListener implements  AbsListView.OnScrollListener {
		 private int currentPage = 0;
	     private boolean loading = true;
	     int prevTotalItemCount = 0;
	     int oldFirstVisiblePosition;
	     
	     public void onScrollStateChanged(AbsListView view, int scrollState) {
	     	// Image loading pauses only while flinging.
	     	if(scrollState==SCROLL_STATE_IDLE || scrollState==SCROLL_STATE_TOUCH_SCROLL){
	     		ImageLoader.getInstance().resume();
	     	}else {
	     		ImageLoader.getInstance().pause();
			}
	     	}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
	    	 
	     	if (totalItemCount==0){ //reused listview
	     		loading=true;
	     		}
	     	
	     	// A smaller count means a new adapter replaced the list, so paging state starts over.
	     	if (totalItemCount < prevTotalItemCount) {
	                 this.currentPage = 0;
	                 this.prevTotalItemCount = totalItemCount;
	                 if (totalItemCount == 0) { loading = true; }
	             }
	     	// For example, after a first load of 20 tweets plus the footer, the total is 21, which
	     	// exceeds 0, so loading clears and prevTotalItemCount becomes 21.
	     	if (loading && (totalItemCount > prevTotalItemCount)) {
	                 loading = false;
	                 prevTotalItemCount = totalItemCount;
	                 currentPage++;
	             }
	     	// For example, with 21 items, 8 visible and firstVisibleItem 8, 21 - 8 = 13 <= 8 + 5,
	     	// so more tweets are fetched.
	     	if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + 5)) {
	     		loading=true;
	     		// loading stays true until appended rows raise totalItemCount, so a failed or
	     		// empty fetch starts no further fetch.
	     		getMore = new getMoreStatuses();
	        getMore.execute();
	     	}
	     	
	    	oldFirstVisiblePosition=firstVisibleItem;
	     }
	}
	
	private class getMoreStatuses extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post( new Runnable() {
				@Override
				public void run() {
				} 
			} );

			// Called on the background thread, as is the network request below.
			final Twitter twitter=GetTwitter.get(ACCOUNT_NO);
			try {
				Paging paging=new Paging();
				// max_id is inclusive, so the page starts one below the oldest tweet already shown.
				// With no adapter it fetches the newest tweets.
				if(adapter!=null && adapter.getCount()>0)
				paging.setMaxId(adapter.getItemId(adapter.getCount()-1)-1);
				// Up to 50 tweets per page.
				paging.setCount(50);
				// Requires user to be set.
				final  List<twitter4j.Status> statuses=twitter.getUserTimeline(user.getId(),paging);
				mHandler.post( new Runnable() {
					@Override
					public void run() {
							// The adapter is touched only on the main thread; statuses are
							// appended in the order the API returns them, newest first.
							for(int i=0;i<statuses.size();i++){
								adapter.addMoreStatus(statuses.get(i));
								Log.i("twitter search","added tweet");					
							}
							adapter.notifyDataSetChanged();
						
					} 
				} );
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	
	/**
	 * Each run replaces the whole adapter, so a refresh rebuilds the list instead of adding to it.
	 */
	private class getStatuses extends AsyncTask<Void, Void, Void>{
		List<twitter4j.Status> statusList = new ArrayList<twitter4j.Status>();

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread and also stops the spinner after a failed fetch.
			refreshLayout.setRefreshing(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			Log.i("twitter user tweets","fetching tweets for user");
			Twitter twitter=GetTwitter.get(ACCOUNT_NO);
			try {
				 statusList=twitter.getUserTimeline(user.getId());
				 mHandler.post( new Runnable() {
					    @Override
					    public void run() {
							// A new adapter and, below, a new scrollListener give paging a fresh
							// start.
							adapter=new TweetListAdapter(new ArrayList<>(), activity,ACCOUNT_NO);
							restoreListviewBackground();
							listView.setAdapter(adapter);
							// Statuses are passed to addStatus from the last element to the first.
							for(int i=statusList.size()-1;i>=0;i--){
								adapter.addStatus(statusList.get(i));
								
							}
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							// Attached only after data arrives, so paging cannot start before an
							// adapter exists.
							listView.setOnScrollListener(new scrollListener());
							 Log.i("twitter user tweets","fetching tweets for user on post execute");
							// This is posted after restoreListviewBackground's runnable, so the
							// no-data background replaces the one it sets.
							if(statusList.size()==0){
								setListViewNodata();
							}
					    	}
					});
			} catch (TwitterException e) {
				e.printStackTrace();
				// The error background is posted to the main thread; onPostExecute still stops the
				// spinner.
				setListViewConnErr();
			}
		
			return null;
		}
		
	}
}
