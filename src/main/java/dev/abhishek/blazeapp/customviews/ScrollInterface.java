package dev.abhishek.blazeapp.customviews;

public interface ScrollInterface {

    void scrollUp();

    void scrollDown();

    void putPosition(int pos,int value);

    void toggleColor(int position,int color);

    void isOnTop(int pos,Boolean onTop);

    void isOnBottom(int pos,Boolean onBottom);

    void isNearBottom(int pos,int count,Boolean on);
}
