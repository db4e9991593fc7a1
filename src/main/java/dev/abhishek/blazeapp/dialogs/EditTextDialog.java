/*
 * Dialog subclass that adds nothing beyond building from a context.
 */
package dev.abhishek.blazeapp.dialogs;

import android.app.Dialog;
import android.content.Context;

public class EditTextDialog extends Dialog {
    public EditTextDialog(Context context) {
        super(context);
    }
}
