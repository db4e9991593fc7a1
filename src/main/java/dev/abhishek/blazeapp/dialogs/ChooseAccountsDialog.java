/*
 * Dialog that lists each logged-in account as a selectable row and saves which ones are chosen.
 * onCreate reads the saved selection from the default preferences under "accounts" and pre-checks
 * matching rows. The rows then call accountSelected and accountDeSelected, which rebuild
 * selectedAccounts. The OK button stores the array back, posts a SendAccountChangedEvent carrying
 * it on AskBus and closes the dialog.
 */
package dev.abhishek.blazeapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonFlat;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.customviews.AskSelectAccountChunk;
import dev.abhishek.blazeapp.helpers.IntArrayUtils;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.SendAccountChangedEvent;

public class ChooseAccountsDialog extends Dialog implements AskSelectAccountChunk.SelectionListener{

    Context context;
    /**
     * Starts as account 0 and is replaced in onCreate by the saved list, whose default string is
     * "0".
     */
    int[] selectedAccounts={0};
    public ChooseAccountsDialog(Context context) {
        super(context);
        this.context=context;
    }

    public ChooseAccountsDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    protected ChooseAccountsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_account_dialog);

        ButtonFlat ok = (ButtonFlat) findViewById(R.id.choose_account_ok_button);
        int[] ACCOUNT_NOs= TwitterHelper.getNewInstance().getLoggedInAccountNos();

        selectedAccounts=new IntArrayUtils().stringToIntArray(PreferenceManager.getDefaultSharedPreferences(context).getString("accounts", "0"));


        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.choose_accounts_parent);

        for(int no:ACCOUNT_NOs)
        {
            AskSelectAccountChunk accountChunk=new AskSelectAccountChunk(context);
            boolean defaultChecked=false;
            for(int no1:selectedAccounts)
            {
                if(no==no1)
                {
                    defaultChecked=true;
                    break;
                }
            }
            accountChunk.setACCOUNT(no,defaultChecked);
            accountChunk.setSelectionListener(this);
            // Index 0 puts each row above those already added, so accounts 0, 1, 2 appear from the
            // top as 2, 1, 0.
            linearLayout.addView(accountChunk,0);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("accounts",new IntArrayUtils().intArrayToString(selectedAccounts));
                // commit writes synchronously, so the saved list is in place before the event is
                // posted.
                editor.commit();

                AskBus.getInstance().post(new SendAccountChangedEvent(selectedAccounts));

                dismiss();
            }
        });
    }

    @Override
    public void accountSelected(int account) {

        // Copies into an array one longer and puts the new account last; for example {0} plus 2
        // gives {0,2}. Nothing checks whether the number is already present.
        int temp[]=new int[selectedAccounts.length+1];
        int count=0;
        for(int i:selectedAccounts)
        {
             temp[count]=i;
             count++;
        }
        temp[temp.length-1]=account;

        selectedAccounts=temp;


        }

    @Override
    public void accountDeSelected(int account) {

        // Expects account to occur exactly once: every other entry is copied into an array one
        // shorter, so {0,2} minus 0 gives {2}. An absent number would overrun temp.
        int temp[]=new int[selectedAccounts.length-1];
        int count=0;
        for(int i:selectedAccounts)
        {
            if(i!=account) {
                temp[count] = i;
                count++;
            }
        }

        selectedAccounts=temp;
    }
}
