/*
 * Shows the stored tweet drafts in a list and lets each one be reopened, deleted or sent. Drafts
 * are loaded once from DraftsTweetsHandler into the shared `drafts` list, which the inner adapter
 * reads directly. Tapping a row opens TweetBuilder with the draft's text and picture path; a row's
 * delete icon removes it from the store and the list; its send icon hands it to SendTweet for
 * account 0. While alive the activity is registered on AskBus, and drafts announced by
 * DraftSavedEvent are inserted at the top. The "tweet_layout" preference picks light or dark
 * backgrounds and row layouts.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.AskTweetDraft;
import dev.abhishek.blazeapp.database.DraftsTweetsHandler;
import dev.abhishek.blazeapp.editors.TweetBuilder;
import dev.abhishek.blazeapp.helpers.AskDisplayer;
import dev.abhishek.blazeapp.ottoEvents.DraftSavedEvent;
import dev.abhishek.blazeapp.services.SendTweet;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import twitter4j.StatusUpdate;
import twitter4j.util.TimeSpanConverter;

public class DraftsActivity extends Activity {
    /**
     * Backing list shared with DraftsAdapter; every add or remove here is followed by
     * notifyDataSetChanged so the ListView stays in step with it.
     */
    List<AskTweetDraft> drafts = new ArrayList<>();
    DraftsAdapter adapter;
    ListView listView;
    /**
     * Kept so anonymous listeners and runnables can use the activity as a Context.
     */
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.MAGENTA));
        listView = (ListView) findViewById(R.id.drafts_listView);
        drafts = DraftsTweetsHandler.getHandler().getAll();
        // An empty store shows the no-data drawable as the list background until a DraftSavedEvent
        // restores the plain colour.
        if (drafts.size() == 0) {
            setListViewNodata();
        }
        adapter = new DraftsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                Intent intent = new Intent(activity, TweetBuilder.class);
                if (drafts.get(i).getMediaUrl().length() > 1)
                    intent.putExtra("media", "file:///" + drafts.get(i).getMediaUrl());
                Log.i("media url", drafts.get(i).getMediaUrl() + " ");
                intent.putExtra(Intent.EXTRA_TEXT, drafts.get(i).getText());
                startActivity(intent);
                Handler handler = new Handler(Looper.getMainLooper());
                // The draft field is initialised when this runnable is built, which is before
                // adapter.remove(i) below shifts the list. The delayed store removal therefore
                // targets the tapped draft, about two seconds after TweetBuilder starts.
                handler.postDelayed(new Runnable() {
                    final AskTweetDraft draft = drafts.get(i);

                    @Override
                    public void run() {
                        DraftsTweetsHandler.getHandler().remove(draft);
                    }
                }, 2000);
                adapter.remove(i);
                adapter.notifyDataSetChanged();
            }
        });
        int layout_no;
        layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("tweet_layout", "0"));
        // Only the values 1, 3, 5 and 7 give a black list. Anything else, including the default
        // "0", gives light grey #ECECEC.
        if (layout_no != 1 && layout_no != 3 && layout_no != 5 && layout_no != 7) {
            listView.setBackgroundColor(Color.parseColor("#ECECEC"));
        } else {
            listView.setBackgroundColor(Color.BLACK);
        }
        AskBus.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts to the main looper so it can be called from any thread. Setting a colour replaces a
     * drawable left by setListViewNodata or setListViewConnErr.
     */
    public void restoreListviewBackground() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int layout_no;
                layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("tweet_layout", "0"));
                if (layout_no != 1 && layout_no != 3 && layout_no != 5 && layout_no != 7) {
                    listView.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    listView.setBackgroundColor(Color.BLACK);
                }
            }
        });
    }

    public void setListViewConnErr() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_connection);
            }
        });
    }

    private void setListViewNodata() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setBackgroundResource(R.drawable.no_data_background);
            }
        });
    }

    @Subscribe
    public void onNewDraft(final DraftSavedEvent event) {
        Log.i("onresume of draft activity", "hmm");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                restoreListviewBackground();
                drafts.add(0, event.getDraft());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }

    /**
     * Adapter with no list of its own: count, items and ids all come from the outer `drafts`. Each
     * item id is the draft's time.
     */
    private class DraftsAdapter extends BaseAdapter {
        Context context;
        int height;
        int width;

        private DraftsAdapter(Context context) {
            this.context = context;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Target picture box: 140 dp tall and the screen width less 14 dp wide. At density 2.0
            // on a 1080 px screen that is 280 px by 1080 − 28 = 1052 px, passed to AskDisplayer.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, dm);
            width = dm.widthPixels - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        }

        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public Object getItem(int i) {
            return drafts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return drafts.get(i).getTime();
        }

        /**
         * Removes drafts whose time equals id, the same value getItemId returns. A call with an
         * int argument, such as adapter.remove(i), resolves to remove(int) rather than to this
         * overload.
         */
        public void remove(long id) {
            for (int i = 0; i < drafts.size(); i++) {
                if (drafts.get(i).getTime() == id) {
                    drafts.remove(i);
                }
            }
        }

        public void remove(int i) {
            drafts.remove(i);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // On a recycled row this fresh holder is replaced by the one stored in the view's tag.
            // The light or dark row layout is chosen only when a row is inflated.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                int layout_no;
                layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("tweet_layout", "0"));
                if (layout_no != 1 && layout_no != 3 && layout_no != 5 && layout_no != 7) {
                    view = LayoutInflater.from(context).inflate(R.layout.draft_layout, null);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.draft_layout_dark, null);
                }
                holder.statusImage = (ImageView) view.findViewById(R.id.draft_imageView);
                holder.delete = (ImageView) view.findViewById(R.id.delete_draft);
                holder.send = (ImageView) view.findViewById(R.id.send_draft);
                holder.draftText = (TextView) view.findViewById(R.id.draft_textView);
                holder.time = (TextView) view.findViewById(R.id.draft_time_textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.draftText.setText(drafts.get(i).getText());
            // The image is shown only for paths longer than one character. resetViewBeforeLoading
            // clears a recycled row's old picture before the new file loads, and cacheInMemory
            // keeps decoded images for scrolling.
            holder.statusImage.setVisibility(View.GONE);
            if (drafts.get(i).getMediaUrl().length() > 1) {
                holder.statusImage.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).displayer(new AskDisplayer(height, width)).build();
                ImageLoader.getInstance().displayImage("file:///" + drafts.get(i).getMediaUrl(), holder.statusImage, options);
            } else {
                holder.statusImage.setVisibility(View.GONE);
            }
            // The row position is captured per bind, and the rebind after notifyDataSetChanged
            // refreshes it. Delete removes the draft from the store first, then from the list.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                final int index = i;

                @Override
                public void onClick(View view) {
                    DraftsTweetsHandler.getHandler().remove(drafts.get(index));
                    drafts.remove(index);
                    notifyDataSetChanged();
                }
            });
            // TimeSpanConverter turns the stored creation time into a relative time string for the
            // row.
            holder.time.setText(new TimeSpanConverter().toTimeSpanString(drafts.get(i).getTime()));
            holder.send.setOnClickListener(new View.OnClickListener() {
                final int position = i;

                @Override
                public void onClick(View view) {
                    AskTweetDraft draft = drafts.get(position);
                    StatusUpdate statusUpdate = new StatusUpdate(draft.getText());
                    // Here any non-empty path attaches the file as media. The URI constructor with
                    // the "file" scheme throws URISyntaxException for a path not starting with
                    // "/". In that case only the stack trace is printed and no send is started.
                    if (draft.getMediaUrl().length() > 0) {
                        statusUpdate.setMedia(new File(draft.getMediaUrl()));
                        // Sends are always made from account number 0.
                        int[] ACCOUNT_NOS = {0};
                        URI fileUri = null;
                        try {
                            fileUri = new URI("file", null, draft.getMediaUrl(), null);
                            SendTweet.startActionTweet(activity, statusUpdate, ACCOUNT_NOS, fileUri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        int[] ACCOUNT_NOS = {0};
                        SendTweet.startActionTweet(activity, statusUpdate, ACCOUNT_NOS, null);
                    }
                    // `view` here is the tapped send icon. It slides right by 100 times its own
                    // width over 500 ms while the draft is removed from the store and the list at
                    // once. A picture draft's file stays for SendTweet, which deletes it after the send.
                    Animation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 100.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    moveAnim.setDuration(500);
                    view.startAnimation(moveAnim);
                    // The store removal uses a rebuilt draft carrying the text, time and send
                    // time, with an empty media path and null as the last argument.
                    DraftsTweetsHandler.getHandler().remove(new AskTweetDraft(draft.getText(), draft.getTime(), draft.getSendTime(), "", null));
                    adapter.remove(position);
                    notifyDataSetChanged();
                }

            });

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Caches a row's views in its tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView draftText, time;
            public ImageView statusImage, delete, send;
        }
    }
}
