/*
 * Carries a list of Status objects, an ACCOUNT_NO and a home flag. home defaults to true in its
 * declaration, but the only constructor always assigns it, so the passed value wins; the list is
 * kept by reference.
 */
package dev.abhishek.blazeapp.ottoEvents;

import java.util.List;

import twitter4j.Status;

public class NewTweetEvent
{
    boolean home=true;
    List<Status> status;
    int ACCOUNT_NO;

    public NewTweetEvent(boolean home,List<Status> status,int ACCOUNT_NO)
    {
        this.home=home;
        this.status=status;
        this.ACCOUNT_NO=ACCOUNT_NO;
    }

    public void setStatus(List<Status> status) {
        this.status = status;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public List<Status> getStatus() {
        return status;
    }
}
