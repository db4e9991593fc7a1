/*
 * Shows a form for creating or editing a Twitter list for one account, chosen by the ACCOUNT
 * extra. In create mode the button starts a service action and waits behind a non-cancelable
 * progress dialog until a ListCreated event arrives on the bus. In edit mode the screen loads the
 * stored list by the id extra and fills the form; the button starts the edit action and closes at
 * once. The bus registration lasts from onCreate to onDestroy.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.widgets.ProgressDialog;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.ottoEvents.ListCreated;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

public class AddListActivity extends Activity {
    AskUserList list;
    Activity activity = this;
    ProgressDialog progressDialog;
    /**
     * Set from the edit extra; decides both how the form is filled and which click handler the
     * button gets.
     */
    boolean edit = false;
    int ACCOUNT_NO;
    /**
     * Stored-list id, used only to load the list in edit mode; 0 when the extra is absent.
     */
    long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView. Odd tweet_layout values pick the dark theme,
        // so "1" or "3" give dark and "0" or "2" light; a missing preference reads as "0".
        int layoutNo = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("tweet_layout", "0"));
        if (layoutNo % 2 != 0) {
            setTheme(R.style.AppTheme_addList_dark);
        } else {
            setTheme(R.style.AppTheme_addList_light);
        }
        setContentView(R.layout.activity_add_list);
        ACCOUNT_NO = getIntent().getIntExtra("ACCOUNT", 0);

        edit = getIntent().getBooleanExtra("edit", false);
        id = getIntent().getLongExtra("id", 0);
        if (edit) {
            setTitle("Edit List");

        } else {
            setTitle("Create A new List");

        }
        final EditText setName = (EditText) findViewById(R.id.set_name_editText);
        final EditText setDescription = (EditText) findViewById(R.id.set_description_editText);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        ButtonFlat cancel = (ButtonFlat) findViewById(R.id.button_cancel);
        final ButtonFlat create = (ButtonFlat) findViewById(R.id.button_create);
        if (edit) {
            list = TwitterListHandler.getHandler().getUserList(id, ACCOUNT_NO);
            // The list's slug fills the name field, and the matching radio button is checked from
            // isPublic.
            setName.setText(list.getSlug());
            setDescription.setText(list.getDescription());
            RadioButton _private = (RadioButton) findViewById(R.id.radio_private);
            RadioButton _public = (RadioButton) findViewById(R.id.radio_public);
            if (list.isPublic()) {
                _public.setChecked(true);
            } else {

                _private.setChecked(true);
            }
            create.setText("EDIT");
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (!edit) {
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Public only when that radio button is checked; with none checked the list is
                    // created private.
                    boolean _public = radioGroup.getCheckedRadioButtonId() == R.id.radio_public;
                    TwitterUtilityService.startActionCreateList(activity, setName.getText().toString(), setDescription.getText().toString(), _public, ACCOUNT_NO);
                    // Stays up until listCreated dismisses it; being non-cancelable, it keeps the
                    // user on this screen until a result arrives.
                    progressDialog = new ProgressDialog(activity, "Creating List", ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());

                    progressDialog.setCancelable(false);
                    progressDialog.show();

                }
            });
        } else {
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean _public = radioGroup.getCheckedRadioButtonId() == R.id.radio_public;
                    // Uses the loaded list's own id, and closes without waiting for any result.
                    TwitterUtilityService.startActionEditList(activity, setName.getText().toString(), setDescription.getText().toString(), _public, ACCOUNT_NO, list.getId());
                    finish();
                }
            });
        }
        AskBus.getInstance().register(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AskBus.getInstance().unregister(this);
    }

    @Subscribe
    public void listCreated(ListCreated event) {
        // Stores a created list under this activity's account before closing; a refused one has none.
        if (event.isSuccessful())
            TwitterListHandler.getHandler().adduserList(event.getList(), ACCOUNT_NO);

        // Null in edit mode, where no progress dialog is made.
        if (progressDialog != null)
            progressDialog.dismiss();
        finish();

    }


}
