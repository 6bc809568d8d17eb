/*
 * Shows a static help screen for the user level page, launched through open() from UlevelActivity;
 * its only behaviour is a back button that finishes it.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;

import static com.dorrelor.android.R.id.*;

public class UlevelHelpActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, UlevelHelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulevel_help);

        initView();
    }

    private void initView() {
        // The back button simply closes this screen, returning to whatever launched it.
        findViewById(left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
