package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.nispok.snackbar.Snackbar;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.CheckConnection;
import dev.abhishek.blazeapp.ottoEvents.NetworkChanged;

/**
 * Shows either a PollFish survey or a Flurry interstitial ad, chosen at random on each creation.
 * It also warns about a missing connection through a snackbar that AskBus network events refresh.
 */
public class AdsActivity extends Activity {
    @InjectView(R.id.adParent)
    RelativeLayout adParent;
    @InjectView(R.id.textView)
    TextView info;

    Snackbar snackbar;
    /** The interstitial of the latest fetch, destroyed with the screen. */
    FlurryAdInterstitial interstitial;
    private static final String pollFishAPIKey = "YOUR_POLLFISH_API_KEY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slide-right transition is set before super.onCreate, so it is in place for this
        // screen's entry.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        snackbar=Snackbar.with(this);
        // ButterKnife.inject must run after setContentView, because flurry() and pollfish() write
        // to info.
        ButterKnife.inject(this);
        // Roughly one in five visits shows a survey instead of an ad
        int c=(int)(Math.random()*10);
        // Flurry is initialised before either branch, so the agent is set up before flurry()
        // creates an interstitial.
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        if(c<2)
            pollfish();
        else
           flurry();
        if(!CheckConnection.getInstance().check())
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).text("No Internet Connection").swipeToDismiss(false).show(this);
        // Network events reach onNetworkChanged only while registered; onDestroy unregisters.
        AskBus.getInstance().register(this);
    }
    /**
     * Each network change shows the warning if offline and otherwise dismisses it.
     */
    @Subscribe
    public void onNetworkChanged(NetworkChanged changed)
    {
        if(!CheckConnection.getInstance().check())
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).text("No Internet Connection").swipeToDismiss(false).show(this);
        else
            snackbar.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroys the interstitial from the latest fetch and ends the Flurry session started in
        // onStart.
        super.onDestroy();
        AskBus.getInstance().unregister(this);
        if(interstitial!=null)
            interstitial.destroy();
        FlurryAgent.onEndSession(this);
    }

    /**
     * finish() runs before the slide-left transition is set, so the exit uses that animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
    private void flurry()
    {
        info.setText("Fetching ads");
        String adspace;
        // c<=5 covers 0 to 5, which is 6 of 10 outcomes, so the primary ad space is used 60% of
        // the time and the video space 40%.
        int c=(int)(10*Math.random());
        if(c<=5)
        {
            adspace="primaryblaze";
            info.setText("Fetching ads");
        }
        else {
            adspace="videoblaze";
            info.setText("Fetching ads");
        }
        final FlurryAdInterstitial interstitial= new FlurryAdInterstitial(this,adspace);
        // The field is overwritten on every call, so it always refers to the newest interstitial.
        this.interstitial=interstitial;
        interstitial.setListener(new FlurryAdInterstitialListener() {
            @Override
            public void onFetched(final FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry","fetched ad");
                // The ad is displayed as soon as it is fetched.
                interstitial.displayAd();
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
                // Closing, finishing a video and any error each call flurry() again, so a new
                // fetch starts while the screen stays open.
                flurry();
            }

            @Override
            public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry","app exited");
            }

            @Override
            public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry","ad clicked");
            }

            @Override
            public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
                Log.w("flurry","video completed");
                flurry();
            }

            @Override
            public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
                Log.w("flurry","error: "+flurryAdErrorType.toString()+" "+i);
                flurry();
            }
        });
        interstitial.fetchAd();
    }
    private void pollfish()
    {
        // The survey is shown through PollFish, anchored bottom-left.
        PollFish.customInit(this,pollFishAPIKey,Position.BOTTOM_LEFT,20);
        info.setText("Fetching A Survey");
    }
}
