// Stand-in for Pollfish's entry point (plain survey-ad stand-in, not served by any registry): there is never a survey.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public final class PollFish {
    private PollFish() {
    }

    /**
     * Tells the not-available listener, on the main thread, that no survey is available. The
     * other listeners are never called, as no survey is ever received or shown.
     */
    public static void init(final Activity activity, String apiKey, Position position, int padding,
                            Object surveyListener, final PollfishSurveyNotAvailableListener notAvailableListener,
                            Object otherListener1, Object otherListener2, Object otherListener3, Object otherListener4) {
        if (notAvailableListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    notAvailableListener.onPollfishSurveyNotAvailable();
                }
            }
        });
    }

    /** No survey is available, so nothing is shown. */
    public static void customInit(Activity activity, String apiKey, Position position, int padding) {
    }
}
