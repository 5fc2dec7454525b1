package com.taltevo.android.vendor.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.rest.user.AppAgreementsRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionCallback;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionField;
import com.taltevo.android.support.common.Vendor;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.GetAppAgreementCommand;

public class AboutUsActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Logo tap count, reset to zero once it passes five.
     */
    private int mShowPaintedEggshell;
    private ExplosionField mExplosionField;

    private TextView tvProtocol;
    /**
     * One click handler shared by the logo and the protocol text; any other view id falls through
     * and does nothing.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.img_about_us:
                    toDevOptions(v);
                    break;
                case R.id.tv_protocol:
                    getAgreements();
                    break;
            }
        }
    };

    public static void action(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        initListeners();

    }

    public void initViews() {
        // The logo is looked up by name at runtime, so a build without that drawable gets 0 and
        // the logo view is hidden.
        int resID = getResources().getIdentifier("ic_about", "drawable", getPackageName());
        ImageView imgAboutUs = (ImageView) findViewById(R.id.img_about_us);
        if (0 == resID) {
            imgAboutUs.setVisibility(View.GONE);
        } else {
            imgAboutUs.setVisibility(View.VISIBLE);
            imgAboutUs.setImageResource(resID);
        }

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // The localized label is joined directly to the version name, with no separator added
        // here.
        tvVersion.setText(getString(R.string.app_about_us_version) + StaticUtils.getVersionName());

        TextView tvCopyright = (TextView) findViewById(R.id.tv_copyright);
        tvCopyright.setText(Vendor.copyright());

        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.setText(getString(R.string.app_protocol, getString(R.string.flavor_vi)));
        // Attached here so toDevOptions can animate the logo later; this must happen before any
        // logo tap is handled.
        mExplosionField = ExplosionField.attach2Window(this);
    }

    private void initListeners() {
        tvProtocol.setOnClickListener(mMildClickListener);
        findViewById(R.id.img_about_us).setOnClickListener(mMildClickListener);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    private void getAgreements() {
        GetAppAgreementCommand cmd = new GetAppAgreementCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        AppAgreementsRequest request = new AppAgreementsRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // This activity only sends AppAgreementsRequest, so the cast holds for its own requests;
        // the URL comes from the request object, not from the response.
        String url = ((AppAgreementsRequest) request).getUrl();
        UrlHandler.redirect(this, url);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    private void toDevOptions(View v) {
        // Example: taps 1 through 5 only raise the count; on tap 6 the count exceeds 5, drops back
        // to 0 and the explosion starts, so six more taps are needed to trigger it again.
        ++mShowPaintedEggshell;
        if (mShowPaintedEggshell > 5) {
            mShowPaintedEggshell = 0;
            mExplosionField.explode(v, new ExplosionCallback() {
                @Override
                public void onExplosionEnd() {
                    DeveloperOptionsActivity.action(AboutUsActivity.this);
                }
            });
        }
    }
}
