/*
 * Binds the two views of a UserLists activity: inject looks up each required view by id in the
 * source and casts it into the target's field, and reset sets both fields back to null.
 */
package dev.abhishek.blazeapp.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import dev.abhishek.blazeapp.R;

public class UserLists$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserLists target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_list_listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.userlist_progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBarCircularIndeterminate) view;
  }

  public static void reset(UserLists target) {
    target.listView = null;
    target.progressBar = null;
  }
}
