/*
 * Asks how to open a link taken from the intent's "url" query parameter: in the in-app browser, in
 * an external app, or through a readability page shown in the in-app browser. Each button builds
 * an ACTION_VIEW intent, may save the choice, starts the intent and finishes the screen. A session
 * choice goes to a private "openlinksize" store and a permanent one to the default preferences,
 * both under the "open_link" key.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;

public class ChooseOpenLinksAs extends Activity {
    @InjectView(R.id.button_internal_browser)
    ButtonRectangle internal;
    @InjectView(R.id.button_external_browser)
    ButtonRectangle external;
    @InjectView(R.id.remember_checkbox)
    CheckBox remAlways;
    @InjectView(R.id.remember_for_session_checkbox)
    CheckBox remSession;
    @InjectView(R.id.button_readablity)
    ButtonRectangle readablity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_open_links_as);
        // Must follow setContentView, because the injected views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);
        // Requires the launching intent to carry a data URI.
        final String url = getIntent().getData().getQueryParameter("url");

        internal.setRippleSpeed(40f);
        external.setRippleSpeed(40f);

        internal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent internal_browser = new Intent(Intent.ACTION_VIEW);
                internal_browser.setData(Uri.parse("example-twitter-browser:///" + "?url=" + Uri.encode(url)));
                // Each button writes its own code: LINK_INTERNAL, LINK_EXTERNAL or
                // LINK_READABLITY. It writes it to the session store, the permanent store, or
                // both, when the boxes are checked.
                if (remSession.isCheck()) {
                    openLinkAsRememberForSession(Constants.LINK_INTERNAL);
                }
                if (remAlways.isCheck()) {
                    openLinkAsRememberAlways(Constants.LINK_INTERNAL);
                }
                // The choice is saved before the intent starts, and finish takes the chooser off
                // the back stack.
                startActivity(internal_browser);
                finish();
            }
        });

        external.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent external_browser = new Intent(Intent.ACTION_VIEW);
                // The raw URL goes to whatever app handles it, without the in-app browser scheme.
                external_browser.setData(Uri.parse(url));
                if (remSession.isCheck()) {
                    openLinkAsRememberForSession(Constants.LINK_EXTERNAL);
                }
                if (remAlways.isCheck()) {
                    openLinkAsRememberAlways(Constants.LINK_EXTERNAL);
                }
                startActivity(external_browser);
                finish();
            }
        });

        readablity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent readability = new Intent(Intent.ACTION_VIEW);
                String actual_url = "http://readability.com/m";
                // appendQueryParameter encodes the URL once inside the readability address, and
                // Uri.encode below encodes that whole address again for the in-app scheme.
                Uri builtUri = Uri.parse(actual_url).buildUpon()
                        .appendQueryParameter("url", url)
                        .build();
                String readable_url = builtUri.toString();
                String built_url = "example-twitter-browser:///" + "?url=" + Uri.encode(readable_url);
                readability.setData(Uri.parse(built_url));
                if (remSession.isCheck()) {
                    openLinkAsRememberForSession(Constants.LINK_READABLITY);
                }
                if (remAlways.isCheck()) {
                    openLinkAsRememberAlways(Constants.LINK_READABLITY);
                }
                startActivity(readability);
                finish();
            }
        });

    }

    private void openLinkAsRememberForSession(String type) {
        SharedPreferences pref = getSharedPreferences("openlinksize", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("open_link", type);
        // commit writes synchronously, so the choice is stored before the chooser finishes.
        editor.commit();
    }

    private void openLinkAsRememberAlways(String type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("open_link", type);
        editor.commit();
    }
}
