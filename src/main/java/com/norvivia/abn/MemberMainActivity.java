package com.norvivia.abn;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/*The member's screen that login opens: shows the signed-in member's name.*/
public class MemberMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_main);
        TextView memberName = findViewById(R.id.member_name);
        memberName.setText(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(Constants.KEYS.MEMBER_NAME, ""));
    }
}
