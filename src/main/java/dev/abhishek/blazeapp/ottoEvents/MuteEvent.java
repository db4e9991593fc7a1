/*
 * Carries an ACCOUNT_NO and a completeRefresh flag chosen by the sender; the class neither
 * validates the number nor acts on the flag, leaving both meanings to receivers.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class MuteEvent
{
    int ACCOUNT_NO;
    boolean completeRefresh;


    public MuteEvent(int ACCOUNT_NO,boolean completeRefresh) {
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.completeRefresh = completeRefresh;
    }

    public int getACCOUNT_NO() {
        return ACCOUNT_NO;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }

    public boolean isCompleteRefresh() {
        return completeRefresh;
    }

    public void setCompleteRefresh(boolean completeRefresh) {
        this.completeRefresh = completeRefresh;
    }
}
