/*
 * Shows a compose dialog for posting a tweet from the account whose number arrives in the
 * fragment's arguments. onCreateDialog makes a titleless dialog, onCreateView fills it and wires a
 * character counter and a send button, and onStart then sizes and places the window near the top
 * of the screen. Each click on send starts a sendTweetAsync task, which dims the button while the
 * post runs on a worker thread and then either confirms and closes the dialog or reports a
 * failure.
 */
package dev.abhishek.blazeapp.editors;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dev.abhishek.blazeapp.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import dev.abhishek.blazeapp.helpers.GetTwitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetEditor extends DialogFragment {

    EditText editTweet;
    Button sendTweet;
    TextView charCount;
    /**
     * Kept from onAttach so the worker thread can post UI work through runOnUiThread and the
     * failure toast has a context.
     */
    Activity activity;
    /**
     * Stays 0 when the arguments lack the "ACCOUNT_NO" key; GetTwitter.get reads it on the worker
     * thread.
     */
    int ACCOUNT_NO = 0;
    View view;
    public TweetEditor() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same style also supplies the window animations set in onStart.
        Dialog dialog = new Dialog(getActivity(), R.style.tweetEditorStyle);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // The window spans the full width; the height of 200 is in pixels, not dp.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // With gravity already set to TOP in onCreateView, which runs before onStart, a y of
            // -200 moves the window up from its top-aligned place.
            int height = 200;
            d.getWindow().setLayout(width, height);
            WindowManager.LayoutParams params =  getDialog().getWindow().getAttributes();
            params.y=-200;
            params.x = 0;
            getDialog().getWindow().setAttributes(params);
            d.getWindow().setWindowAnimations(R.style.tweetEditorStyle);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // The next line calls getInt on getArguments(), so the fragment must be created with an
        // arguments Bundle, or it throws a NullPointerException.
        getDialog().getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // Inflate the layout for this fragment

        ACCOUNT_NO = getArguments().getInt("ACCOUNT_NO",0);
        view = inflater.inflate(R.layout.fragment_tweet_editor, container, false);
        editTweet = (EditText) view.findViewById(R.id.edit_tweet);
        editTweet.addTextChangedListener(new CharCount());
        sendTweet = (Button) view.findViewById(R.id.send_tweet);
        charCount = (TextView) view.findViewById(R.id.tweet_char_count);
        sendTweet.setOnClickListener(new sendTweet());
        return view;
    }


    /**
     * Posts the text on a worker thread. If updateStatus throws, status stays null, so a failure
     * is shown and the dialog stays open with the text. A fragment no longer attached (its
     * activity rotated or finished) shows and dismisses nothing.
     */
    public class sendTweetAsync extends AsyncTask<String,Void,Void>{

        /**
         * Written by doInBackground and read by onPostExecute; AsyncTask runs the second only
         * after the first returns.
         */
        twitter4j.Status status;
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The button is restored before the isAdded check, so it does not stay dimmed even
            // when nothing else is shown.
            sendTweet.setAlpha(1.0f);
            if (!isAdded()) return;
            if(status != null){
                Crouton.makeText(getActivity(),status.getText(),Style.CONFIRM);
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(activity, "Failed to send", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String tweetText = strings[0];
            Twitter twitter = GetTwitter.get(ACCOUNT_NO);
            try {
                // doInBackground runs off the main thread, so the view change is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendTweet.setAlpha(0.3f);

                    }
                });
                // If this throws, the catch below only logs the error, status stays null, and
                // onPostExecute takes its failure branch.
                status = twitter.updateStatus(tweetText);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    public class sendTweet  implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // An empty editor still gives an empty string, and each click starts its own task,
            // even while an earlier one is still running.
            if(editTweet.getText() != null){
               new sendTweetAsync().execute(editTweet.getText().toString());
            }
        }
    }


    private class CharCount implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            // this will show characters remaining
            int len = charSequence.length();
            // Shows what is left of a 140-character limit: 12 characters give " 128", and 150 give
            // " -10", since nothing stops the count from going negative.
            charCount.setText(" " +  String.valueOf(140-len));

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
