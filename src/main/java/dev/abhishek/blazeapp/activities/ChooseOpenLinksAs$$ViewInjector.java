/*
 * Binds the views of a ChooseOpenLinksAs screen to its fields and clears them again. inject looks
 * up five views by id through the ButterKnife finder and casts each to the field's type. The
 * string argument names the field in the error raised when a required view is missing. reset sets
 * the same five fields back to null.
 */
package dev.abhishek.blazeapp.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import dev.abhishek.blazeapp.R;

/** Code Generated **/
@SuppressWarnings({"unchecked","UnusedAssignment"})
public class ChooseOpenLinksAs$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final dev.abhishek.blazeapp.activities.ChooseOpenLinksAs target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_internal_browser, "field 'internal'");
    target.internal = (ButtonRectangle)view;
    view = finder.findRequiredView(source, R.id.button_external_browser, "field 'external'");
    target.external = (ButtonRectangle)view;
    view = finder.findRequiredView(source, R.id.remember_checkbox, "field 'remAlways'");
    target.remAlways = (CheckBox)view;
    view = finder.findRequiredView(source, R.id.remember_for_session_checkbox, "field 'remSession'");
    target.remSession = (CheckBox)view;
    view = finder.findRequiredView(source, R.id.button_readablity, "field 'readablity'");
    target.readablity = (ButtonRectangle)view;
  }

  public static void reset(dev.abhishek.blazeapp.activities.ChooseOpenLinksAs target) {
    target.internal = null;
    target.external = null;
    target.remAlways = null;
    target.remSession = null;
    target.readablity = null;
  }
}
