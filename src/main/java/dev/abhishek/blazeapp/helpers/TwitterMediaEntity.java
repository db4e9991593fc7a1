/*
 * create turns Twitter media entities, then YouTube links found in URL entities, into one list
 * with the media first. Each entry holds four URLs indexed by Size ordinal and, for Twitter media,
 * the dimensions Twitter reported. Callers read an entry's URL and dimensions through the same
 * Size value, and toString serializes all four sizes.
 */
package dev.abhishek.blazeapp.helpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.DirectMessage;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

/**
 * One picture to show for a tweet or a direct message: a photo, GIF or video that Twitter hosts,
 * or the thumbnail of a YouTube video linked in the text. toString() gives it as a JSON object.
 */
public class TwitterMediaEntity implements Serializable {

    public enum Source {TWITTER, YOUTUBE}

    public enum TwType {PHOT0, GIF, VIDEO, YVIDEO}

    /**
     * Reordering these constants would shift every getMediaUrl and getSize lookup, since both
     * index by ordinal.
     */
    public enum Size {THUMB, SMALL, MEDIUM, LARGE}

    /**
     * Group 1 is the video id, taken from the v parameter of a youtube.com watch query in any
     * position, or from the path after youtu.be/. [\w-]+ stops at the first other character, such
     * as & or #.
     */
    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/)([\\w-]+)");

    Source source;
    TwType type;
    /**
     * URLs by Size ordinal.
     */
    String[] urls;
    /**
     * Dimensions keyed by MediaEntity.Size.THUMB..LARGE, which match the Size ordinals.
     */
    HashMap<Integer, MediaEntity.Size> sizes = new HashMap<>();

    private TwitterMediaEntity(Source source, TwType type, String[] urls) {
        this.source = source;
        this.type = type;
        this.urls = urls;
    }

    public static List<TwitterMediaEntity> createMediaEntity(Status status) {
        return create(status.getMediaEntities(), status.getURLEntities());
    }

    public static List<TwitterMediaEntity> createMediaEntity(DirectMessage directMessage) {
        return create(directMessage.getMediaEntities(), directMessage.getURLEntities());
    }

    private static List<TwitterMediaEntity> create(MediaEntity[] mediaEntities, URLEntity[] urlEntities) {
        List<TwitterMediaEntity> list = new ArrayList<>();
        if (mediaEntities != null) {
            for (MediaEntity media : mediaEntities) {
                // Any media type other than animated_gif or video, photo included, is treated as
                // PHOT0.
                TwType type = TwType.PHOT0;
                if ("animated_gif".equals(media.getType()))
                    type = TwType.GIF;
                else if ("video".equals(media.getType()))
                    type = TwType.VIDEO;
                String url = media.getMediaURL();
                // The four suffixes pick Twitter's size variants of the same media URL, in Size
                // order.
                TwitterMediaEntity entity = new TwitterMediaEntity(Source.TWITTER, type,
                        new String[]{url + ":thumb", url + ":small", url + ":medium", url + ":large"});
                if (media.getSizes() != null)
                    entity.sizes.putAll(media.getSizes());
                list.add(entity);
            }
        }
        if (urlEntities != null) {
            for (URLEntity urlEntity : urlEntities) {
                // String.valueOf turns a null expanded URL into "null", which never matches, so
                // such entities are skipped.
                Matcher matcher = YOUTUBE.matcher(String.valueOf(urlEntity.getExpandedURL()));
                if (matcher.find()) {
                    // One entry is made per matching link, in URL entity order. MEDIUM and LARGE
                    // share one thumbnail, and no dimensions are stored.
                    String base = "http://img.youtube.com/vi/" + matcher.group(1) + "/";
                    list.add(new TwitterMediaEntity(Source.YOUTUBE, TwType.YVIDEO, new String[]{base + "default.jpg",
                            base + "mqdefault.jpg", base + "hqdefault.jpg", base + "hqdefault.jpg"}));
                }
            }
        }
        return list;
    }

    public Source getSource() {
        return source;
    }

    public TwType getType() {
        return type;
    }

    /**
     * Null when the size is unknown, as for YouTube thumbnails.
     */
    public MediaEntity.Size getSize(Size size) {
        return sizes.get(size.ordinal());
    }

    /**
     * Relies on urls having four entries, which both paths in create supply.
     */
    public String getMediaUrl(Size size) {
        return urls[size.ordinal()];
    }

    @Override
    public String toString() {
        // Shape: {"source":"TWITTER","type":"GIF","thumb":{"url":"…:thumb","w":…,"h":…},…}, with w
        // and h left out when the dimension is unknown.
        JSONObject object = new JSONObject();
        try {
            object.put("source", source.name());
            object.put("type", type.name());
            for (Size size : Size.values()) {
                JSONObject one = new JSONObject();
                one.put("url", urls[size.ordinal()]);
                MediaEntity.Size dimension = getSize(size);
                if (dimension != null) {
                    one.put("w", dimension.getWidth());
                    one.put("h", dimension.getHeight());
                }
                object.put(size.name().toLowerCase(Locale.US), one);
            }
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            e.printStackTrace();
        }
        return object.toString();
    }
}
