package dev.abhishek.blazeapp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.AccountsActivity;

/**
 * Shows the Twitter sign-in page of the "url" extra. When the page redirects to the app's
 * callback URL, the URL goes back to the screen that asked: as the "url" result extra, or, when
 * started with the "new" extra to add an account, as the data of a new intent to AccountsActivity.
 */
public class TwitterLoginActivity extends Activity {

    boolean newAccount;
    String callbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add a twitter Account");

        newAccount = getIntent().getBooleanExtra("new", false);
        callbackUrl = getString(newAccount ? R.string.twitter_callback_url_new : R.string.twitter_callback_url);

        // Cookies are cleared so the sign-in page asks for the account instead of reusing the
        // last one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(callbackUrl))
                return false;
            returnCallback(url);
            return true;
        }
    }

    void returnCallback(String url) {
        if (newAccount) {
            Intent intent = new Intent(this, AccountsActivity.class);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("url", url));
        }
        finish();
    }
}
