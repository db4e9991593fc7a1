/*
 * Binds the two views of a UserStatuses activity: inject looks up each required view by id in the
 * source and casts it into the target's field, and reset sets both fields back to null.
 */
package dev.abhishek.blazeapp.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class UserStatuses$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserStatuses target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_statuses_listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.user_statuses_refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(UserStatuses target) {
    target.listView = null;
    target.refreshLayout = null;
  }
}
