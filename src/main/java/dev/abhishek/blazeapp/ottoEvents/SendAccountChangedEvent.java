/*
 * Wraps an int array as given; the array is shared rather than copied, so later writes to it show
 * through.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class SendAccountChangedEvent
{
    int[] newAccounts;
    public SendAccountChangedEvent(int[] newAccounts)
    {
        this.newAccounts=newAccounts;
    }

    public int[] getNewAccounts() {
        return newAccounts;
    }

    public void setNewAccounts(int[] newAccounts) {
        this.newAccounts = newAccounts;
    }
}
