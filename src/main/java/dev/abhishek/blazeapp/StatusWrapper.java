/*
 * Serializable wrapper pairing a twitter4j Status with four boxed flags that callers set and read,
 * all starting false. The instance initializer runs before the constructor body, so every new
 * wrapper starts with the flags false whatever Status it holds.
 */
package dev.abhishek.blazeapp;

import java.io.Serializable;

import twitter4j.Status;

public class StatusWrapper implements Serializable {

    Status status;
    Boolean FavoriteTransient,ReTweetTransient,UnFavoriteTransient,UnReTweetTransient;
    {
        FavoriteTransient=false;
        ReTweetTransient=false;
        UnFavoriteTransient=false;
        UnReTweetTransient=false;
    }
    public StatusWrapper (Status status){

        this.status=status;

    }

    public Status getStatus() {
        return status;
    }

    /**
     * Boxed Boolean: a setter given null makes this return null, and unboxing that in a condition
     * throws.
     */
    public Boolean isFavoriteTransient() {
        return FavoriteTransient;
    }

    public void setFavoriteTransient(Boolean favoriteTransient) {
        FavoriteTransient = favoriteTransient;
    }

    public Boolean isReTweetTransient() {
        return ReTweetTransient;
    }

    public void setReTweetTransient(Boolean reTweetTransient) {
        ReTweetTransient = reTweetTransient;
    }

    public Boolean isUnFavoriteTransient() {
        return UnFavoriteTransient;
    }

    public void setUnFavoriteTransient(Boolean unFavoriteTransient) {
        UnFavoriteTransient = unFavoriteTransient;
    }

    public Boolean isUnReTweetTransient() {
        return UnReTweetTransient;
    }

    public void setUnReTweetTransient(Boolean unReTweetTransient) {
        UnReTweetTransient = unReTweetTransient;
    }
}
