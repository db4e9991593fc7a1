/*
 * Binds and unbinds the one view field of AccountsActivity: inject looks up the required parent
 * linear layout in the given source and stores it in the activity, and reset clears that field
 * again.
 */
package dev.abhishek.blazeapp.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import dev.abhishek.blazeapp.R;

public class AccountsActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AccountsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.parent_linearLayout, "field 'linearLayout'");
        target.linearLayout = (LinearLayout) view;
    }

    public static void reset(AccountsActivity target) {
        target.linearLayout = null;
    }
}
