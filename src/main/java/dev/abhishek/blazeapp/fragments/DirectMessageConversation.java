/*
 * Shows one account's direct-message conversations as a list and keeps that list in step with the
 * server and with local storage. On view creation it loads stored entries from
 * DirectMessageHandler into ConvoAdapter. getMessages then fetches received and sent messages
 * newer than the ids saved in the "directmessage" preferences, stores them through the handler and
 * renews the adapter. Swipe refresh and PleaseRefresh bus events run the same fetch and post
 * DirectMessageRefreshed, which onRefresh turns into an adapter reload; incoming-message
 * broadcasts and GotNewDirectMessage events also reload it. ScrlListener and the fetch paths
 * report scroll direction, top state and new-message colour to an optional ScrollInterface.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.DirectMessageActivity;
import dev.abhishek.blazeapp.activities.NewDirectMessage;
import dev.abhishek.blazeapp.customviews.ScrollInterface;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.DMConvoEntry;
import dev.abhishek.blazeapp.helpers.DpUtils;
import dev.abhishek.blazeapp.helpers.GetSpannedText;
import dev.abhishek.blazeapp.helpers.GetTwitter;
import twitter4j.util.TimeSpanConverter;
import dev.abhishek.blazeapp.ottoEvents.DirectMessageRefreshed;
import dev.abhishek.blazeapp.ottoEvents.GotNewDirectMessage;
import dev.abhishek.blazeapp.ottoEvents.NewEvent;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.PleaseRefresh;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

/**
 * Fields are written both on the main thread and on AsyncTask background threads: getMessages
 * assigns directMessages and directMessagesSent off the main thread, and runnables posted later
 * read them.
 */
public class DirectMessageConversation extends Fragment {
    Activity activity;
    View view;
    ListView listView;
    /**
     * Account index used for every handler query, Twitter client, preference key and broadcast
     * action; set it through setACCOUNT_NO before onCreateView runs, since that method reads it.
     */
    int ACCOUNT_NO = 0;
    ConvoAdapter adapter;
    /**
     * Hold the last batch fetched by getMessages; onRefresh reads index 0 of directMessages as the
     * newest received message.
     */
    List<DirectMessage> directMessages = new ArrayList<>();
    List<DirectMessage> directMessagesSent = new ArrayList<>();
    ButtonFloat newDm;
    /**
     * Screen names with unread messages, refetched from the handler before each adapter reload;
     * getView bolds the rows whose name is in it.
     */
    List<String> unreadList = new ArrayList<>();
    SharedPreferences preferences;
    Twitter twitter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Read once in onCreateView to fill the adapter; later reloads go through renew instead.
     */
    List<DMConvoEntry> convoEntries;

    public void setACCOUNT_NO(int ACCOUNT_ID) {
        this.ACCOUNT_NO = ACCOUNT_ID;
    }

    /**
     * Optional listener; every call on it is guarded by a null check, so the fragment works
     * without one.
     */
    ScrollInterface scroll;

    /**
     * Set from the tweet_layout preference: styles 1, 3, 5 and 7 count as dark.
     */
    boolean dark = false;

    /**
     * The action name it is registered for ends with ACCOUNT_NO, so only this account's broadcasts
     * arrive; the account check repeats that test on the event itself.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final GotNewDirectMessage message = (GotNewDirectMessage) intent.getSerializableExtra("event");
            if(message.isOk() && message.getACCOUNT_NO() == ACCOUNT_NO) {
                // Reloads after 500 ms on the receiving thread's looper; unlike onDirectMessage,
                // it posts NewEvent for every matching message and changes the colour only for
                // received ones.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        unreadList = DirectMessageHandler.getHandler().getAllUnread(ACCOUNT_NO);
                        adapter.renew(DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(ACCOUNT_NO));
                        adapter.notifyDataSetChanged();
                        AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.DIRECT_MESSAGE, ACCOUNT_NO, message.getDirectMessage().getText()));
                        if(scroll != null && message.isReceived()) {
                            scroll.toggleColor(2, Color.YELLOW);
                        }
                    }
                }, 500);

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_direct_message_conversation, container, false);
        // preferences must be set before ConvoAdapter is built below, because its constructor
        // reads emoji and text sizes from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        twitter = GetTwitter.get(ACCOUNT_NO);
        unreadList = DirectMessageHandler.getHandler().getAllUnread(ACCOUNT_NO);
        listView = (ListView) view.findViewById(R.id.direct_message_conversation_listView);
        newDm = (ButtonFloat) view.findViewById(R.id.new_direct_message);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.RED, Color.YELLOW);
        refreshLayout.setProgressViewOffset(false, DpUtils.dptoPx(50), DpUtils.dptoPx(150));
        // tweet_layout is stored as a string; a value that is not a number makes parseInt throw
        // here.
        int layout_no = Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        // Example: tweet_layout "3" gives a black list background and dark = true; "2" leaves the
        // background as the layout file set it.
        if(layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
            dark=true;
        }
        else {
            dark=false;
        }
        convoEntries = DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(ACCOUNT_NO);
        // The adapter starts with its own empty list and is filled from convoEntries below, so it
        // does not hold that list itself.
        adapter = new ConvoAdapter(new ArrayList<DMConvoEntry>(), getActivity());
        // The header adds one row before the entries, shifting ListView positions by one; the
        // click listener resolves items through the wrapping adapter returned by getAdapter, which
        // accounts for this.
        listView.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.header_90dp, null));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrlListener());
        for(DMConvoEntry e : convoEntries) {
            adapter.addConvoEntry(e);
        }
        adapter.notifyDataSetChanged();
        newDm.setRippleColor(Color.MAGENTA);
        newDm.setBackgroundColor(ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getOverAll());
        newDm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewDirectMessage.class);
                intent.putExtra("account_no", ACCOUNT_NO);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DMConvoEntry entry = (DMConvoEntry) adapterView.getAdapter().getItem(i);
                // The header row has no entry.
                if (entry == null) return;
                Intent intent = new Intent(activity, DirectMessageActivity.class);
                intent.putExtra("account_no", ACCOUNT_NO);
                intent.putExtra("screen_name", entry.getScreen_name());
                intent.putExtra("profile_pic_url", entry.getProfile_pic());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                if (unreadList != null && unreadList.size() == 1 && scroll != null) {
                    scroll.isOnTop(2, true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh calls the bus handler directly, so one fetch path serves both the
                // gesture and posted PleaseRefresh events.
                pleaseRefresh(new PleaseRefresh());
            }
        });
        // The first fetch runs in the background while the spinner shows;
        // getMessages.onPostExecute turns the spinner off.
        new getMessages().execute();
        refreshLayout.setRefreshing(true);
        // The bus and the receiver are registered here and removed in onDestroyView.
        AskBus.getInstance().register(this);
        IntentFilter filter = new IntentFilter("com.dev.example.broadcast.action.FROM.TWITTER.DIRECT_MESSAGE" + ACCOUNT_NO);
        getActivity().registerReceiver(receiver, filter, MyApp.BROADCAST_PERMISSION, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AskBus.getInstance().unregister(this);
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for click handling, header inflation and getMessages, which reads preferences
        // through it on a background thread.
        this.activity = activity;
    }

    @Subscribe
    public void pleaseRefresh(PleaseRefresh event) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // doInBackground runs off the main thread, so the spinner is switched on by
                // posting to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                List<DirectMessage> directMessages = new ArrayList<>();
                List<DirectMessage> directMessagesSent = new ArrayList<>();
                Twitter twitter = GetTwitter.get(ACCOUNT_NO);
                try {
                    // The stored id is passed as the since-id of the Paging, so only messages
                    // newer than it are requested; 0 means nothing is stored yet, and the first
                    // 500 are fetched.
                    long minid = MyApp.getContext().getSharedPreferences("directmessage", Context.MODE_PRIVATE).
                            getLong("directmessageminidreceived" + ACCOUNT_NO, 0);
                    if (minid == 0) {
                        directMessages = twitter.getDirectMessages(new Paging(1, 500));
                    } else {
                        directMessages = twitter.getDirectMessages(new Paging(1, 500, minid));
                    }
                    // Walking from the last index stores messages in reverse of the returned
                    // order; with the API's newest-first order, the oldest is stored first.
                    for (int i = directMessages.size() - 1; i >= 0; i--) {
                        DirectMessageHandler.getHandler().addReceivedDm(directMessages.get(i),
                                TwitterObjectFactory.getRawJSON(directMessages.get(i)), ACCOUNT_NO);
                    }
                    long minidsent = MyApp.getContext().getSharedPreferences("directmessage", Context.MODE_PRIVATE).
                            getLong("directmessageminidsent" + ACCOUNT_NO, 0);
                    if (minidsent == 0) {
                        directMessagesSent = twitter.getSentDirectMessages(new Paging(1, 500));
                    } else {
                        directMessagesSent = twitter.getSentDirectMessages(new Paging(1, 500, minidsent));
                    }
                    for (int i = directMessagesSent.size() - 1; i >= 0; i--) {
                        DirectMessageHandler.getHandler().addSentDm(directMessagesSent.get(i),
                                TwitterObjectFactory.getRawJSON(directMessagesSent.get(i)), ACCOUNT_NO);
                    }
                    // Index 0 is the newest message, so its id becomes the since-id of the next
                    // fetch. Example: ids [105, 103, 101] are stored as 101, 103, 105 and 105 is
                    // saved. An empty result keeps the old value.
                    SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences("directmessage", Context.MODE_PRIVATE).edit();
                    if (directMessagesSent.size() > 0) {
                        editor.putLong("directmessageminidsent" + ACCOUNT_NO, directMessagesSent.get(0).getId());
                    }
                    if (directMessages.size() > 0) {
                        editor.putLong("directmessageminidreceived" + ACCOUNT_NO, directMessages.get(0).getId());
                        AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.DIRECT_MESSAGE, ACCOUNT_NO, directMessages.get(0).getText()));
                    }
                    // commit writes synchronously; this runs on the background thread.
                    editor.commit();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                // Otto delivers on the posting thread, so posting from the main looper makes
                // onRefresh run there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AskBus.getInstance().post(new DirectMessageRefreshed(true, ACCOUNT_NO));
                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list and unread names from the handler each time the fragment resumes, so
        // changes stored while it was paused are shown; renew already notifies the adapter.
        unreadList = DirectMessageHandler.getHandler().getAllUnread(ACCOUNT_NO);
        adapter.renew(DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(ACCOUNT_NO));
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDirectMessage(final GotNewDirectMessage message) {
        if(message.isOk() && message.getACCOUNT_NO() == ACCOUNT_NO) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    unreadList = DirectMessageHandler.getHandler().getAllUnread(ACCOUNT_NO);
                    adapter.renew(DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(ACCOUNT_NO));
                    adapter.notifyDataSetChanged();
                    if (unreadList.size() > 0 && scroll != null) {
                        scroll.toggleColor(2, Color.YELLOW);
                        AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.DIRECT_MESSAGE, ACCOUNT_NO, message.getDirectMessage().getText()));
                    }
                }
            }, 500);

        }
    }

    @Subscribe
    public void onRefresh(DirectMessageRefreshed event) {
        if(event.isOk() && event.getACCOUNT_NO() == ACCOUNT_NO) {
            adapter.renew(DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(ACCOUNT_NO));
            unreadList = DirectMessageHandler.getHandler().getAllUnread(ACCOUNT_NO);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    if(unreadList.size() > 0 && !directMessages.isEmpty() && scroll != null) {
                        scroll.toggleColor(2, Color.YELLOW);
                        AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.DIRECT_MESSAGE, ACCOUNT_NO, directMessages.get(0).getText()));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onLayout(OnLayoutChanged event) {
        // Setting the adapter again drops ListView's recycled rows, so getView inflates them anew
        // for the new layout style.
        listView.setAdapter(adapter);
        int layout_no = Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tweet_layout", "0"));
        if(layout_no == 1 || layout_no == 3 || layout_no == 5 || layout_no == 7) {
            listView.setBackgroundColor(Color.BLACK);
            dark=true;
        }
        else {
            dark=false;
            listView.setBackgroundColor(Color.parseColor("#ffececec"));
        }
    }

    public void setScroll(ScrollInterface scroll) {
        this.scroll = scroll;
    }

    public class ConvoAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by renew; addConvoEntry and updateConvoEntry change it in place.
         */
        List<DMConvoEntry> entries;
        Context context;
        int emojiSize = 40;
        int textSize = 20;


        public ConvoAdapter(List<DMConvoEntry> entries, Context context) {
            this.entries = entries;
            this.context = context;
            emojiSize = preferences.getInt("emoji_size", 30);
            textSize = preferences.getInt("text_size", 20);
        }

        public void addConvoEntry(DMConvoEntry entry) {
            entries.add(entry);
        }

        /**
         * Replaces the first entry with the same screen name, keeping its position; if none
         * matches, the list is unchanged and only the notification fires.
         */
        public void updateConvoEntry(DMConvoEntry entry) {
            int index = -1;
            for(int i = 0; i < entries.size(); i++) {
                if(entries.get(i).getScreen_name().equals(entry.getScreen_name())) {
                    index = i;
                    break;
                }
            }
            if(index > -1) {
                entries.remove(index);
                entries.add(index, entry);
            }
            notifyDataSetChanged();
        }

        /**
         * Keeps the passed list itself, so later changes by the caller to that list show in the
         * adapter.
         */
        public void renew(List<DMConvoEntry> entries) {
            this.entries = entries;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int i) {
            return entries.get(i);
        }

        @Override
        public long getItemId(int i) {
            return entries.get(i).getUid();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            int layoutStyle;
            // Only a fresh row is inflated by layout style; recycled rows keep the layout they
            // were built with, and the holder stored as the tag skips the view lookups.
            if(view == null) {
                layoutStyle = Integer.valueOf(
                            PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                // Even styles are light and odd styles dark; within each, only 0 and 1 pick the
                // convo layouts and every other style picks flat. Example: 2 gives
                // direct_message_flat, 1 gives direct_message_convo_dark, 5 gives
                // direct_message_flat_dark.
                if(layoutStyle % 2==0) {
                    if(layoutStyle == 0 || layoutStyle==1) {
                        view = LayoutInflater.from(context).inflate(R.layout.direct_message_convo, null);
                    }
                    else {
                        view = LayoutInflater.from(context).inflate(R.layout.direct_message_flat, null);
                    }
                }
                else {
                    if(layoutStyle == 0 || layoutStyle==1) {
                        view = LayoutInflater.from(context).inflate(R.layout.direct_message_convo_dark, null);
                    }
                    else {
                        view = LayoutInflater.from(context).inflate(R.layout.direct_message_flat_dark, null);
                    }

                }
                holder.profilePic = (ImageView) view.findViewById(R.id.direct_message_convo_profilePic);
                holder.screenName = (TextView) view.findViewById(R.id.direct_message_convo_screenName_textView);
                holder.recent = (EmojiconTextView) view.findViewById(R.id.direct_message_convo_recent);
                holder.time = (TextView) view.findViewById(R.id.direct_message_convo_time);
                holder.backgrnd = (RelativeLayout) view.findViewById(R.id.direct_message_convo_background);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            holder.screenName.setText("@" + entries.get(i).getScreen_name());
            Log.w("convo entries", entries.get(i).getScreen_name() + " " + holder.screenName.getText().toString());
            holder.screenName.setTextColor(ColorScheme.getInstance().getColorScheme(context).getHeader());
            holder.time.setText(new TimeSpanConverter().toTimeSpanString(entries.get(i).getTime()));
            holder.time.setTextColor(ColorScheme.getInstance().getColorScheme(context).getTime());
            // Size and colour are set on every bind because rows are recycled; the colour may be
            // overwritten below for unread rows.
            holder.recent.setEmojiconSize(preferences.getInt("emoji_size", 30));
            holder.recent.setTextColor(Color.parseColor("#989898"));
            holder.recent.setText(new GetSpannedText(entries.get(i).getRecent_msg(), context).getAsLinkOnlyFromString(entries.get(i).getRecent_msg()));
            holder.recent.setLinkTextColor(ColorScheme.getInstance().getColorScheme(context).getLinks());
            holder.recent.setTextSize(preferences.getInt("text_size", 20));
            // Maps the touch to a character offset so links in the text respond, while other
            // touches return false and fall through to the row, so the row click still opens the
            // conversation.
            holder.recent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextView t = (TextView)view;
                    android.text.Spannable s = new SpannableString(t.getText());
                    int x = (int)motionEvent.getX();
                    int y = (int)motionEvent.getY();
                    // Converts view coordinates to layout coordinates by removing padding and
                    // adding scroll.
                    x -= t.getTotalPaddingLeft();
                    y -= t.getTotalPaddingTop();
                    x += t.getScrollX();
                    y += t.getScrollY();
                    boolean res = false;
                    android.text.Layout l = t.getLayout();
                    int line = l.getLineForVertical(y);
                    int off = l.getOffsetForHorizontal(line, x);
                    int leftPos;
                    // leftPos is the last character of the line; on the last line it moves one
                    // past the end. A touch to the right of that point lies beyond the text and is
                    // not consumed. Example: a line ending at offset 20 checks position 19, or 20
                    // if it is the last line.
                    leftPos = l.getLineEnd(line)-1;
                    if(line == l.getLineCount() - 1) {
                        leftPos++;
                    }
                    if(x > l.getPrimaryHorizontal(leftPos)) {
                        res = false;
                    }
                    else {
                        // A zero-width query at the touched offset finds a ClickableSpan covering
                        // it; ACTION_UP fires it, and any action over a link is consumed.
                        android.text.style.ClickableSpan[] link = s.getSpans(off, off, android.text.style.ClickableSpan.class);
                        if (link.length != 0) {
                            if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                                link[0].onClick(t);
                            } else if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
                                android.text.Selection.setSelection(s, s.getSpanStart(link[0]),
                                        s.getSpanEnd(link[0]));
                            }
                            res = true;
                        } else {
                            android.text.Selection.removeSelection(s);
                        }
                    }
                    return res;
                }
            });

            // The options reset the image before loading, so a recycled row does not briefly show
            // the previous profile picture.
            ImageLoader.getInstance().displayImage(entries.get(i).getProfile_pic(), holder.profilePic, holder.options);
            // The typeface is reset first because a recycled row may still be bold from an unread
            // entry.
            holder.recent.setTypeface(Typeface.DEFAULT);
            // Example: with unreadList ["someuser"], the someuser row turns bold italic, black for
            // even layout styles and white for odd ones, against #989898 for read rows.
            for(String s : unreadList) {
                if(s.equals(entries.get(i).getScreen_name())) {
                    holder.recent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    layoutStyle = Integer.valueOf(
                            PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));
                    if(layoutStyle % 2==0) {
                        holder.recent.setTextColor(Color.BLACK);
                    }
                    else {
                        holder.recent.setTextColor(Color.WHITE);
                    }
                }
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class ViewHolder{
            public ImageView profilePic;
            public TextView screenName;
            EmojiconTextView recent;
            public TextView time;
            public RelativeLayout backgrnd;
            /**
             * Built once per holder: memory and disk caching, exact scaling, corners rounded with
             * radius 5, and the image view cleared before each load.
             */
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .resetViewBeforeLoading(true)
                    .build();
        }
    }

    /**
     * First fetch after view creation; it writes the shared fields directMessages and
     * directMessagesSent, which onRefresh later reads, and reads preferences through activity.
     */
    private class getMessages extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; renew notifies the adapter, then the spinner started in
            // onCreateView stops.
            unreadList = DirectMessageHandler.getHandler().getAllUnread(ACCOUNT_NO);
            adapter.renew(DirectMessageHandler.getHandler().getAllDirectMsgConvoEntries(ACCOUNT_NO));
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                long minid = activity.getSharedPreferences("directmessage", Context.MODE_PRIVATE).
                        getLong("directmessageminidreceived" + ACCOUNT_NO, 0);
                if(minid == 0) {
                    directMessages = twitter.getDirectMessages(new Paging(1,500));
                }
                else {
                    directMessages = twitter.getDirectMessages(new Paging(1,500, minid));
                }
                for(int i = directMessages.size() - 1; i >= 0; i--) {
                    DirectMessageHandler.getHandler().addReceivedDm(directMessages.get(i),
                            TwitterObjectFactory.getRawJSON(directMessages.get(i)), ACCOUNT_NO);
                }
                long minidsent = activity.getSharedPreferences("directmessage", Context.MODE_PRIVATE).
                        getLong("directmessageminidsent" + ACCOUNT_NO, 0);
                if(minidsent == 0) {
                    directMessagesSent = twitter.getSentDirectMessages(new Paging(1,500));
                }
                else {
                    directMessagesSent = twitter.getSentDirectMessages(new Paging(1,500, minidsent));
                }
                for(int i = directMessagesSent.size() - 1; i >= 0; i--) {
                    DirectMessageHandler.getHandler().addSentDm(directMessagesSent.get(i),
                            TwitterObjectFactory.getRawJSON(directMessagesSent.get(i)), ACCOUNT_NO);
                }
                SharedPreferences.Editor editor = activity.getSharedPreferences("directmessage",
                        Context.MODE_PRIVATE).edit();
                if(directMessagesSent.size() > 0) {
                    editor.putLong("directmessageminidsent" + ACCOUNT_NO, directMessagesSent.get(0).getId());
                }
                if(directMessages.size() > 0) {
                    editor.putLong("directmessageminidreceived" + ACCOUNT_NO, directMessages.get(0).getId());
                }
                editor.commit();
                // The colour and NewEvent are posted to the main looper only when received
                // messages came back and a scroll listener exists.
                if(directMessages.size() > 0) {
                    if(scroll != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.toggleColor(2, Color.YELLOW);
                                AskBus.getInstance().post(new NewEvent(NewEvent.TYPE.DIRECT_MESSAGE,ACCOUNT_NO, directMessages.get(0).getText()));
                            }
                        });

                    }
                }
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reports scroll direction, and whether the header is the first visible row, to the
     * ScrollInterface, and keeps a loading flag driven by item counts.
     */
    private class ScrlListener implements AbsListView.OnScrollListener {

        /**
         * Position and top offset from the previous callback, used to tell the scroll direction.
         */
        int oldFirstVisiblePosition;
        int oldTop;
        View viewAb;
        int prevTotalItemCount = 0;
        private int currentPage = 1;
        private boolean loading = true;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(scroll != null) {
                int top;
                viewAb = listView.getChildAt(0);
                if (viewAb == null) {
                    top = 0;
                } else {
                    top = viewAb.getTop();
                }
                // Same first row: compare its top offset. Example: oldTop -40 and top -20 means
                // the content moved down, so scrollUp; -60 means scrollDown. A different first row
                // decides by position alone.
                if (firstVisibleItem == oldFirstVisiblePosition) {
                    if (top > oldTop) {
                        scroll.scrollUp();
                    } else if (top < oldTop) {
                        scroll.scrollDown();
                    }
                } else if (firstVisibleItem < oldFirstVisiblePosition) {
                    scroll.scrollUp();
                } else {
                    scroll.scrollDown();
                }
                // Position 0 is the header view, so this reports whether the list is at its top.
                if (firstVisibleItem == 0) {
                    scroll.isOnTop(2, true);
                } else {
                    scroll.isOnTop(2, false);
                }
                oldTop = top;
            }
            // When fewer rows are visible than the last recorded total, the page counter resets
            // and the total is recorded again; an empty list sets loading.
            if(visibleItemCount < prevTotalItemCount) {
                currentPage = 0;
                prevTotalItemCount = totalItemCount;
                if(totalItemCount == 0) {
                    loading = true;
                }
            }
            //loading
            if(loading && totalItemCount > prevTotalItemCount) {
                loading = false;
                prevTotalItemCount = totalItemCount;
            }
            if(!loading && totalItemCount - visibleItemCount <= firstVisibleItem + 10) {
                loading = true;
            }
            // Saved last so the next callback compares against this one; it is updated even when
            // no scroll listener is set, while oldTop is not.
            oldFirstVisiblePosition = firstVisibleItem;
        }
    }

}
