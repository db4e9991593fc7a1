/*
 * Runs a Facebook OAuth login in a WebView and passes the resulting access token back into this
 * app. onCreate clears stored cookies so no earlier session is reused, then loads the login
 * dialog, which returns the token in the redirect's fragment. LoginWebViewClient watches each
 * navigation. When it reaches the success redirect, it rewrites that fragment into the query of a
 * URI in the app's own scheme, opens it as a VIEW intent limited to this package, and finishes.
 */
package dev.abhishek.blazeapp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import dev.abhishek.blazeapp.R;

public class FacebookLoginActivity extends Activity {

    Activity activity=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);

        setTitle("Add a twitter Account");

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager=CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

        WebView webView=(WebView)findViewById(R.id.facebook_login_webView);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.setWebViewClient(new LoginWebViewClient());



        // response_type=token makes the service put the token in the fragment after # of the
        // redirect_uri, which LoginWebViewClient then reads.
        String url="https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID"+
                "&scope=read_stream,publish_actions&response_type=token&redirect_uri=https://www.facebook.com/connect/login_success.html";

        Log.e("webView", url);
        webView.loadUrl(url);


    }

    private class LoginWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the fragment carries the access token, keep it out of the log
            Log.e("webView", url.replaceFirst("#.*", ""));
            // Only the success redirect is handled; every other URL loads normally because the
            // method returns false.
            if (url.startsWith("https://www.facebook.com/connect/login_success.html"))  {


                Toast.makeText(activity,"got access token"+url, Toast.LENGTH_LONG).show();

                //open the app again with the access token
                url=url.replaceFirst("https://www.facebook.com/connect/login_success.html#","blaze-wtf-facebook:///?");
                // After the rewrite the # is gone and the token parameters form the URI's query,
                // which the receiving activity can read with Uri query methods.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // setPackage keeps the intent from resolving to another app's handler for the same
                // scheme.
                intent.setPackage(activity.getPackageName());
                startActivityForResult(intent, 24);

                activity.finish();


            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            activity.setTitle("started");
            // replaceFirst with #.* drops everything from the first # onward, so the logged URL
            // has no fragment.
            Log.e("webView start", url.replaceFirst("#.*", ""));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.setTitle("ended");
            Log.e("webView end", url.replaceFirst("#.*", ""));
        }
    }




}
