/*
 * Binds the five view fields of UsersArrayActivity to views that the ButterKnife Finder looks up
 * by id in a source, and clears them again. inject fetches each view as a required view and casts
 * it to the field's type. reset sets all five fields back to null.
 */
package dev.abhishek.blazeapp.activities;

import android.view.View;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class UsersArrayActivity$$ViewInjector
{
  public static void inject(final ButterKnife.Finder finder, final UsersArrayActivity target, Object source)
  {
    View view;
    // The quoted text names the field, so a failed lookup can report which binding had no view.
    view = finder.findRequiredView(source, R.id.user_array_listView, "field 'listView'");
    target.listView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.user_array_progressbar, "field 'progressBar'");
    target.progressBar = (com.gc.materialdesign.views.ProgressBarCircularIndeterminate) view;
    view = finder.findRequiredView(source, R.id.user_array_count, "field 'count'");
    target.count = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_array_done, "field 'done'");
    target.done = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.relativeLayout3, "field 'donePaarent'");
    target.donePaarent = view;
  }

  public static void reset(UsersArrayActivity target)
  {
    target.listView = null;
    target.progressBar = null;
    target.count = null;
    target.done = null;
    target.donePaarent = null;
  }
}
