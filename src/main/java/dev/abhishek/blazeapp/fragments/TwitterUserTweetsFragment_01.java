/*
 * Shows a user's timeline in a list inside a scroll-tab holder, under a placeholder header row.
 * onCreateView starts getTweets, which fetches the timeline in the background; its onPostExecute
 * wraps the statuses in a TweetListAdapter. adjustScroll lines the list up with the shared header
 * height, and onScroll forwards positions to mScrollTabHolder. setUser must be called before the
 * view is created, because getTweets reads user.
 */
package dev.abhishek.blazeapp.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.adapters.TweetListAdapter;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import dev.abhishek.blazeapp.helpers.StatusToWrapperList;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUserTweetsFragment_01 extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
	View view;
	/**
	 * Kept so the anonymous Runnable below can pass this fragment, not itself, as the scroll
	 * listener.
	 */
	TwitterUserTweetsFragment_01 fragment=this;
	Twitter  twitter;
	SwipeRefreshLayout refreshLayout;
	ListView tweetList;
	ResponseList<twitter4j.Status> statusList;
	User user;
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";  
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    public void setUser(User user){
    	this.user=user;
    }
    int ACCOUNT_NO=0;
	public void setAccount(int accountNumber){
		ACCOUNT_NO=accountNumber;
	}
	View placeHolderView;
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.fragment_twitter_user_tweets_01, container, false);
		 // The timeline is read through account 0's client; ACCOUNT_NO only reaches the adapter.
		 twitter=GetTwitter.get(0);
		 refreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.twitter_user_tweets_fragment_refresh_view);
		 refreshLayout.setOnRefreshListener(this);
		 refreshLayout.setRefreshing(true);
		 refreshLayout.setColorSchemeColors(Color.parseColor("#FF0000"),Color.parseColor("#00FF00"),Color.parseColor("#0000ff"),Color.YELLOW);
		 tweetList=(ListView) view.findViewById(R.id.twitter_user_tweets_fragment_list_view);
		 placeHolderView = 	inflater.inflate(R.layout.view_header_placeholder, null, false);
		 tweetList.setOnScrollListener(this);
		 // The header takes position 0, so tweets start at position 1, the target of adjustScroll.
		 tweetList.addHeaderView(placeHolderView);
		 new getTweets().execute();
		 return view;
	 }
	 

	 @Override
	    public void onRefresh() {
	    }
	 
	 public class getTweets extends AsyncTask<Void, Void, Void>{
		 @Override
		protected void onPostExecute(Void result) {	
			 super.onPostExecute(result);
			 // statusList stays null when the fetch failed.
			 if (statusList != null)
				 tweetList.setAdapter(new TweetListAdapter(new StatusToWrapperList(statusList).wrap(), getActivity(),ACCOUNT_NO));
			 refreshLayout.setRefreshing(false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				 // Runs off the main thread; user must be non-null.
				 statusList =twitter.getUserTimeline(user.getId());
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}
		 
	 }
	 
	Runnable run=new Runnable() {		
		@Override
		public void run() {
			 tweetList.setOnScrollListener(fragment);
		}
	};
	
	
	
	@Override
	public void adjustScroll(int scrollHeight) {
		// When the requested height is 0 and the first tweet row or a later one is already at the
		// top, no scroll is needed.
		if (scrollHeight == 0 && tweetList.getFirstVisiblePosition() >= 1) {
			return;
		}

		// Detached so the programmatic scroll is not forwarded to the holder; it is reattached
		// after 500 ms, once the 300 ms scroll has finished.
		tweetList.setOnScrollListener(null);
		tweetList.smoothScrollToPositionFromTop(1, scrollHeight, 300);
		// Enable scrollListener to update position
		Handler handler = new Handler();
		handler.postDelayed(run, 500);
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			// mScrollTabHolder comes from ScrollTabHolderFragment and may be unset; this page
			// reports itself as position 1.
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount, 1);	
	}

	@Override
	public void onScroll(int y, int pagePosition) {
		
		
	}

}
