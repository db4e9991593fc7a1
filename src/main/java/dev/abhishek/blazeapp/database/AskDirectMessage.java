package dev.abhishek.blazeapp.database;

import java.util.Comparator;

public class AskDirectMessage {
    String text;
    long msgId;
    String senderScreenName;
    long time;
    String profileUrl;
    boolean received;
    String mediaEntity;
    String urlEntity;

    public static Comparator<AskDirectMessage> timeComparator = new Comparator<AskDirectMessage>() {

        @Override
        public int compare(AskDirectMessage a1, AskDirectMessage a2) {
            return (a1.getTime() - a2.getTime()) > 0 ? 1 : (a1.getTime() == a2.getTime()) ? 0 : -1;

        }

    };

    public AskDirectMessage(String text, long msgId, String senderScreenName, long time, String profileUrl
            , boolean received, String mediaEntity, String urlEntity){

        this.text=text;
        this.msgId=msgId;
        this.senderScreenName=senderScreenName;
        this.time=time;
        this.profileUrl=profileUrl;
        this.received=received;
        this.mediaEntity=mediaEntity;
        this.urlEntity=urlEntity;
    }

    public String getMediaEntity() {
        return mediaEntity;
    }

    public void setMediaEntity(String mediaEntity) {
        this.mediaEntity = mediaEntity;
    }

    public String getUrlEntity() {
        return urlEntity;
    }

    public void setUrlEntity(String urlEntity) {
        this.urlEntity = urlEntity;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getSenderScreenName() {
        return senderScreenName;
    }

    public void setSenderScreenName(String senderScreenName) {
        this.senderScreenName = senderScreenName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }


}
