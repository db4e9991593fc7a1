/*
 * Asks which size to open a tweet photo at, then hands over to ShowPhotoActivity. The media entity
 * and an initial size type come from the intent. Each of the four buttons starts ShowPhotoActivity
 * with that entity, the initial type and its own size constant as the current type, then finishes
 * so this chooser is not left behind. Before starting, ticked checkboxes store the chosen size for
 * the session, permanently, or both.
 */
package dev.abhishek.blazeapp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.ShowPhotoActivity;
import dev.abhishek.blazeapp.helpers.TwitterMediaEntity;

public class ChoosePhotoSizeActivity extends Activity {

    TwitterMediaEntity mediaEntity;

    /**
     * Holds the activity for the click listeners, where this refers to the listener object.
     */
    Activity activity=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_photo_size);

        mediaEntity=(TwitterMediaEntity)getIntent().getSerializableExtra("mediaEntity");

        // Falls back to SMALL_IMAGE when the caller sets no ini_type. The value is forwarded under
        // the different key initialType.
        final int initialType=getIntent().getIntExtra("ini_type",Constants.SMALL_IMAGE);


        ButtonRectangle largeButton=(ButtonRectangle)findViewById(R.id.large_size_button);
        ButtonRectangle normalButton=(ButtonRectangle)findViewById(R.id.normal_size_button);
        ButtonRectangle smallButton=(ButtonRectangle)findViewById(R.id.small_size_button);
        ButtonRectangle thumbnailButton=(ButtonRectangle)findViewById(R.id.thumbnail_size_button);

        // The same ripple speed on all four buttons so they animate alike.
        largeButton.setRippleSpeed(40);
        smallButton.setRippleSpeed(40);
        normalButton.setRippleSpeed(40);
        thumbnailButton.setRippleSpeed(40);

        final CheckBox rememberCheckbox=(CheckBox)findViewById(R.id.remember_checkbox);
        final CheckBox rememberForSessionCheckbox=(CheckBox)findViewById(R.id.remember_for_session_checkbox);


        // Large maps to FULL_IMAGE. The remember steps run before startActivity, so the preference
        // is already written when ShowPhotoActivity opens.
        largeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,ShowPhotoActivity.class);
                intent.putExtra("mediaEntity",mediaEntity);
                intent.putExtra("initialType",initialType);
                intent.putExtra("currentType",Constants.FULL_IMAGE);
                if(rememberForSessionCheckbox.isCheck())
                    rememberForSession(Constants.FULL_IMAGE);
                if(rememberCheckbox.isCheck())
                    remenberAlways(Constants.FULL_IMAGE);
                startActivity(intent);
                finish();
            }
        });
//set click listeners
        normalButton.setOnClickListener(new View.OnClickListener() {
            // Normal maps to NORMAL_IMAGE, small to SMALL_IMAGE and thumbnail to THUMB_IMAGE;
            // otherwise these listeners match the large one.
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,ShowPhotoActivity.class);
                intent.putExtra("mediaEntity",mediaEntity);
                intent.putExtra("initialType",initialType);
                intent.putExtra("currentType",Constants.NORMAL_IMAGE);
                if(rememberForSessionCheckbox.isCheck())
                    rememberForSession(Constants.NORMAL_IMAGE);
                if(rememberCheckbox.isCheck())
                    remenberAlways(Constants.NORMAL_IMAGE);
                startActivity(intent);
                finish();

            }
        });
        smallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,ShowPhotoActivity.class);
                intent.putExtra("mediaEntity",mediaEntity);
                intent.putExtra("initialType",initialType);
                intent.putExtra("currentType",Constants.SMALL_IMAGE);
                if(rememberForSessionCheckbox.isCheck())
                    rememberForSession(Constants.SMALL_IMAGE);
                if(rememberCheckbox.isCheck())
                    remenberAlways(Constants.SMALL_IMAGE);
                startActivity(intent);
                finish();
            }
        });

        thumbnailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,ShowPhotoActivity.class);
                intent.putExtra("mediaEntity",mediaEntity);
                intent.putExtra("initialType",initialType);
                intent.putExtra("currentType",Constants.THUMB_IMAGE);
                if(rememberForSessionCheckbox.isCheck())
                    rememberForSession(Constants.THUMB_IMAGE);
                if(rememberCheckbox.isCheck())
                    remenberAlways(Constants.THUMB_IMAGE);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Writes the size as an int under imagesize in the private preferences file openimagesize
     * (mode 0). This file is separate from the default preferences used by remenberAlways.
     */
    private void rememberForSession(int type)
    {
        SharedPreferences preferences=getSharedPreferences("openimagesize",0);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("imagesize",type);
        editor.commit();

    }
    //update the preferences
    private void remenberAlways(int type)
    {

        // String.valueOf stores the constant as decimal text, so readers of choose_photo_size must
        // use getString and parse it rather than getInt.
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("choose_photo_size",String.valueOf(type));
        editor.commit();
    }
}
