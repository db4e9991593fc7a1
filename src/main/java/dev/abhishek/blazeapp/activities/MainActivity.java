/*
 * Main screen of a multi-account Twitter client: builds one ContainerFragment page per signed-in
 * account slot 0 to 2 in a ViewPager, with a custom action bar whose avatar, tweet and write
 * buttons are rebound to the shown account on each page change. onCreate also sets up the
 * background-sync and in-app refresh alarms with AlarmManager and registers with AskBus; the
 * @Subscribe methods then reschedule those alarms, recolor the bars, store updated users and
 * report new mentions or DMs. The stopped flag, set by onPause/onStop and cleared by onResume,
 * decides whether an event becomes a snackbar or a system notification. backSyncIntent is built in
 * onCreate before bus registration, so setAlarm can rely on it. A delayed task shows an
 * interstitial ad or a survey.
 */
package dev.abhishek.blazeapp.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.main.PollFish;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.SyncReceiver;
import dev.abhishek.blazeapp.customviews.CircularImageView;
import dev.abhishek.blazeapp.fragments.ContainerFragment;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.InAppReceiver;
import dev.abhishek.blazeapp.helpers.ServiceInfo;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.BackSyncChanged;
import dev.abhishek.blazeapp.ottoEvents.ConfigurationChangedEvent;
import dev.abhishek.blazeapp.ottoEvents.InAppSyncChanged;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;
import dev.abhishek.blazeapp.ottoEvents.NewEvent;
import dev.abhishek.blazeapp.ottoEvents.OnLayoutChanged;
import dev.abhishek.blazeapp.ottoEvents.StartAlarm;
import dev.abhishek.blazeapp.ottoEvents.StartInAppRefresh;
import dev.abhishek.blazeapp.ottoEvents.UpdatedUserEvent;
import dev.abhishek.blazeapp.services.InAppService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the account pages and acts as the bus subscriber for sync, theme, network and account
 * events; it stays registered from onCreate until onDestroy.
 */
public class MainActivity extends FragmentActivity implements ContainerFragment.OnFragmentInteractionListener {




    Adapter adapter;
    ViewPager viewPager;
    Snackbar snackbar;
    /**
     * Account numbers reported as logged in; the spinner lists them, and PageChangeListener uses
     * them to turn a page index into an account number.
     */
    int[] signedInAccounts;
    /**
     * Held so the anonymous listeners and runnables below can reach the activity as a Context
     * without writing MainActivity.this.
     */
    Activity activity = this;
    View bar;
    ImageView pic;
    Spinner spinner;
    TextView title;
    /**
     * Broadcast to SyncReceiver with request code 1227, built in onCreate; setAlarm cancels and
     * reschedules through this same PendingIntent, so it must exist before any StartAlarm or
     * BackSyncChanged event arrives.
     */
    private PendingIntent backSyncIntent;
    /**
     * False while the activity is resumed and true after onPause or onStop; onEvent reads it at
     * run time to choose between a snackbar and a notification.
     */
    boolean stopped = false;
    private static final String pollFishAPIKey = "YOUR_POLLFISH_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Clears posted notifications, including the mention and DM ones from setNotification,
        // whenever the activity is created.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        super.onCreate(savedInstanceState);

        Handler handler=new Handler(Looper.getMainLooper());

        // after 15 seconds, pick an ad provider to show
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int roll=(int)Math.random();
                if(roll<=6)
                    flurry();
                else if(roll>6&&roll<9)
                    flurryVideo();
                else
                    pollfish();

            }
        },1000*60/4);

        signedInAccounts = TwitterHelper.getNewInstance().getLoggedInAccountNos();
        // Swaps the entry animation for the nullanim and hold resources.
        overridePendingTransition(R.anim.nullanim,R.anim.hold);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        Intent intent=new Intent(this, SyncReceiver.class);
        // Flags 0 and a fixed request code mean later getBroadcast calls with an equal intent and
        // code 1227 resolve to this same PendingIntent, which is what lets setAlarm cancel it.
        backSyncIntent=PendingIntent.getBroadcast(this,1227,intent,0);
        AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);

        SharedPreferences sharedPreferences=getSharedPreferences("twitter_preferences",Context.MODE_PRIVATE);
        boolean firstRun=sharedPreferences.getBoolean("firstrun",true);

        // on first launch, schedule the background sync every 15 minutes
        if(firstRun==true){

                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+TimeUnit.MINUTES.toMillis(15),TimeUnit.MINUTES.toMillis(15),backSyncIntent);
                SharedPreferences.Editor editor=activity.getSharedPreferences("twitter_preferences",Context.MODE_PRIVATE).edit();
                // Written right after scheduling, so later launches skip the 15-minute default;
                // after that, this class changes the interval only in setAlarm.
                editor.putBoolean("firstrun",false);
                editor.commit();
        }

        // Request code 458 matches startInApprefresh, so this cancels any in-app refresh alarm
        // left from a previous run; it comes back only when a StartInAppRefresh or
        // InAppSyncChanged event arrives.
        Intent alarmIntent=new Intent(this, InAppReceiver.class);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,458,alarmIntent,0);
        alarmManager.cancel(pendingIntent);


        // From here on, every @Subscribe method of this activity receives matching events posted
        // on AskBus, until onDestroy unregisters it.
        AskBus.getInstance().register(this);
        startService(new Intent(this, InAppService.class));

        // Runs on every launch, so the image and link open modes go back to IMAGE_ASK and LINK_ASK
        // each time the activity is created.
        SharedPreferences.Editor editor = getSharedPreferences("openimagesize",MODE_PRIVATE).edit();
        editor.putInt("imagesize",Constants.IMAGE_ASK);
        editor.commit();

        SharedPreferences.Editor editor2 = MyApp.getContext().getSharedPreferences("openlinksize",MODE_PRIVATE).edit();
        editor2.putString("open_link", Constants.LINK_ASK);
        editor2.commit();

        setContentView(R.layout.activity_main);
        final ActionBar bar1 = getActionBar();

        bar1.setDisplayShowHomeEnabled(false);
        bar1.setDisplayShowTitleEnabled(false);

        // A slot without an access token keeps its fragment null; PageChangeListener receives all
        // three references, null or not.
        ContainerFragment fragment1 = null,fragment0 = null,fragment2 = null;
        bar = getLayoutInflater().inflate(R.layout.actionbar_main,null);
        bar1.setCustomView(bar);
        pic = (ImageView)bar.findViewById(R.id.action_bar_icon);
        title = (TextView)bar.findViewById(R.id.action_bar_title);
        spinner = (Spinner)bar.findViewById(R.id.action_bar_title_spinner);

        RelativeLayout parent = (RelativeLayout)bar.findViewById(R.id.main_action_bar_parent);
        parent.setBackgroundColor(ColorScheme.getInstance().getColorScheme(this).getOverAll());
        bar1.setCustomView(bar);
        bar1.setDisplayShowCustomEnabled(true);


        List<Fragment> fragments = new ArrayList<Fragment>();

        // Pages are added in slot order and only for slots that hold a token, so the page index
        // equals the account number only while no earlier slot is empty; with only accounts 1 and
        // 2, page 0 is account 1.
        if (TwitterHelper.getNewInstance().getAccessToken(this, 0) != null) {
            fragment0 = new ContainerFragment();
            fragment0.setAccount(0);
            fragments.add(fragment0);
        }
        if (TwitterHelper.getNewInstance().getAccessToken(this, 1) != null) {
            fragment1 = new ContainerFragment();
            fragment1.setAccount(1);
            fragments.add(fragment1);
        }

        if (TwitterHelper.getNewInstance().getAccessToken(this, 2) != null) {
            fragment2 = new ContainerFragment();
            fragment2.setAccount(2);
            fragments.add(fragment2);
        }

        adapter = new Adapter(getSupportFragmentManager(),fragments);
        viewPager = (ViewPager)findViewById(R.id.main_activity_view_pager);
        viewPager.setAdapter(adapter);
        // A limit of 5 is above the most pages this code can build (three), so every account page
        // stays alive while off screen.
        viewPager.setOffscreenPageLimit(5);

        PageChangeListener changeListener = new PageChangeListener(fragment0,fragment1,fragment2);
        viewPager.setOnPageChangeListener(changeListener);
        // Called by hand because the listener is attached after the adapter and gets no callback
        // for the first page; this binds the action bar to page 0 at startup.
        changeListener.onPageSelected(0);

        showNoConnection();
        // The layout preference is stored as a string; a value that isn't an integer makes
        // parseInt throw a NumberFormatException here during onCreate.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout","0"));

        // odd layout numbers are the dark layouts
        if(layout_no==1||layout_no==3||layout_no==5||layout_no==7)
            viewPager.setBackgroundColor(Color.BLACK);
        else
            viewPager.setBackgroundColor(Color.parseColor("#ECECEC"));


         // With no signed-in accounts the spinner stays unset, and title and spinner keep the
         // visibility the layout gives them.
         if(signedInAccounts.length > 0 ) {
             title.setVisibility(View.GONE);
             spinner.setVisibility(View.VISIBLE);
             spinner.setAdapter(new AccountsSpinnerAdapter(signedInAccounts, this));
             spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                 @Override
                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                     // Spinner rows follow signedInAccounts in order, as the pages do, so the row
                     // position is used directly as the page index.
                     viewPager.setCurrentItem(position,true);
                     }

                 @Override
                 public void onNothingSelected(AdapterView<?> parent) {

                 }
             });
         }

        // setStatusBarColor only takes effect when the window draws its system bar backgrounds and
        // the status bar is not translucent, so the two flag changes must come first.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            Window window=activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(MainActivity.this.darkenColor(ColorScheme.getInstance().getColorScheme(MainActivity.this).getOverAll()));
        }
    }

    /**
     * Shows a snackbar when CheckConnection reports no connection; with a connection it does
     * nothing.
     */
    public void showNoConnection(){

        boolean anyConnectionAvailable = CheckConnection.getInstance().check();
        if(anyConnectionAvailable==false) {
            Snackbar.with(this).text("No Internet Connection").show(this);
        }
    }

    @Subscribe
    public void startAlarm(StartAlarm alarm){
        setAlarm();
    }

    /**
     * Replaces the background-sync schedule. It cancels the alarm first so an interval change
     * never leaves the old one running, then reads back_sync_frequency in minutes (default "10").
     * For "30", the first broadcast comes 30 minutes after now and then every 30 minutes.
     * ELAPSED_REALTIME does not wake a sleeping device, so a broadcast can be late. A value that
     * isn't a number throws NumberFormatException.
     */
    private void setAlarm() {
        AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(backSyncIntent);

        // Boxed Integer compared with != -1 below; this works because the int literal unboxes time
        // before comparing.
        Integer time=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("back_sync_frequency","10"));
        Log.e("setting alarm back sync","time,"+time);
        // -1 means background sync is turned off
        if(time!=-1)
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+TimeUnit.MINUTES.toMillis(time),TimeUnit.MINUTES.toMillis(time),backSyncIntent);
        else
            alarmManager.cancel(backSyncIntent);
        Log.e("setting alarm back sync","completed");
    }

    /**
     * Same scheme as setAlarm for the InAppReceiver broadcast: it rebuilds the PendingIntent with
     * request code 458 so it matches the one cancelled in onCreate, cancels it, then repeats every
     * front_sync_frequency minutes (default "3"). A value of -1 leaves it cancelled. Example: "5"
     * gives a first broadcast 5 minutes from now, then one every 5 minutes.
     */
    @Subscribe
    public void startInApprefresh(StartInAppRefresh refresh){

        Intent intent=new Intent(this, InAppReceiver.class);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,458,intent,0);

        AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Integer time=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("front_sync_frequency","3"));
        Log.e("setting alarm front syn","time,"+time);
        if(time!=-1)
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+TimeUnit.MINUTES.toMillis(time),TimeUnit.MINUTES.toMillis(time),pendingIntent);

        if(time==-1)
            alarmManager.cancel(pendingIntent);
        Log.e("setting alarm front syn","completed");
    }

    /**
     * Reschedules the refresh only while InAppService is running, so a frequency change made while
     * the service is stopped creates no alarm.
     */
    @Subscribe
    public void inAppFrequencyChnaged(InAppSyncChanged inAppSyncChanged){

        if(ServiceInfo.getInstance().isServiceRunning(InAppService.class)){
            startInApprefresh(new StartInAppRefresh());
        }
    }

    /**
     * Repaints the action bar and, on Lollipop or later, the status bar from the current color
     * scheme; the ViewPager background chosen in onCreate is not recomputed here.
     */
    @Subscribe
    public void onLayoutChanged(OnLayoutChanged changed){

        RelativeLayout parent = (RelativeLayout)bar.findViewById(R.id.main_action_bar_parent);
        parent.setBackgroundColor(ColorScheme.getInstance().getColorScheme(this).getOverAll());

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            Window window=activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(darkenColor(ColorScheme.getInstance().getColorScheme(this).getOverAll()));
        }

    }

    /**
     * Converts to HSV and scales only the value (brightness) by 0.8, keeping hue and saturation.
     * For example #FF0000 is HSV (0, 1, 1); it becomes (0, 1, 0.8), which is #CC0000 because 0.8 ×
     * 255 = 204. HSVToColor without an alpha argument returns a fully opaque color, so any input
     * alpha is dropped.
     */
    public int darkenColor(int color){
        float[] hsv=new float[3];
        Color.colorToHSV(color,hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    @Subscribe
    public void onBackSyncChanged(BackSyncChanged changed){

        setAlarm();
    }

    /**
     * Spinner over the signed-in account numbers. It holds no user objects: getItem fetches the
     * AskTwitterUser from TwitterHelper on each call, and the observer methods are empty because
     * the list never changes after construction.
     */
    private class AccountsSpinnerAdapter implements SpinnerAdapter{

        int[] accs;
        Context context;
        float size;
        DisplayMetrics metrics;

        private AccountsSpinnerAdapter(int[] accs, Context context) {
            this.accs = accs;
            this.context = context;
            size = getResources().getDimension(R.dimen.text_size);
            metrics = getResources().getDisplayMetrics();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on each call, without using convertView. The row shows display
            // name, "@" plus screen name, and the avatar loaded through ImageLoader's default
            // options.
            View view = LayoutInflater.from(context).inflate(R.layout.account_layout_for_spinner,null);
            TextView name = (TextView)view.findViewById(R.id.name);
            TextView screenName = (TextView)view.findViewById(R.id.screenName);
            CircularImageView imageView = (CircularImageView)view.findViewById(R.id.profilepic);
            AskTwitterUser u = (AskTwitterUser)getItem(position);
            name.setText(u.getName());
            screenName.setText("@"+u.getScreenName());
            ImageLoader.getInstance().displayImage(u.getProfilePicUrl(),imageView, DisplayImageOptions.createSimple());


            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return accs.length;
        }

        @Override
        public Object getItem(int position) {
            // Position i maps to account number accs[i]; with accounts {1, 2}, position 0 returns
            // the user for account 1.
            return TwitterHelper.getNewInstance().getTwitterAskUser(context,accs[position]);
        }

        @Override
        public long getItemId(int position) {
            // Uses the user's own id, which is what the true result of hasStableIds relies on.
            return ((AskTwitterUser)getItem(position)).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Collapsed view inside the action bar: only the account name, in bold white so it
            // shows against the scheme-colored bar.
            View view = LayoutInflater.from(context).inflate(R.layout.textview,null);
            TextView textView = (TextView)view.findViewById(R.id.textView6);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setText(((AskTwitterUser)getItem(position)).getName());
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Posts the work to the main looper so the snackbar or notification code runs on the UI thread
     * whatever thread posted the event. stopped is checked when the runnable runs, not when the
     * event arrives.
     */
    @Subscribe
    public void onEvent(final NewEvent event){

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // in the foreground show a snackbar, otherwise post a notification
                if(!stopped){

                    // Only MENTION and DIRECT_MESSAGE produce a snackbar; any other type is
                    // dropped while in the foreground.
                    switch(event.getType()){

                        case MENTION :
                            Snackbar.with(activity).text("Mention for "+"@"+TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(),event.getACCOUNT_NO()).getScreenName()).show(activity);
                            break;

                        case DIRECT_MESSAGE :
                            Snackbar.with(activity).text("Direct Message for "+"@"+TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(),event.getACCOUNT_NO()).getScreenName()).show(activity);
                            break;

                    }
                }
                else{
                    setNotification(event);
                }
            }
        });
    }

    /**
     * Builds a default-sound, auto-cancelling notification for a mention or DM. Each is posted
     * under id 0, so a new one replaces the previous one. The launch PendingIntent uses the
     * account number as request code, so each account keeps its own intent; FLAG_UPDATE_CURRENT
     * refreshes its account_no extra. Types other than the two cases still post a notification,
     * just without a tap action.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotification(NewEvent event) {

        Intent intent=new Intent(this,MainActivity.class);
        PendingIntent intentToLaunch=null;
        intent.putExtra("account_no",event.getACCOUNT_NO());
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

        switch(event.getType()) {

            case MENTION:
                builder.setTicker("New Mention for "+"@"+TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(),event.getACCOUNT_NO()).getScreenName());
                builder.setSmallIcon(R.drawable.ic_stat_mention);
                builder.setContentTitle("New Mention");
                builder.setContentText(event.getInfoText());

                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToLaunch=PendingIntent.getActivity(this, event.getACCOUNT_NO(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;

            case DIRECT_MESSAGE:
                builder.setTicker("New DM for "+"@"+TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(),event.getACCOUNT_NO()).getScreenName());
                builder.setSmallIcon(R.drawable.ic_stat_dm);
                builder.setContentTitle("New Direct Message");
                builder.setContentText(event.getInfoText());

                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToLaunch=PendingIntent.getActivity(this, event.getACCOUNT_NO(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;

        }

        if(intentToLaunch!=null)
            builder.setContentIntent(intentToLaunch);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means at most one notification from this method is shown at a time.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Leaves outState empty, without calling super, so no view or fragment state goes into the
     * bundle; onCreate then builds the pages fresh every time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Undoes the onCreate registration so the bus stops delivering events to a destroyed activity,
     * and ends the Flurry session that onStart began.
     */
    @Override
    protected void onDestroy() {
        Log.e("on destroy", "destroying");
        AskBus.getInstance().unregister(this);
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    /**
     * Reads account_no (default 0) from a relaunch intent such as the notification tap and hands
     * it to the ViewPager as the page index; any exception is only printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            int accountNo = intent.getIntExtra("account_no",0);
            viewPager.setCurrentItem(accountNo);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration over AskBus so any subscriber can react.
        AskBus.getInstance().post(new ConfigurationChangedEvent(newConfig));
    }

    /**
     * Marks the activity as in the foreground for onEvent, exposes it through MyApp, and recolors
     * the status bar so a scheme change made elsewhere shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        MyApp.getInstance().setActivity(this);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            Window window=activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(darkenColor(ColorScheme.getInstance().getColorScheme(this).getOverAll()));
        }

    }

    /**
     * From here until the next onResume, events become notifications, and MyApp no longer hands
     * out this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopped = true;
        MyApp.getInstance().setActivity(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Subscribe
    public void onConnChange(NetworkChanged event){

        boolean anyConnectionAvailable = CheckConnection.getInstance().check();
        if(anyConnectionAvailable==false) {
            Snackbar.with(this).text("No Internet Connection").show(this);
        }

    }

    /**
     * Pager adapter over the fragment list built in onCreate; it returns those prebuilt instances
     * by position and never creates new ones, so the page count stays fixed for the life of the
     * activity.
     */
    private class Adapter extends FragmentPagerAdapter{

        List<Fragment> fragments;

        private Adapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }



        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {

            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Switches on the account number, 0 to 2, that signedInAccounts gives for the selected page; a
     * position past them is taken as the account number, as with no account signed in.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        ContainerFragment fragment0,fragment1,fragment2;
        View bar = getActionBar().getCustomView();
        /**
         * Avatars are cached in memory and on disk, and the view is cleared before each load so
         * the previous account's picture does not linger while the new one loads.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();

        private PageChangeListener(ContainerFragment fragment0, ContainerFragment fragment1, ContainerFragment fragment2) {
            this.fragment0 = fragment0;
            this.fragment1 = fragment1;
            this.fragment2 = fragment2;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Shown again on each selection in case the overlaid action bar was hidden.
            getActionBar().show();
            // rebind the action bar to the account on the selected page; pages hold the signed-in
            // accounts in order, so with account 0 signed out page 0 is account 1
            switch (position < signedInAccounts.length ? signedInAccounts[position] : position) {
                // The same bar views are reused for every account, so each case replaces the
                // avatar, tweet and write click listeners with ones bound to its own account
                // number.
                case 0:

                        AskTwitterUser user = TwitterHelper.getNewInstance().getTwitterAskUser(activity,0);
                        ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), pic, options);
                        ImageView tweet = (ImageView)bar.findViewById(R.id.action_bar_tweet_button);
                        ImageButton write = (ImageButton)bar.findViewById(R.id.write_imageButton);
                        // With accounts {0, 1}, page 0 is account 0 and the spinner moves to row
                        // 0. Selecting the row calls setCurrentItem for the page already shown.
                        spinner.setSelection(0,true);

                        pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(activity,OwnProfileActivity.class);
                                intent.putExtra("ACCOUNT_NO",0);
                                startActivity(intent);
                            }
                        });

                        tweet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(view==null)
                                    Log.i("options", "view null");
                                if(fragment0==null)
                                    Log.i("options","fragment0 null");

                                // Hands the tweet button click to the page's own fragment.
                                fragment0.actionBarTweetClicked(view);
                            }
                        });

                        write.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, AdsActivity.class);
                                // Starting from the base context instead of the activity needs
                                // FLAG_ACTIVITY_NEW_TASK; cases 1 and 2 start from the activity
                                // and leave it out.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getBaseContext().startActivity(intent);
                            }
                        });
                    break;
                case 1:
                        AskTwitterUser user1 = TwitterHelper.getNewInstance().getTwitterAskUser(activity,1);
                        ImageLoader.getInstance().displayImage(user1.getProfilePicUrl(), pic, options);
                        ImageView tweet1 = (ImageView)bar.findViewById(R.id.action_bar_tweet_button);
                        ImageButton write1 = (ImageButton)bar.findViewById(R.id.write_imageButton);
                    // Uses the page position, not the account number, because spinner rows follow
                    // page order; with accounts {1, 2}, account 1 is on page 0 and row 0.
                    spinner.setSelection(position,true);

                        pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(activity,OwnProfileActivity.class);
                                intent.putExtra("ACCOUNT_NO",1);
                                startActivity(intent);
                            }
                        });

                        tweet1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fragment1.actionBarTweetClicked(view);
                            }
                        });

                        write1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, AdsActivity.class);
                                startActivity(intent);
                            }
                        });
                    break;
                case 2:
                    AskTwitterUser user2 = TwitterHelper.getNewInstance().getTwitterAskUser(activity,2);
                    ImageLoader.getInstance().displayImage(user2.getProfilePicUrl(), pic, options);
                    ImageView tweet2 = (ImageView)bar.findViewById(R.id.action_bar_tweet_button);
                    ImageButton write2 = (ImageButton)bar.findViewById(R.id.write_imageButton);
                    spinner.setSelection(position,true);

                    pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(activity,OwnProfileActivity.class);
                            intent.putExtra("ACCOUNT_NO",2);
                            startActivity(intent);
                        }
                    });

                    tweet2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment2.actionBarTweetClicked(view);
                        }
                    });

                    write2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, AdsActivity.class);
                            intent.putExtra("ACCOUNT_NO",2);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Null users are dropped at once; otherwise the save runs on the main thread, so every save of
     * a user goes through one thread.
     */
    @Subscribe
    public void update(final UpdatedUserEvent event){

        if(event.getUser()==null)
            return ;

        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                TwitterHelper.getNewInstance().saveTwitterUser(MyApp.getContext(),event.getUser(),event.getACCOUNT_NO());
            }
        });

    }

    /**
     * Interstitial for the "videoblaze" ad space. When an ad is fetched it shows a toast, then
     * displays the ad 2 seconds later on the looper of the thread that delivered onFetched; any
     * error falls back to flurry().
     */
    private void flurryVideo(){
        final FlurryAdInterstitial  adInterstitial= new FlurryAdInterstitial (this, "videoblaze");
        adInterstitial.setListener(new FlurryAdInterstitialListener() {
            @Override
            public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
                Toast.makeText(activity,"Time For An Advertisement,thanks for supporting me",Toast.LENGTH_SHORT).show();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adInterstitial.displayAd();
                    }
                },1000*2);
            }

            @Override
            public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {

            }

            @Override
            public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

            }

            @Override
            public void onClose(FlurryAdInterstitial flurryAdInterstitial) {

            }

            @Override
            public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {

            }

            @Override
            public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

            }

            @Override
            public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {

            }

            @Override
            public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
                flurry();
            }
        });
    }

    /**
     * Builds an interstitial and attaches a listener. fetchAd at the end starts the load, and
     * display happens only from onFetched after a 2-second delay behind a toast. The other
     * callbacks, including onError, only log, so a failed load shows nothing.
     */
    private void flurry(){
        int choice;
        String name = "primaryblaze";

        int i=(int)(Math.random()*10);
        choice=3;

        Log.e("flurry","in flurry");
        FlurryAdInterstitial  adInterstitial;
        if (choice <= 5) {
          adInterstitial= new FlurryAdInterstitial (this, name);
        }else {
            adInterstitial=new FlurryAdInterstitial(this, "videoblaze");
        }
        final FlurryAdInterstitial  interstitial = adInterstitial;

        adInterstitial.setListener(new FlurryAdInterstitialListener() {
            @Override
            public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
                Toast.makeText(activity,"Time For An Advertisement,thanks for supporting me",Toast.LENGTH_SHORT).show();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.displayAd();
                    }
                },1000*2);
            }

            @Override
            public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry", " ad rendered");
            }

            @Override
            public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry","ad displayed");
            }

            @Override
            public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry","ad closed");
            }

            @Override
            public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry", "app exited");
            }

            @Override
            public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry", "ad clicked");
            }

            @Override
            public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry", "video completed");
            }

            @Override
            public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i1) {
                Log.w("flurry", "error: "+flurryAdErrorType.toString()+" "+i1);
            }
        });

        // Ads are never shown synchronously here; this call only starts the fetch, and the rest
        // happens in the listener above.
        adInterstitial.fetchAd();

    }

    /**
     * Starts a Pollfish survey anchored bottom-left with pollFishAPIKey; if Pollfish reports no
     * survey available, the listener falls back to the flurry() interstitial.
     */
    private void pollfish(){

        PollFish.init(this, pollFishAPIKey, Position.BOTTOM_LEFT, 20, null, new PollfishSurveyNotAvailableListener() {
            @Override
            public void onPollfishSurveyNotAvailable() {

                flurry();
            }
        }, null,null,null,null);
    }
}
