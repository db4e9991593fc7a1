/*
 * Encodes a maxId, sinceId and time triple into a twitter4j Status. getStatus and getJsonString
 * both start from one stored tweet JSON, swap its text for a URI-style string carrying the three
 * numbers and swap its top-level id for a fixed value; getStatus then parses the result. Each call
 * reads the fields' current values, so output reflects whatever the setters set last.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

public class LoadMoreObject
{
    /**
     * Written into the generated text after maxid= in decimal with no range check; a negative
     * value keeps its minus sign.
     */
    long maxId;

    long sinceId;

    long time;

    public LoadMoreObject(long maxId, long sinceId, long time) {
        this.maxId = maxId;
        this.sinceId = sinceId;
        this.time = time;
    }

    public long getMaxId() {
        return maxId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    public long getSinceId() {
        return sinceId;
    }

    public void setSinceId(long sinceId) {
        this.sinceId = sinceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Base JSON for every call; the replacements below match exact substrings of it, so altering
     * the text or id keys here, even spacing or escaping, makes String.replace find nothing and
     * the numbers never appear.
     */
    String template="{\"contributors\":null,\"text\":\"This nation belongs to everyone. It is important for people to be a part of the development journey: PM #RadioOutreach\",\"geo\":null,\"retweeted\":false,\"in_reply_to_screen_name\":null,\"truncated\":false,\"lang\":\"en\",\"entities\":{\"urls\":[],\"hashtags\":[{\"indices\":[104,118],\"text\":\"RadioOutreach\"}],\"user_mentions\":[],\"symbols\":[]},\"in_reply_to_status_id_str\":null,\"id\":517913115569422336,\"in_reply_to_user_id_str\":null,\"source\":\"<a href=\\\"http://twitter.com\\\" rel=\\\"nofollow\\\">Twitter Web Client<\\/a>\",\"favorited\":false,\"in_reply_to_status_id\":null,\"retweet_count\":0,\"in_reply_to_user_id\":null,\"created_at\":\"Fri Oct 03 05:44:43 +0000 2014\",\"favorite_count\":0,\"id_str\":\"517913115569422336\",\"place\":null,\"user\":{\"location\":\"India\",\"default_profile\":false,\"profile_background_tile\":false,\"statuses_count\":54851,\"lang\":\"en\",\"profile_link_color\":\"0084B4\",\"profile_banner_url\":\"https://pbs.twimg.com/profile_banners/240649814/1412160677\",\"id\":240649814,\"following\":true,\"favourites_count\":29,\"protected\":false,\"profile_text_color\":\"333333\",\"contributors_enabled\":false,\"verified\":true,\"description\":\"India\\u2019s most watched English news channel\",\"profile_sidebar_border_color\":\"FFFFFF\",\"name\":\"TIMES NOW\",\"profile_background_color\":\"C0DEED\",\"created_at\":\"Thu Jan 20 12:17:23 +0000 2011\",\"is_translation_enabled\":false,\"default_profile_image\":false,\"followers_count\":1288795,\"profile_image_url_https\":\"https://pbs.twimg.com/profile_images/435356011675676673/PphPL0SF_normal.jpeg\",\"geo_enabled\":false,\"profile_background_image_url\":\"http://pbs.twimg.com/profile_background_images/818423800/453b0dbec01f76277e7d3efa46e4c5ea.jpeg\",\"profile_background_image_url_https\":\"https://pbs.twimg.com/profile_background_images/818423800/453b0dbec01f76277e7d3efa46e4c5ea.jpeg\",\"follow_request_sent\":false,\"entities\":{\"description\":{\"urls\":[]},\"url\":{\"urls\":[{\"display_url\":\"timesnow.tv\",\"expanded_url\":\"http://www.timesnow.tv\",\"indices\":[0,22],\"url\":\"http://t.co/D438QkJHrv\"}]}},\"url\":\"http://t.co/D438QkJHrv\",\"utc_offset\":19800,\"time_zone\":\"Mumbai\",\"notifications\":false,\"profile_use_background_image\":true,\"friends_count\":38,\"profile_sidebar_fill_color\":\"DDEEF6\",\"screen_name\":\"timesnow\",\"id_str\":\"240649814\",\"profile_image_url\":\"http://pbs.twimg.com/profile_images/435356011675676673/PphPL0SF_normal.jpeg\",\"is_translator\":false,\"listed_count\":1928},\"coordinates\":null}";

    public Status getStatus()
    {

        // Must match the template's text key and value character for character, quotes included,
        // because String.replace is a literal match, not a pattern.
        String templateText=("\"text\":\"This nation belongs to everyone. It is important for people to be a part of the development journey: PM #RadioOutreach\"");

        String textReplaced=template.replace(templateText,"\"text\":\"appuser-twitter-loadmore:///?time="+time+"&maxid="+maxId+"&sinceid="+sinceId+"\"");
        // The quoted id key plus this exact value hits only the top-level tweet id, not the nested
        // user id or any id_str key, which differ in value or name.
        String templateId="\"id\":517913115569422336";
        String loadMoreId="\"id\":1010101010";
        String idReplaced = textReplaced.replace(templateId,loadMoreId);

        // Remains null when parsing throws; the exception is only printed, so callers must handle
        // a null Status.
        Status status=null;
        try {
            status= TwitterObjectFactory.createStatus(idReplaced);
        } catch (TwitterException e) {
            e.printStackTrace();
        }

        return status;
    }
    /**
     * Builds the same rewritten JSON that getStatus parses but skips parsing, so it cannot fail on
     * malformed JSON and never returns null.
     */
    public String getJsonString()
    {

        String templateText=("\"text\":\"This nation belongs to everyone. It is important for people to be a part of the development journey: PM #RadioOutreach\"");

        String textReplaced=template.replace(templateText,"\"text\":\"appuser-twitter-loadmore:///?time="+time+"&maxid="+maxId+"&sinceid="+sinceId+"\"");
        String templateId="\"id\":517913115569422336";
        String loadMoreId="\"id\":1010101010";
        return textReplaced.replace(templateId,loadMoreId);
    }
}
