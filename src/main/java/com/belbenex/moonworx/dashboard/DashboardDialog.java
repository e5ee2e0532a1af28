/*
 * Shows the dashboard elements layout as an activity of its own. Saving and pressing back both
 * open the main activity and close this one.
 */
package com.belbenex.moonworx.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;

public class DashboardDialog extends AppCompatActivity implements View.OnClickListener {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dashboard_elements);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_save:
                restartApp();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the default finish, so back also goes through restartApp.
     */
    @Override
    public void onBackPressed() {
        restartApp();
    }

    private void restartApp() {
        // finish() after startActivity removes this screen, so going back from the main activity
        // doesn't return here.
        Intent main = new Intent(this, ActivityMain.class);
        startActivity(main);
        finish();
    }

}
