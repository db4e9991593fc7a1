/*
 * Plays the video or animated GIF attached to a tweet. onCreate reads the status id and account
 * index from the intent and starts FetchGif. The task loads the status with the account's Twitter
 * client and takes the first video variant URL from the raw JSON. It then posts to the main thread
 * to start a VideoView that loops until playback reports an error. onDestroy cancels the task so
 * it stops when the screen closes.
 */
package dev.abhishek.blazeapp.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.GetTwitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

public class ShowVideoActivity extends ActionBarActivity {

    VideoView videoView;
    int ACCOUNT_NO;
    ProgressBarCircularIndeterminate progressBar;
    FetchGif gif;
    long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        getSupportActionBar().show();

        // Missing extras default to status id 0 and account 0.
        id = getIntent().getLongExtra("id", 0);
        ACCOUNT_NO = getIntent().getIntExtra("account", 0);
        videoView = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar);

        gif = new FetchGif(id);
        // Runs on the thread-pool executor so the fetch does not wait behind other AsyncTasks on
        // the default serial executor.
        gif.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(gif!=null) {
            gif.cancel(true);
        }
    }

    /**
     * Fetches the status off the main thread, then sets up playback and its listeners on the main
     * looper.
     */
    private class FetchGif extends AsyncTask<Void, Void, Void> {

        long id;
        /**
         * Set by the error listener and read by the completion listener, so a failed video is not
         * restarted in a loop.
         */
        boolean error;
        int width;

        private FetchGif(long id) {
            this.id = id;
            error = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                Twitter twitter = GetTwitter.getInstance().get(ShowVideoActivity.this.ACCOUNT_NO);
                twitter4j.Status status = twitter.showStatus(id);
                String str = TwitterObjectFactory.getRawJSON(status);
                JSONObject jsonObject = new JSONObject(str);
                // Follows extended_entities.media[0].video_info.variants[0].url; a missing key
                // makes getJSONObject or getJSONArray throw JSONException, which the catch below
                // only logs.
                JSONObject extended_entities = jsonObject.getJSONObject("extended_entities");
                JSONArray media = extended_entities.getJSONArray("media");
                JSONObject media0 = media.optJSONObject(0);
                JSONObject videoInfo = media0.getJSONObject("video_info");
                JSONArray aspectRatio = videoInfo.optJSONArray("aspect_ratio");
                int w = aspectRatio.getInt(0);
                int h = aspectRatio.getInt(1);
                // Integer division before the float conversion: an aspect ratio of 16 and 9 gives
                // 1.0, not 1.78.
                float aspr = w / h;
                int scaledWidth = (int) (width * aspr);
                JSONArray varient = videoInfo.optJSONArray("variants");
                JSONObject varient0 = varient.getJSONObject(0);
                final String url = varient0.getString("url");

                Log.e("gif url", url + "");
                // VideoView may only be touched on the UI thread, so playback setup is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Uri video = Uri.parse(url);

                        videoView.setVideoURI(video);
                        videoView.requestFocus();
                        videoView.start();

                        // Restarting the player on completion makes the clip loop like a GIF.
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if(!error)
                                    mediaPlayer.start();
                            }
                        });

                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // The spinner stays visible until the media is prepared, then
                                // disappears.
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                                error = true;
                                progressBar.setVisibility(View.GONE);
                                // Returning false lets VideoView handle the error itself, which
                                // also fires the completion listener; the error flag set above
                                // stops that listener from restarting playback.
                                return false;
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // On either failure no video URL is posted, so the spinner keeps spinning.
                e.printStackTrace();
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
