/*
 * Lets the user edit a listing description and returns it to the caller. The caller must be an
 * Activity, because the screen is started for a result with code 2. The confirm item refuses an
 * empty description with a toast. Otherwise the starting intent is sent back with only its
 * description replaced, so the cover and banner extras return untouched.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;

/**
 * Edits the description of a lease listing. The cover and banner image lists (JSON) come back
 * with it as they were given.
 */
public class LeaseDetailEditorActivity extends BaseFragmentActivity {
    private static final int REQUEST_CODE = 2;
    private static final String KEY_DESC = "desc";
    private static final String KEY_COVER = "cover_attachments";
    private static final String KEY_BANNER = "banner_attachments";

    private EditText mEtDesc;

    public static void actionActivity(Activity activity, String desc, String coverAttachments, String bannerAttachments) {
        Intent intent = new Intent(activity, LeaseDetailEditorActivity.class);
        intent.putExtra(KEY_DESC, desc);
        intent.putExtra(KEY_COVER, coverAttachments);
        intent.putExtra(KEY_BANNER, bannerAttachments);
        // The caller's onActivityResult sees request code 2 for this screen.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_detail_editor);
        mEtDesc = (EditText) findViewById(R.id.et_desc);
        mEtDesc.setText(getIntent().getStringExtra(KEY_DESC));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item is always shown as an action rather than in the overflow.
        menu.add(Menu.NONE, R.id.menu_lease_detail_done, Menu.NONE, R.string.button_confirm)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_lease_detail_done) {
            // TextUtils.isEmpty is true only for null or zero length, so a description made of
            // spaces passes.
            if (TextUtils.isEmpty(mEtDesc.getText())) {
                ToastManager.show(this, R.string.enterprise_settle_desc_hint);
                return true;
            }
            // Reusing the starting intent as the result keeps KEY_COVER and KEY_BANNER without
            // this screen reading them.
            Intent data = getIntent();
            data.putExtra(KEY_DESC, mEtDesc.getText().toString());
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemMildSelected(item);
    }
}
