/*
 * Bundles a list of twitter4j Status objects with an ACCOUNT_NO, a maxid and sinceid pair, a time
 * value and a mention flag, all set by the one constructor and replaceable by setters. The list
 * reference is kept and returned as given, so a change one receiver makes to it is seen by every
 * other holder of the event.
 */
package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

import twitter4j.Status;

public class GotBetweenTweets
{

    List<Status> statusList;
    int ACCOUNT_NO;
    /**
     * No ordering between maxid and sinceid is enforced; both are stored exactly as passed,
     * including zero or negative values.
     */
    long maxid;
    long sinceid;
    long time;
    boolean mention;

    public GotBetweenTweets(List<Status> statusList, int ACCOUNT_NO, long maxid, long sinceid, long time,boolean mention) {
        this.statusList = statusList;
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.maxid = maxid;
        this.sinceid = sinceid;
        this.time = time;
        this.mention = mention;
    }

    public boolean isMention() {
        return mention;
    }

    public void setMention(boolean mention) {
        this.mention = mention;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Status> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<Status> statusList) {
        this.statusList = statusList;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public long getMaxid() {
        return maxid;
    }

    public void setMaxid(long maxid) {
        this.maxid = maxid;
    }

    public long getSinceid() {
        return sinceid;
    }

    public void setSinceid(long sinceid) {
        this.sinceid = sinceid;
    }
}
