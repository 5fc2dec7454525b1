/*
 * Builds its screen in code: two single-line fields, prefilled with the current server base and
 * pay server base, and an OK button. On OK both values are trimmed and checked. If either fails,
 * nothing happens; otherwise the server base is stored, Volley is re-initialised, the pay base is
 * set, the server is shown in a toast and the screen closes.
 */
package com.taltevo.android.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;

/**
 * Developer options: the server address the app talks to and its pay server (until the app
 * restarts).
 */
public class DeveloperOptionsActivity extends BaseFragmentActivity {

    public static void action(Context context) {
        context.startActivity(new Intent(context, DeveloperOptionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Developer options");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText serverBase = new EditText(this);
        serverBase.setSingleLine(true);
        serverBase.setText(StaticUtils.getServerBase());
        final EditText payServerBase = new EditText(this);
        payServerBase.setSingleLine(true);
        payServerBase.setText(ZlPayManager.getInstance().getPayServerBase());
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String server = serverBase.getText().toString().trim();
                String payServer = payServerBase.getText().toString().trim();
                // If Utils.isNullString flags either trimmed value, the tap does nothing and the
                // screen stays open with nothing saved.
                if (Utils.isNullString(server) || Utils.isNullString(payServer)) {
                    return;
                }
                // The new server base is stored before TaltevoApp.initializeVolley is called.
                StaticUtils.setServerBase(server);
                TaltevoApp.initializeVolley();
                ZlPayManager.getInstance().setPayServerBase(payServer);
                ToastManager.showToastShort(DeveloperOptionsActivity.this, server);
                // Closing here leaves the previous screen in front.
                finish();
            }
        });
        layout.addView(serverBase);
        layout.addView(payServerBase);
        layout.addView(save);
        setContentView(layout);
    }
}
