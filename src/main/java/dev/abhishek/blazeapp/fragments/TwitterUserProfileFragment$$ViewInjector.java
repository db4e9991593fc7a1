/*
 * Binds the profile fragment's injected widget fields to views in an inflated layout, and clears
 * them again when that layout goes away. inject is called once the layout exists; it looks up each
 * id and casts the result to the field's widget type. reset is called when the view is torn down,
 * so the fragment holds no references to old views.
 */
package dev.abhishek.blazeapp.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class TwitterUserProfileFragment$$ViewInjector {
  /**
   * Looks up each id with findRequiredView. The quoted field description is what the finder
   * reports if an id is missing from the layout. So every field is non-null once this returns, and
   * a wrong widget type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final dev.abhishek.blazeapp.fragments.TwitterUserProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.followers_button, "field 'followers'");
    target.followers = (Button) view;
    view = finder.findRequiredView(source, R.id.followings_button, "field 'followings'");
    target.followings = (Button) view;
    view = finder.findRequiredView(source, R.id.lists_button, "field 'lists'");
    target.lists = (Button) view;
    view = finder.findRequiredView(source, R.id.listed_on__button, "field 'listed_on'");
    target.listed_on = (Button) view;
    view = finder.findRequiredView(source, R.id.favorites_button, "field 'favorites'");
    target.favorites = (Button) view;
    view = finder.findRequiredView(source, R.id.options, "field 'optionsBtn'");
    target.optionsBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textView, "field 'linkIcon'");
    target.linkIcon = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'locationIcon'");
    target.locationIcon = (TextView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.screenName, "field 'screenName'");
    target.screenName = (TextView) view;
    view = finder.findRequiredView(source, R.id.send_dm_button, "field 'send_dm'");
    target.send_dm = (Button) view;
  }

  /**
   * Sets the same eleven fields back to null. The fragment's setUpUser checks name for null, so
   * after this it skips its work.
   */
  public static void reset(dev.abhishek.blazeapp.fragments.TwitterUserProfileFragment target) {
    target.followers = null;
    target.followings = null;
    target.lists = null;
    target.listed_on = null;
    target.favorites = null;
    target.optionsBtn = null;
    target.linkIcon = null;
    target.locationIcon = null;
    target.name = null;
    target.screenName = null;
    target.send_dm = null;
  }
}
