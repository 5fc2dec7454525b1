/*
 * Shows a family (apartment) and lets the user apply to join it, in one of two modes chosen by
 * whether the data_json extra is present. With JSON, the parsed FamilyDTO is displayed straight
 * away and the button is disabled as already joined. Without JSON, the family is fetched by id,
 * and the button sends a join request; on success it opens the address list and closes this
 * screen. The activity's own RestCallback methods do nothing, because each request sets its own
 * anonymous callback that updates the UiSceneView and the progress dialog.
 */
package com.taltevo.android.modual.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.address.rest.JoinFamilyRequest;
import com.taltevo.android.rest.family.GetRequest;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.family.GetFamilyCommand;
import com.taltevo.rest.family.GetRestResponse;
import com.taltevo.rest.family.JoinFamilyCommand;

/**
 * 加入公寓
 *
 */
public class IntoFamilyActivity extends BaseFragmentActivity implements RestCallback {
    private static final String TAG = IntoFamilyActivity.class.getSimpleName();
    /**
     * Extra keys written by actionActivity and read back by parseArgument; both sides must use the
     * same keys.
     */
    private static final String KEY_FAMILY_ID = "family_id";
    private static final String KEY_DATA_JSON = "data_json";

    /**
     * 0 when the extra is missing, which makes getFamilyInfo send nothing.
     */
    private long mFamilyId;
    /**
     * Serialized FamilyDTO; a non-null value alone switches the screen into already-joined mode.
     */
    private String mDataJson;

    private UiSceneView mUiSceneView;
    private FrameLayout mContainer;
    private LinearLayout mContainerContent;
    private Button mConfirmBtn;
    private TextView mTvName;
    private TextView mTvCount;
    private CircleImageView mAvatar;

    /**
     * Uses plain startActivity, so no result comes back to the caller.
     */
    public static void actionActivity(Context context, long familyId, String dataJson) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_FAMILY_ID, familyId);
        bundle.putString(KEY_DATA_JSON, dataJson);
        Intent intent = new Intent();
        intent.setClass(context, IntoFamilyActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_into_falimy);
        setTitle("加入公寓");
        parseArgument();
        initView();

        // Fetches only in apply mode; initView has already rendered the JSON case by this point.
        if(mDataJson == null) {
            getFamilyInfo(mFamilyId);
        }
    }

    /**
     * These activity-level callbacks return false and take no action; the real handling is in the
     * per-request callbacks below.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

    }

    private void parseArgument() {
        mFamilyId = getIntent().getLongExtra(KEY_FAMILY_ID, 0);
        mDataJson = getIntent().getStringExtra(KEY_DATA_JSON);
    }

    private void initView() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        mContainerContent = (LinearLayout) findViewById(R.id.activity_into_falimy);
        // Wraps the content container so it can switch between loading, success and failed views,
        // and is added to mContainer to be shown.
        mUiSceneView = new UiSceneView(this, mContainerContent);
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setFailedMsg(R.string.load_data_error);
        mContainer.addView(mUiSceneView.getView());

        mTvName = (TextView) this.findViewById(R.id.tv_name);
        mAvatar = (CircleImageView) this.findViewById(R.id.iv_avatar);
        mTvCount = (TextView) this.findViewById(R.id.tv_member_count);
        mConfirmBtn = (SubmitButton) findViewById(R.id.btn_confirm);

        // Already-joined mode: marks loading as successful at once and disables the button, so no
        // click listener is set.
        if (mDataJson != null) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            mConfirmBtn.setText("已加入该公寓");
            mConfirmBtn.setEnabled(false);

            // If parsing yields null, the text views keep their layout defaults while the scene
            // still shows success.
            FamilyDTO familyDTO = GsonHelper.fromJson(mDataJson, FamilyDTO.class);
            if (familyDTO != null) {
                // A null community name shows as a single space; a null member count shows as
                // "0人", and 3 shows as "3人".
                mTvName.setText(familyDTO.getCommunityName() == null ? " " : familyDTO.getCommunityName());
                mTvCount.setText("" + (familyDTO.getMemberCount() == null ? 0 : familyDTO.getMemberCount()) + "人");

                if (familyDTO.getAvatarUrl() != null) {
                    RequestManager.applyPortrait(mAvatar, familyDTO.getAvatarUrl());
                }
            }

        } else {
        // Apply mode: the click joins the family id taken from the intent.
        mConfirmBtn.setText("申请加入公寓");
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinFamily(mFamilyId);
            }
        });
        }

    }

    /**
     * The parameter shadows the field of the same name; an id of 0 returns before any request is
     * built.
     */
    private void getFamilyInfo(long mFamilyId) {
        if (0 == mFamilyId) {
            return;
        }

        GetFamilyCommand cmd = new GetFamilyCommand();
        cmd.setId(mFamilyId);
        GetRequest request = new GetRequest(this, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                GetRestResponse getRestResponse = (GetRestResponse) response;
                // A null response counts as a load failure, and false is returned.
                if (getRestResponse == null) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    return false;
                }

                FamilyDTO familyDTO = getRestResponse.getResponse();
                // The scene is marked successful before the DTO is checked, so a null DTO still
                // shows the content area, with the views left unfilled.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                if (familyDTO == null) {
                    return true;
                }

                mTvName.setText(familyDTO.getCommunityName() == null ? " " : familyDTO.getCommunityName());
                mTvCount.setText("" + (familyDTO.getMemberCount() == null ? 0 : familyDTO.getMemberCount()) + "人");

                if (familyDTO.getAvatarUrl() != null) {
                    RequestManager.applyPortrait(mAvatar, familyDTO.getAvatarUrl());
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
                // QUIT shows the failed view and DONE hides the progress dialog; other states are
                // ignored.
                switch (restState) {
                    case QUIT:
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        break;
                    case DONE:
                        hideProgress();
                        break;
                        default:
                            break;
                }
            }
        });
        executeRequest(request.call());
    }

    private void joinFamily(long familyId) {
        // The progress dialog shown here is hidden in both the complete and error callbacks.
        showProgress("正在操作...");
        JoinFamilyCommand cmd = new JoinFamilyCommand();
        cmd.setId(familyId);
        JoinFamilyRequest request = new JoinFamilyRequest(this, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                hideProgress();
                // Opens the address list and finishes, so pressing back does not return to the
                // join screen.
                AllAddressFragment.actionActivity(IntoFamilyActivity.this);
                finish();
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                // On error, the progress dialog is hidden and the screen stays open, so the user
                // can tap the button again.
                hideProgress();
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

            }
        });
        executeRequest(request.call());
    }

}
