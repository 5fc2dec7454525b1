/*
 * Shows an error screen for routing failures. It is started through actionActivity with a
 * situation string carried as an intent extra. onCreate uses that string to choose between a 404
 * image and label and a generic link-error message.
 */
package com.taltevo.android.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;

public class RouterErrorActivity extends Activity {

    private ImageView mImg;
    private TextView mTvDesc;

    public static void actionActivity(Context context, String situation) {
        Intent intent = new Intent(context, RouterErrorActivity.class);
        intent.putExtra("situation", situation);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_error);
        mImg = (ImageView) findViewById(R.id.img);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);

        // A missing intent or a missing "situation" extra falls back to the 404 view. Otherwise a
        // situation that contains "404", such as "code 404", shows 404, and any other text shows
        // the generic error.
        if (null != getIntent() && getIntent().getStringExtra("situation") != null) {
            if (getIntent().getStringExtra("situation").contains("404")) {
                x404();
            } else {
                error();
            }
        } else {
            x404();
        }
    }

    /**
     * Both views must already be found in onCreate, because x404 and error only set their content.
     */
    private void x404() {
        mImg.setImageResource(R.drawable.ic_router_404);
        mTvDesc.setText("404");
    }
    private void error() {
        mImg.setImageResource(R.drawable.ic_router_error);
        mTvDesc.setText("链接错误，找不到内容");
    }

}
