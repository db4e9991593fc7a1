/*
 * Shows one account's Twitter lists (ACCOUNT_NO) and keeps them in step with list events from the
 * app's Otto bus. onCreateView first fills the adapter from the local TwitterListHandler store,
 * then starts GetLists; a GotUserLists event for this account swaps in a fresh adapter. Delete,
 * create and update events are checked against the account number and applied on the main looper,
 * changing the store and/or the adapter's backing list before notifyDataSetChanged. The fragment
 * is on the bus from onCreate until onDestroy, and the account number has to be set before the
 * view is created.
 */
package dev.abhishek.blazeapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.AddListActivity;
import dev.abhishek.blazeapp.asyncTasks.GetLists;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.ottoEvents.GotUserLists;
import dev.abhishek.blazeapp.ottoEvents.ListCreated;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.UserListDeleteEvent;
import dev.abhishek.blazeapp.ottoEvents.UserListUpdated;

import java.util.List;

import twitter4j.UserList;

public class TwitterListFragment extends Fragment {
    View view;
    ListView listView;
    adapter listAdapter;
    ButtonFloat createList;
    /**
     * Value of the tweet_layout preference read when the view is created; odd values 1, 3, 5 and 7
     * turn the list background black.
     */
    int layout_no;
    /**
     * Account whose lists are loaded and whose bus events are accepted; events carrying any other
     * number are ignored.
     */
    int ACCOUNT_NO;

    /**
     * Must be called before onCreateView, which reads ACCOUNT_NO to load the cached lists and
     * start GetLists.
     */
    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_twitter_list,container,false);
        listView=(ListView)view.findViewById(R.id.twitter_list_listView);

        // The preference is stored as a string, so parseInt throws NumberFormatException on a
        // non-numeric value; with the default "0" the background is left as the layout defines it.
        layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if(layout_no==1 || layout_no==3 || layout_no==5 || layout_no==7) {
            listView.setBackgroundColor(Color.BLACK);
        }
        // Header row inflated with no parent; it is added before setAdapter below, the order older
        // ListView versions require for header views.
        View header=inflater.inflate(R.layout.header_90dp,null);
        createList=(ButtonFloat)view.findViewById(R.id.new_list);
        createList.setRippleColor(Color.MAGENTA);
        createList.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
        createList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), AddListActivity.class);
                intent.putExtra("ACCOUNT", ACCOUNT_NO);
                getActivity().startActivity(intent);
            }
        });

            listView.addHeaderView(header);

        listAdapter=new adapter(getActivity(), TwitterListHandler.getHandler().getAllUserLists(ACCOUNT_NO));
        listView.setAdapter(listAdapter);
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        new GetLists(ACCOUNT_NO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



        return view;
    }
    @Subscribe
    public void gotUserList(GotUserLists event){
        // A new adapter is set rather than renew, so the ListView shows exactly the lists in the
        // event; results for other accounts are dropped.
        if (event.getACCOUNT_NO()==ACCOUNT_NO) {
            listAdapter = new adapter(getActivity(),event.getUserLists());
            listView.setAdapter(listAdapter);
        }
    }

    @Subscribe
    public void deleteUserList(final UserListDeleteEvent event) {
        Log.e("userlist ","list deleted");
        // Only finished deletions for this account are applied. The store removal is posted first
        // and the adapter reload 500 ms later; both go through the main looper queue, so the
        // reload reads the store after the removal has run.
        if (event.isDone() && event.getACCOUNT_NO()==ACCOUNT_NO) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TwitterListHandler.getHandler().removeList(event.getId(), ACCOUNT_NO);
                }
            });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // renew swaps in the list object returned by the store, so later add and
                    // update calls change that list.
                    listAdapter.renew(TwitterListHandler.getHandler().getAllUserLists(ACCOUNT_NO));
                    listAdapter.notifyDataSetChanged();
                }
            },500);
        }
    }

    @Subscribe
    public void userListAdded(final ListCreated event) {
        Log.e("userlist ","list added");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted Runnable on the main thread. The twitter4j
                // UserList is copied into an AskUserList and appended to the adapter only; nothing
                // is written to TwitterListHandler here.
                if (event.isSuccessful() && event.getACCOUNT_NO()==ACCOUNT_NO) {
                    UserList u = event.getList();
                    listAdapter.add(new AskUserList(u.getFullName(), u.getSlug(), u.getId(), u.getMemberCount(), u.getSubscriberCount(), u.isPublic(),u.getDescription(),u.getUser().getScreenName()));
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

    }
    @Subscribe
    public void userListUpdatd(final UserListUpdated event) {
        Log.e("userlist ","list updated");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (event.isOk() && event.getACCOUNT_NO()==ACCOUNT_NO) {
                    UserList u = event.getUserList();
                    // The store write is skipped when the fragment is detached, but the adapter
                    // entry is still replaced.
                    if(getActivity()!=null) {
                        TwitterListHandler.getHandler().adduserList(event.getUserList(),ACCOUNT_NO);
                    }
                    listAdapter.update(new AskUserList(u.getFullName(), u.getSlug(), u.getId(), u.getMemberCount(), u.getSubscriberCount(), u .isPublic(),u.getDescription(),u.getUser().getScreenName()));
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus registration lasts from onCreate to onDestroy, so it spans any re-creation of the
        // view.
        AskBus.getInstance().register(this);
    }

    @Subscribe
    public void onLayoutChange(OnLayoutChanged changed){
        // Setting the adapter again makes the ListView drop its recycled rows and call getView
        // afresh, so every row is inflated in the newly chosen layout style.
        listView.setAdapter(listAdapter);
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if(layout_no==1 || layout_no==3 || layout_no==5 || layout_no==7) {
            listView.setBackgroundColor(Color.BLACK);
        }else {
            listView.setBackgroundColor(Color.parseColor("#ffececec"));
        }
        createList.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    /**
     * Holds the backing list by reference; add, update and renew change it directly, and callers
     * must call notifyDataSetChanged afterwards.
     */
    private class adapter extends BaseAdapter{
        List<AskUserList> userLists;
        Context context;

        private adapter(Context context,List<AskUserList> userLists) {
            this.context = context;
            this.userLists=userLists;
        }

        @Override
        public int getCount() {
            return userLists.size();
        }

        @Override
        public Object getItem(int i) {
            return userLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return userLists.get(i).getId();
        }

        public void add(AskUserList userList){
            userLists.add(userList);
        }

        /**
         * Replaces every entry whose id matches with the given object at the same index; if none
         * matches, nothing is added.
         */
        public void update(AskUserList list) {
            for(int i=0;i<userLists.size();i++) {
                if (userLists.get(i).getId() == list.getId()) {
                    userLists.remove(i);
                    userLists.add(i,list);
                }
            }

        }

        public void renew(List<AskUserList> newList) {
                this.userLists=newList;
        }

        @Override
        public View getView(final int i, View inflate, ViewGroup viewGroup) {
            viewholder holder=new viewholder();
            if(inflate==null)
            {
                // Only new rows read the style; recycled rows keep the layout they were built
                // with. Even values give light layouts and odd values dark ones: 0 gives
                // userlist_layout, any other even value userlist_layout_falt, 1 gives
                // userlist_layout_dark, any other odd value userlist_layout_falt_dark.
                int layoutStyle= Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                if (layoutStyle % 2 == 0) {
                    if(layoutStyle==0 || layoutStyle==1) {
                        inflate = LayoutInflater.from(context).inflate(R.layout.userlist_layout, null);
                    } else {
                        inflate = LayoutInflater.from(context).inflate(R.layout.userlist_layout_falt, null);
                    }
                } else {
                    if(layoutStyle==0 || layoutStyle==1) {
                        inflate = LayoutInflater.from(context).inflate(R.layout.userlist_layout_dark, null);
                    } else {
                        inflate = LayoutInflater.from(context).inflate(R.layout.userlist_layout_falt_dark, null);
                    }
                }
                holder.fullName=(TextView)inflate.findViewById(R.id.full_name);
                holder.sub_count=(TextView)inflate.findViewById(R.id.subscriber_count);
                holder.isPublic=inflate.findViewById(R.id.list_is_public);
                holder.member_count=(TextView)inflate.findViewById(R.id.members_count);
                inflate.setTag(holder);
            }else {
                holder=(viewholder)inflate.getTag();
            }
           holder.fullName.setTextColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
            // The list_is_public view is shown only for lists that are not public.
            holder.isPublic.setVisibility(userLists.get(i).isPublic() ? View.GONE : View.VISIBLE);
            holder.fullName.setText(userLists.get(i).getFullName());
            holder.sub_count.setText("subscribers: "+ userLists.get(i).getSubscriberCount());
            holder.member_count.setText("members: "+userLists.get(i).getMemberCount());
            // A new listener is attached on every bind, so it captures this row's current position
            // i.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the list through an ACTION_VIEW URI that carries the account and list
                    // id; starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("abhishek-twitter-userlist:///?account="+ACCOUNT_NO+"&list_id="+userLists.get(i).getId()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);
                }
            });
            return inflate;
        }
        private class viewholder{
            TextView fullName,sub_count,member_count;
            View isPublic;
        }
    }
}
