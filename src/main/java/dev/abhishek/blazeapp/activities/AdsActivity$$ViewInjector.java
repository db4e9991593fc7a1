/*
 * Binds AdsActivity's adParent and info fields to their views by id and casts them; reset clears
 * both fields.
 */
package dev.abhishek.blazeapp.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class AdsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AdsActivity target, Object source) {
    View view;
    // findRequiredView fails at bind time if the id is missing from the inflated layout.
    view = finder.findRequiredView(source, R.id.adParent, "field 'adParent'");
    target.adParent = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.textView, "field 'info'");
    target.info = (TextView) view;
  }

  public static void reset(AdsActivity target) {
    target.adParent = null;
    target.info = null;
  }
}
