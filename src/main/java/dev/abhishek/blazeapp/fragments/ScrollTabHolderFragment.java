package dev.abhishek.blazeapp.fragments;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A page of a pager under a shared header that scrolls away. The page reports its list's scroll
 * to the holder, and the holder lines the other pages up with adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends Fragment {

    /**
     * Receives a page's list scroll, tagged with the page's position.
     */
    public interface ScrollTabHolder {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
    }

    protected ScrollTabHolder mScrollTabHolder;

    public abstract void adjustScroll(int scrollHeight);

    public abstract void onScroll(int y, int pagePosition);
}
