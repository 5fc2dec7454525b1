/*
 * Shows a QR code for joining either a chat group or an apartment (family), and lets the user save
 * that code to the gallery. Above the code it shows an avatar, a name and a member count. Callers
 * start it through actionActivity with a JSON-encoded GroupDTO or FamilyDTO and a type. onCreate
 * reads those extras, fills the header views, then either draws a cached QR code or asks the
 * server for one through newQRCode. The server reply arrives in onRestComplete, which turns it
 * into a URL and draws it with showQrCode; the bitmap is kept in mQrCodeBitmap for the toolbar's
 * save item.
 */
package com.taltevo.android.message.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.QrCodeCache;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.qrcode.NewQRCodeRequest;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.support.qrcode.Encoder;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.ToolBarUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.FamilyDetailActionData;
import com.taltevo.rest.common.GroupDetailActionData;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupNameEmptyFlag;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.qrcode.NewQRCodeCommand;
import com.taltevo.rest.qrcode.NewQRCodeRestResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;

public class GroupChatQrCodeActivity extends BaseFragmentActivity implements
        RestCallback, Toolbar.OnMenuItemClickListener {

    /**
     * Extra key for the display type; when it is absent, parseArgument falls back to TYPE_CHAT.
     */
    private static final String KEY_TYPE = "type";// 传递过来的type
    /**
     * TYPE_CHAT draws a group code from a GroupDTO and TYPE_JOIN_FAMILY an apartment code from a
     * FamilyDTO; any value other than TYPE_JOIN_FAMILY takes the group branch in initBindView.
     */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_JOIN_FAMILY = 1;
    private CircleImageView mIvGroupChatAvatar;
    private TextView mTvGroupChatName;
    private TextView mTvMemberCount;
    private ImageView mIvQrCode;

    private String mTitle;
    /**
     * Raw JSON from the "groupJson" extra, decoded as a FamilyDTO or a GroupDTO depending on
     * mType; when it is null the header keeps its defaults and no QR request is made.
     */
    private String mDataJson;
    private int mType;
    /**
     * Set only on the group branch; onRestComplete reads its scan download URL to build the final
     * code.
     */
    private GroupDTO mGroupDTO;

    private Toolbar mToolbar;
    /**
     * QR data found in QrCodeCache for this group; when it is null a server request was sent
     * instead.
     */
    private QRCodeDTO mQrCodeDTO;
    /**
     * Both newQRCode overloads use this id, so onRestComplete handles both replies in one case and
     * tells them apart by mType.
     */
    private final static int REST_ID_NEW_QR_CODE = 1;
    /**
     * The last bitmap drawn by showQrCode; saveToGallery writes this one, so it is null until a
     * code has been shown.
     */
    private Bitmap mQrCodeBitmap;
    private TextView mHintTv;
    /**
     * Payload naming the group to join. It is serialized both as the cache lookup key and as the
     * action data of the two-argument newQRCode.
     */
    private GroupDetailActionData mGroupDetailActionData;
    
    /**
     * 加入小组
     */
    public static void actionActivity(Context context, String dataJson) {
        // Leaves the type extra unset, so the screen opens as TYPE_CHAT.
        Bundle args = new Bundle();
        args.putString("groupJson", dataJson);
        Intent intent = new Intent();
        intent.setClass(context, GroupChatQrCodeActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Same as the other overload, but stores the type so that callers can ask for
     * TYPE_JOIN_FAMILY.
     */
    public static void actionActivity(Context context, String dataJson, int type) {
        Bundle args = new Bundle();
        args.putString("groupJson", dataJson);
        args.putInt(KEY_TYPE, type);
        Intent intent = new Intent();
        intent.setClass(context, GroupChatQrCodeActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat_qrcode);

        // Order matters: the extras must be read and the views found before initBindView uses
        // mType, mDataJson and those views; listeners are attached last.
        parseArgument();
        initViews();
        initBindView();
        initListeners();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;

        // Only the save item is handled; the share item is hidden in initViews, and any other id
        // returns false.
        switch (item.getItemId()) {
            case R.id.menu_qrcode_preview_save:
                performSave();
                handled = true;
                break;
        }

        return handled;
    }

    private void parseArgument() {
        mDataJson = getIntent().getStringExtra("groupJson");
        mType = getIntent().getIntExtra(KEY_TYPE, TYPE_CHAT);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_qrcode_preview);
        // The shared preview menu also has a share entry; hiding it leaves saving as the only
        // action.
        mToolbar.getMenu().findItem(R.id.menu_qrcode_preview_share).setVisible(false);
        mToolbar.setNavigationIcon(ToolBarUtils.getNavigationBackDrawable(this));

        mIvGroupChatAvatar = (CircleImageView) findViewById(R.id.iv_groupchat_avatar);
        mIvGroupChatAvatar.setConfig(new NetworkImageView.Config(1));
        mTvGroupChatName = (TextView) findViewById(R.id.tv_groupchat_name);
        mTvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        mIvQrCode = (ImageView) findViewById(R.id.iv_qrcode);
        mHintTv = (TextView) findViewById(R.id.txt_hint);
    }

    private void initBindView() {
        // Family branch: the code always comes fresh from the server, with FAMILY_DETAILS as the
        // action and the family id plus the current user as inviter in the action data.
        if (mType == TYPE_JOIN_FAMILY) {
            mToolbar.setTitle("公寓二维码");
            mIvGroupChatAvatar.setImageResource(R.drawable.address_identification_apartment_avatar_icon);
            mHintTv.setText("扫一扫加入公寓");
            if (mDataJson != null) {
                FamilyDTO mFamilyDTO = GsonHelper.fromJson(mDataJson, FamilyDTO.class);
                // Null values fall back to a blank name and a count of 0; for example, a member
                // count of 12 shows "12人" and null shows "0人".
                mTvGroupChatName.setText(mFamilyDTO.getCommunityName() == null ? " " : mFamilyDTO.getCommunityName());
                mTvMemberCount.setText((mFamilyDTO.getMemberCount() == null ? 0L : mFamilyDTO.getMemberCount().longValue()) + "人");
                FamilyDetailActionData familyDetailActionData = new FamilyDetailActionData();
                familyDetailActionData.setFamilyId(mFamilyDTO.getId());
                familyDetailActionData.setInviterId(LocalPreferences.getUid(this));
                // newQRCode skips the empty description, and onRestComplete draws the reply's own
                // URL for families.
                newQRCode(mFamilyDTO.getAvatarUrl(), "", ActionType.FAMILY_DETAILS.getCode(), GsonHelper.toJson(familyDetailActionData));
            }
        } else {
            mToolbar.setTitle(R.string.ng_qrcode);
            mIvGroupChatAvatar.setImageResource(R.drawable.default_avatar_group);
            mHintTv.setText("扫一扫加入群");
            if (mDataJson != null) {
                mGroupDTO = GsonHelper.fromJson(mDataJson, GroupDTO.class);
                RequestManager.applyPortrait(mIvGroupChatAvatar, GroupChatUtils.getGroupChatDefaultAvatarResId(mGroupDTO), mGroupDTO.getAvatarUrl());
                // A missing or unknown code counts as NO_EMPTY, so the group name is shown; only
                // EMPTY switches to the alias.
                GroupNameEmptyFlag flag = GroupNameEmptyFlag.fromCode(mGroupDTO.getIsNameEmptyBefore());
                if (null == flag) {
                    flag = GroupNameEmptyFlag.NO_EMPTY;
                }
                switch (flag) {
                    case EMPTY:
                        mTvGroupChatName.setText(mGroupDTO.getAlias());
                        break;

                    default:
                        mTvGroupChatName.setText(mGroupDTO.getName());
                        break;
                }
                mTvMemberCount.setText((mGroupDTO.getMemberCount() != null ? mGroupDTO.getMemberCount().longValue() : 0L) + "人");

                mGroupDetailActionData = new GroupDetailActionData();
                mGroupDetailActionData.setGroupId(mGroupDTO.getId());
                mGroupDetailActionData.setPrivateFlag(mGroupDTO.getPrivateFlag());
                mGroupDetailActionData.setInviterId(LocalPreferences.getUid(TaltevoApp.getContext()));
                mGroupDetailActionData.setScanJoinUrl(mGroupDTO.getScanJoinUrl());

                //先取缓存 缓存没有再发请求
                mQrCodeDTO = QrCodeCache.getQrcodeDto(this, ActionType.GROUP_DETAILS, GsonHelper.toJson(mGroupDetailActionData));
                // On a cache miss the image is cleared first, so no earlier code stays visible
                // while the request runs.
                if (null == mQrCodeDTO) {
                    mIvQrCode.setImageBitmap(null);
                    // The two-argument overload reads mGroupDetailActionData, filled just above,
                    // so the request carries the same payload that served as the cache key.
                    newQRCode(mGroupDTO.getAvatarUrl(), mGroupDTO.getName());
                } else {
                    // On a cache hit no request is made; the cached qrid is appended to the
                    // group's scan download URL instead.
                    if (null != mGroupDTO.getScanDownloadUrl()) {
                        // The separator depends on whether the base URL already has a query: /dl
                        // becomes /dl?namespaceId=N&qrid=Q, while /dl?a=1 becomes
                        // /dl?a=1&namespaceId=N&qrid=Q.
                        String url = new StringBuilder(mGroupDTO.getScanDownloadUrl())
                                .append(mGroupDTO.getScanDownloadUrl().contains("?") ? "&" : "?")
                                .append("namespaceId=")
                                .append(BuildConfig.NAMESPACE)
                                .append("&qrid=")
                                .append(mQrCodeDTO.getQrid()).toString();
                        showQrCode(url);
                    }
                }
            }
        }
    }

    private void initListeners() {
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just finishes the activity without setting a result.
                finish();
            }
        });
    }

    private void showQrCode(String url) {
        // A reply can arrive after the user has left, so nothing is drawn while the activity is
        // finishing; a null URL is also ignored.
        if (!isFinishing() && null != url) {
            mQrCodeBitmap = Encoder.createQRCodeBitmap(this, url, false, false);
            mIvQrCode.setImageBitmap(mQrCodeBitmap);
        }
    }

    /**
     * 保存二维码.
     */
    private void performSave() {
        String uri = saveToGallery();

        // A null uri from saveToGallery counts as failure and picks the error toast.
        if (uri != null) {
            ToastManager.showToastShort(this, "已保存");
        } else {
            ToastManager.showToastShort(this, R.string.qrcode_save_error);
        }
    }

    /**
     * Checks that the name is at most 255 characters and usable as a file name.
     *
     * @param fileName File name to check.
     */
    public static boolean isValidFileName(String fileName) {
        // Null names and names longer than 255 characters are rejected before the pattern is
        // tried.
        if (fileName == null || fileName.length() > 255) {
            return false;
        }
        // The whole name must match. The first character may not be whitespace or any of \ / : * ?
        // " < > |. Middle characters may also be a plain space, and the last character
        // additionally may not be '.'. So at least two characters are needed: "qr code" passes,
        // while "a", " qr" and "qr." fail.
        return fileName.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
    }

    /**
     * @return The uri of the saved image.
     */
    private String saveToGallery() {
        // mTitle is used only when it passes isValidFileName; otherwise the current epoch
        // milliseconds become the name, giving <millis>.jpg.
        final String localTitle = isValidFileName(mTitle) ? mTitle : String.valueOf(System.currentTimeMillis());
        String title = localTitle + ".jpg";
        return ImageUtils.insertImage(getContentResolver(), mQrCodeBitmap, title, null);
    }

    /**
     * Group variant: the action type is fixed to GROUP_DETAILS, and the action data is
     * mGroupDetailActionData as JSON, or an empty string when that field is null; an empty logo or
     * description is left unset.
     */
    private void newQRCode(String logo, String description){
        NewQRCodeCommand command = new NewQRCodeCommand();
        if (!TextUtils.isEmpty(logo)) {
            command.setLogoUri(logo);
        }
        if (!TextUtils.isEmpty(description)) {
            command.setDescription(description);
        }
        command.setActionType(ActionType.GROUP_DETAILS.getCode());
        command.setActionData(mGroupDetailActionData == null ? "" : GsonHelper.toJson(mGroupDetailActionData));
        NewQRCodeRequest request = new NewQRCodeRequest(this, command);
        request.setId(REST_ID_NEW_QR_CODE);
        request.setRestCallback(this);
        // The reply comes back to this activity's onRestComplete or onRestError, because the
        // request's callback is this activity.
        executeRequest(request.call());
    }
    /**
     * General variant used for families: the caller picks the action type, and empty action data
     * is left unset instead of being sent as an empty string.
     */
    private void newQRCode(String logo, String description, byte type , String data){
        NewQRCodeCommand command = new NewQRCodeCommand();
        if (!TextUtils.isEmpty(logo)) {
            command.setLogoUri(logo);
        }
        if (!TextUtils.isEmpty(description)) {
            command.setDescription(description);
        }
        command.setActionType(type);
        if (!TextUtils.isEmpty(data)) {
            command.setActionData(data);
        }
        NewQRCodeRequest request = new NewQRCodeRequest(this, command);
        request.setId(REST_ID_NEW_QR_CODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_NEW_QR_CODE:
                NewQRCodeRestResponse newQRCodeRestResponse = (NewQRCodeRestResponse) response;
                QRCodeDTO qrCodeDTO = newQRCodeRestResponse.getResponse();
                if (qrCodeDTO != null) {
                    // Family codes use the server's URL as it is; group codes are rebuilt from the
                    // scan download URL and the new qrid, in the same way as the cache-hit path of
                    // initBindView.
                    if (mType == TYPE_JOIN_FAMILY) {
                        showQrCode(qrCodeDTO.getUrl());
                    } else {
                        try {
                            String url = new StringBuilder(mGroupDTO.getScanDownloadUrl())
                                    .append(mGroupDTO.getScanDownloadUrl().contains("?") ? "&" : "?")
                                    .append("namespaceId=")
                                    .append(BuildConfig.NAMESPACE)
                                    .append("&qrid=")
                                    .append(qrCodeDTO.getQrid()).toString();
                            showQrCode(url);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // A failure changes nothing on screen; the QR image stays as initBindView left it.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            default:
                break;
        }
    }
}
