/*
 * Pairs a FOLLOW or UNFOLLOW kind with a success flag. The flag is a public nullable Boolean, so
 * unboxing a null value into boolean throws NullPointerException.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class FollowEvent
{
    TYPE type;
    public  Boolean isSuccessFul;

    public FollowEvent(TYPE type, Boolean isSuccessFul)
    {
        this.type=type;
        this.isSuccessFul=isSuccessFul;
    }

    public TYPE getTYPE()
    {
        return type;
    }

    public Boolean getIsSuccessFul()
    {
        return isSuccessFul;
    }

    public enum TYPE
    {
        FOLLOW,UNFOLLOW
    }


}
