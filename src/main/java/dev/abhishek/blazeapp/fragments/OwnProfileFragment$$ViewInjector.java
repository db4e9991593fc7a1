/*
 * Copies the views in OwnProfileFragment's layout into the fragment's widget fields, and later
 * clears them again. inject looks up each view by id in source and casts it to the field's type.
 * reset sets every one of those thirteen fields back to null, so the fragment stops holding views
 * after its view is gone.
 */
package dev.abhishek.blazeapp.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class OwnProfileFragment$$ViewInjector {
	/**
	 * findRequiredView fails when an id is absent from source, and the quoted string names the
	 * field in that failure. Each cast assumes the layout's view matches the field type, so a
	 * layout change that swaps a widget's class shows up here as a ClassCastException.
	 */
	public static void inject(ButterKnife.Finder finder, final dev.abhishek.blazeapp.fragments.OwnProfileFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.followers_button, "field 'followers'");
		target.followers = (Button) view;
		view = finder.findRequiredView(source, R.id.followings_button, "field 'followings'");
		target.followings = (Button) view;
		view = finder.findRequiredView(source, R.id.lists_button, "field 'lists'");
		target.lists = (Button) view;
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
		view = finder.findRequiredView(source, R.id.name_edit, "field 'name_edit'");
		target.name_edit = (TextView) view;
		view = finder.findRequiredView(source, R.id.desc_edit, "field 'desc_edit'");
		target.desc_edit = (TextView) view;
		view = finder.findRequiredView(source, R.id.location_edit, "field 'location_edit'");
		target.location_edit = (TextView) view;
		view = finder.findRequiredView(source, R.id.link_edit, "field 'link_edit'");
		target.link_edit = (TextView) view;
		view = finder.findRequiredView(source, R.id.screenName, "field 'screenName'");
		target.screenName = (TextView) view;
	}
	/**
	 * Leaves name null, which is the check OwnProfileFragment.setUpUser makes before it touches
	 * any widget.
	 */
	public static void reset(dev.abhishek.blazeapp.fragments.OwnProfileFragment target) {
		target.followers = null;
		target.followings = null;
		target.lists = null;
		target.favorites = null;
		target.optionsBtn = null;
		target.linkIcon = null;
		target.locationIcon = null;
		target.name = null;
		target.name_edit = null;
		target.desc_edit = null;
		target.location_edit = null;
		target.link_edit = null;
		target.screenName = null;
	}
}
