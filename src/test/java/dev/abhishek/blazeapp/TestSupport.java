package dev.abhishek.blazeapp;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.otto.Bus;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dev.abhishek.blazeapp.activities.MainActivity;
import dev.abhishek.blazeapp.database.DirectMessageHandler;
import dev.abhishek.blazeapp.database.DraftsTweetsHandler;
import dev.abhishek.blazeapp.database.SavedSearchHandler;
import dev.abhishek.blazeapp.database.TwitterDatabaseHandler;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.database.TwitterMuteHandler;
import dev.abhishek.blazeapp.database.UsersHandler;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import standin.StandInServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh stand-in and app singletons, sign-in through the stand-in, the host's loops, finding rows and views. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Call from @Before: the stand-in back at its seed, and the app's singletons free of the last test's objects. */
    public static void fresh() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Crouton.cancelAllCroutons();
        Bus bus = AskBus.getInstance();
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field f = Bus.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(bus)).clear();
        }
        for (Class<?> c : new Class<?>[]{TwitterDatabaseHandler.class, UsersHandler.class, TwitterListHandler.class,
                SavedSearchHandler.class, DirectMessageHandler.class, DraftsTweetsHandler.class, TwitterMuteHandler.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Whether the app's bus still delivers events to that object. */
    public static boolean onBus(Object o) throws Exception {
        Field f = Bus.class.getDeclaredField("handlersByType");
        f.setAccessible(true);
        for (Object handlers : ((Map<?, ?>) f.get(AskBus.getInstance())).values()) {
            for (Object handler : (Iterable<?>) handlers) {
                Field target = handler.getClass().getDeclaredField("target");
                target.setAccessible(true);
                if (target.get(handler) == o) return true;
            }
        }
        return false;
    }

    /** Signs the seed user in through the stand-in's OAuth and stores the account in slot n, as sign-in does. */
    public static AccessToken signIn(int account, String screenName) throws Exception {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("key", "secret");
        RequestToken request = twitter.getOAuthRequestToken("test-callback:///");
        HttpURLConnection c = (HttpURLConnection) new URL(request.getAuthorizationURL() + "&screen_name=" + screenName).openConnection();
        c.setInstanceFollowRedirects(false);
        String verifier = android.net.Uri.parse(c.getHeaderField("Location")).getQueryParameter("oauth_verifier");
        AccessToken token = twitter.getOAuthAccessToken(request, verifier);
        TwitterHelper.getNewInstance().saveAccessToken(MyApp.getContext(), token, account);
        TwitterHelper.getNewInstance().saveTwitterUser(MyApp.getContext(), twitter.showUser(token.getUserId()), account);
        return token;
    }

    /** Runs the main looper until it has stayed idle for a while, letting background work post back. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 10 && i < 500; i++) {
            boolean wasIdle = main.isIdle();
            main.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = wasIdle && main.isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs every service the app has started, as Android would run the intents it was started with. */
    public static int runStartedServices() throws Exception {
        int ran = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(type)) {
                IntentService service = (IntentService) Robolectric.buildService(type, intent).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            settle();
            ran++;
        }
        return ran;
    }

    /** Settles until the condition holds: background fetches and database writes may outlast one quiet spell. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) settle();
    }

    /** Opens the timelines of the signed-in accounts and lets their first loads post back. */
    public static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Another user's own client on the stand-in, as another app would talk to it. */
    public static Twitter client(long userId, String screenName) {
        Twitter t = new TwitterFactory().getInstance();
        t.setOAuthConsumer("key", "secret");
        t.setOAuthAccessToken(new AccessToken(userId + "-" + screenName, "secret-" + screenName));
        return t;
    }

    /** The texts of the tweets a list holds, in order; its other rows are left out. */
    public static List<String> tweets(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof StatusWrapper) texts.add(((StatusWrapper) row).getStatus().getText());
        }
        return texts;
    }

    /** The position of the tweet with that id in a list, or -1. */
    public static int position(AdapterView<?> list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof StatusWrapper && ((StatusWrapper) row).getStatus().getId() == id) return i;
        }
        return -1;
    }

    /** The view in v's tree whose text is exactly that, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a view in v's tree that is shown has exactly that text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps Accept on the dialog shown last. */
    public static void accept() {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Accept").performClick();
    }
}
