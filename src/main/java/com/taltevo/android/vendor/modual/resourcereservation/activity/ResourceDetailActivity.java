/*
 * Shows a rental site's detail page in a web view and offers a share action for it. The site
 * arrives as JSON in the launching intent and is parsed once in onCreate into mRentalSiteDTO. That
 * object then supplies both the URL for the WebViewFragment and the name, description, link and
 * cover image for the share dialog. The menu handler therefore relies on onCreate having run
 * first.
 */
package com.taltevo.android.vendor.modual.resourcereservation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.sdk.widget.dialog.ShareDialog;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.RentalSiteDTO;

public class ResourceDetailActivity extends BaseFragmentActivity {
    private static final String TAG = ResourceDetailActivity.class.getSimpleName();
    private RentalSiteDTO mRentalSiteDTO;
    private ShareDialog mShareDialog;

    public static void actionActivity(Context context, String val) {
        Intent intent = new Intent(context, ResourceDetailActivity.class);
        intent.putExtra("key_extras", val);
        // CLEAR_TOP removes any screens above an existing instance of this activity in the task
        // before the new intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    private void loadData(){
        String jsonStr = getIntent().getStringExtra("key_extras");
        mRentalSiteDTO = GsonHelper.fromJson(jsonStr, RentalSiteDTO.class);
        // No layout is set here. The web fragment takes the window's root content view under the
        // tag "resource_detail", and on recreation it replaces the fragment the manager restored.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, WebViewFragment.newInstance(mRentalSiteDTO.getDetailUrl(), null, false), "resource_detail").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_light, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_share:
                // show share dialog
                if(null==mShareDialog){

                    // The share title is the site name followed by the spec in full-width
                    // parentheses, and each part is skipped when empty. For name "Room A" and spec
                    // "20 seats" it becomes "Room A（20 seats）".
                    StringBuilder nameBuilder = new StringBuilder("");
                    if (!Utils.isNullString(mRentalSiteDTO.getSiteName())) {
                        nameBuilder.append(mRentalSiteDTO.getSiteName());
                    }
                    if (!Utils.isNullString(mRentalSiteDTO.getSpec())) {
                        // 加个( )包起来.
                        nameBuilder.append("（").append(mRentalSiteDTO.getSpec()).append("）");
                    }
                    String description = "";
                    if (!Utils.isNullString(mRentalSiteDTO.getIntroduction())) {
                        // 去掉html标记.
                        description = mRentalSiteDTO.getIntroduction().trim();
                        // Tags are stripped after the first trim, and the result is trimmed again
                        // so any whitespace left at the edges by the removed markup is dropped.
                        description = StringUtils.stripTags(description).trim();
                    }
                    // An introduction that is empty after stripping falls back to the title built
                    // above.
                    if (Utils.isNullString(description)) {
                        description = nameBuilder.toString();
                    }
                    // When both the introduction and the title are empty, no dialog is built,
                    // nothing is shown and the next tap tries again. Otherwise the dialog is
                    // created once and reused on later taps.
                    if(!Utils.isNullString(description)){
                        // The site id is narrowed from Long to int for the dialog.
                        mShareDialog = new ShareDialog(this, mRentalSiteDTO.getRentalSiteId().intValue(), null, nameBuilder.toString(),//topic //需要分享时传入
                                description, //description
                                mRentalSiteDTO.getDetailUrl(), //url
                                mRentalSiteDTO.getCoverUrl(), true, false, false);
                    }
                }

                if(mShareDialog!=null){
                    mShareDialog.show();
                }

                break;
            default:
                // Every item other than share is passed to the base class, whose result is
                // returned.
                ret = super.onOptionsItemMildSelected(item);
                break;
        }
        return ret;
    }
}
