/*
 * Builds Spanned text on one SpannableStringBuilder: the status's URL and media entities are
 * swapped for their display text and linked first, then web addresses, mentions and hashtags are
 * matched in turn. A later match never covers a range that already has a span, so the earlier link
 * wins where matches overlap. Mention and hashtag spans open a URI carrying the account number,
 * while URL spans decide only when clicked, from the preferences, how to open. spanTextColorOnly
 * runs the same pattern passes with a colour-only span.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.activities.ChooseOpenLinksAs;

import twitter4j.Status;
import twitter4j.URLEntity;

/**
 * Turns tweet or message text into text with links: a mention opens the user, a hashtag opens the
 * search, and a URL opens as the "open_link" setting says ("200" internal browser, "300" external
 * app, "500" readability page, "400" ask with ChooseOpenLinksAs). The saved setting wins; while it
 * is "400", the choice remembered for this session is used.
 */
public class GetSpannedText {

    private static final Pattern MENTION = Pattern.compile("@(\\w+)");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    Status status;
    String text;
    /**
     * Only the Status constructor sets this; the text constructor leaves it 0, which then goes
     * into every mention and hashtag URI.
     */
    int ACCOUNT_NO;

    public GetSpannedText(Status status, Context context, int ACCOUNT_NO) {
        this.status = status;
        this.text = status.getText();
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    /**
     * Leaves status null, so getAsLinks adds no entity links and applies only the pattern links.
     */
    public GetSpannedText(String text, Context context) {
        this.text = text;
    }

    public Spanned get() {
        return getAsLinks();
    }

    public Spanned getAsLinks() {
        return getAsLinks(text);
    }

    /**
     * Links fullText, such as the full text of a long tweet, with the status's URL entities: each
     * short URL shows its display URL and opens the expanded one.
     */
    public Spanned getAsLinks(String fullText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        // Entities go first so the display text is linked to the expanded URL before the web
        // address pass could link it to itself.
        if (status != null) {
            addEntityLinks(builder, status.getURLEntities());
            addEntityLinks(builder, status.getMediaEntities());
        }
        addLinks(builder, true);
        return builder;
    }

    public Spanned getAsLinkOnlyFromString(String string) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        addLinks(builder, true);
        return builder;
    }

    /**
     * The link colour without any click, for previews.
     */
    public Spanned spanTextColorOnly() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        addLinks(builder, false);
        return builder;
    }

    private void addEntityLinks(SpannableStringBuilder builder, URLEntity[] entities) {
        if (entities == null)
            return;
        for (URLEntity entity : entities) {
            // The text is searched afresh for each entity because each replace shifts what
            // follows: a 23-character short URL swapped for a 15-character display URL moves every
            // later character 8 places left. Only the first occurrence is replaced, and an entity
            // whose URL is not found is skipped.
            int start = builder.toString().indexOf(entity.getURL());
            if (start < 0)
                continue;
            String display = entity.getDisplayURL() != null ? entity.getDisplayURL() : entity.getURL();
            builder.replace(start, start + entity.getURL().length(), display);
            builder.setSpan(new UrlSpan(entity.getExpandedURL() != null ? entity.getExpandedURL() : entity.getURL()),
                    start, start + display.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void addLinks(SpannableStringBuilder builder, boolean clickable) {
        // The matcher reads the builder directly; this pass only adds spans and never changes the
        // text, so match offsets stay valid.
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.contains("://"))
                url = "http://" + url;
            setSpan(builder, clickable ? new UrlSpan(url) : new ColorSpan(), matcher.start(), matcher.end());
        }
        matcher = MENTION.matcher(builder);
        while (matcher.find()) {
            Uri uri = Uri.parse("example-twitter-mention:///?account=" + ACCOUNT_NO + "&mention=" + matcher.group(1));
            setSpan(builder, clickable ? new UriSpan(uri) : new ColorSpan(), matcher.start(), matcher.end());
        }
        matcher = HASHTAG.matcher(builder);
        while (matcher.find()) {
            // The whole match, "#" included, is encoded, so "#news" is sent as "%23news" and is
            // not read as a URI fragment.
            Uri uri = Uri.parse("blazeapp-twitter-hashtag:///?account=" + ACCOUNT_NO + "&hashtag=" + Uri.encode(matcher.group()));
            setSpan(builder, clickable ? new UriSpan(uri) : new ColorSpan(), matcher.start(), matcher.end());
        }
    }

    /**
     * A part that is already a link keeps its first span.
     */
    private void setSpan(SpannableStringBuilder builder, Object span, int start, int end) {
        // Any CharacterStyle counts, so an earlier colour-only span blocks later ones too, and a
        // mention inside a linked URL stays part of that URL link.
        if (builder.getSpans(start, end, CharacterStyle.class).length == 0)
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static Uri browserUri(String url) {
        // appendQueryParameter encodes the target, so characters such as "&" in it stay inside the
        // one "url" parameter.
        return Uri.parse("example-twitter-browser:///").buildUpon().appendQueryParameter("url", url).build();
    }

    private static class ColorSpan extends CharacterStyle {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
        }
    }

    private static class UriSpan extends ClickableSpan {
        Uri uri;

        UriSpan(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onClick(View widget) {
            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding drops ClickableSpan's default underline, leaving only the link colour.
            ds.setColor(ds.linkColor);
        }
    }

    private static class UrlSpan extends ClickableSpan {
        String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Context ctx = widget.getContext();
            // The saved choice is read on every click, so a settings change applies to links
            // already on screen.
            String choice = PreferenceManager.getDefaultSharedPreferences(ctx).getString("open_link", Constants.LINK_ASK);
            if (Constants.LINK_ASK.equals(choice)) {
                // Only while the saved choice is ask does the session choice in "openlinksize"
                // count; if that is missing or also ask, the chooser is shown.
                SharedPreferences session = ctx.getSharedPreferences("openlinksize", Context.MODE_PRIVATE);
                choice = session.getString("open_link", Constants.LINK_ASK);
            }
            Intent intent;
            if (Constants.LINK_INTERNAL.equals(choice)) {
                intent = new Intent(Intent.ACTION_VIEW, browserUri(url));
            } else if (Constants.LINK_EXTERNAL.equals(choice)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if (Constants.LINK_READABLITY.equals(choice)) {
                // The page URL is wrapped twice: as the "url" parameter of the readability page,
                // and that whole URI again as the "url" of the in-app browser URI, each level
                // encoded.
                Uri readable = Uri.parse("http://readability.com/m").buildUpon().appendQueryParameter("url", url).build();
                intent = new Intent(Intent.ACTION_VIEW, browserUri(readable.toString()));
            } else {
                intent = new Intent(ctx, ChooseOpenLinksAs.class);
                // Ask and any unmatched stored value end here, and the chooser receives the in-app
                // browser URI, not the bare URL, as its data.
                intent.setData(browserUri(url));
            }
            ctx.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
        }
    }
}
