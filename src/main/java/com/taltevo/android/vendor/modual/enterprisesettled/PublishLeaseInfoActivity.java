/*
 * Collects a lease listing (building and door address, area, orientation, rent, entry date,
 * contacts, house type, description and images) and sends it to the server as a create or an
 * update command. onCreate picks edit mode when a "json" extra is present, fills the form from it
 * and copies the existing images into a local folder in the background. The detail editor hands
 * back a description and two JSON image lists. The publish click validates the form and uploads
 * the cover first, then the banners, counting each group down. The last finished upload triggers
 * the create or update request. onRestComplete broadcasts the saved listing locally and either
 * opens its detail screen or returns it to the caller.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.gallery.ImageLoader;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.CreateLeasePromotionRequest;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.UpdateLeasePromotionRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.techpark.expansion.BuildingForRentAttachmentDTO;
import com.taltevo.rest.techpark.expansion.BuildingForRentDTO;
import com.taltevo.rest.techpark.expansion.CreateLeasePromotionCommand;
import com.taltevo.rest.techpark.expansion.EntryCreateLeasePromotionRestResponse;
import com.taltevo.rest.techpark.expansion.EntryUpdateLeasePromotionRestResponse;
import com.taltevo.rest.techpark.expansion.HouseResourceType;
import com.taltevo.rest.techpark.expansion.LeaseIssuerType;
import com.taltevo.rest.techpark.expansion.LeasePromotionType;
import com.taltevo.rest.techpark.expansion.UpdateLeasePromotionCommand;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * The activity is its own REST callback, upload callback and switch listener, so every
 * asynchronous result lands on the same fields (counters, descriptor lists, form values) that the
 * publish click filled in.
 */
public class PublishLeaseInfoActivity extends BaseFragmentActivity implements RestCallback, UploadRestCallback, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = PublishLeaseInfoActivity.class.getSimpleName();
    /**
     * Request ids let onRestComplete tell a create from an update; they only need to differ from
     * each other.
     */
    private static final int CREATE_LEASE_PROMOTION_REQUEST_ID = 2004;
    private static final int UPDATE_LEASE_PROMOTION_REQUEST_ID = 2005;
    /**
     * Upload ids let onUploadComplete tell cover uploads from banner uploads.
     */
    private static final int UPLOAD_COVER_REQUEST_ID = 1004;
    private static final int UPLOAD_BANNER_REQUEST_ID = 1005;

    /**
     * 招租楼栋
     */
    private RelativeLayout mBuildingContainer;
    private TextView mTvDoorNo;
    /**
     * 招租详细信息
     */
    private TextView mTvDetail;

    private CleanableEditText mEtArea;
    private CleanableEditText mEtOrientation;
    private CleanableEditText mEtRentAmount;
    private SwitchCompat mSwitchEnterTimeFlag;
    private CleanableEditText mEtContacts;
    private CleanableEditText mEtContactPhone;
    private SubmitButton mTvPublish;
    private CheckBox mCbRent;
    private CheckBox mCbSell;

    /**
     * 标志
     */
    private boolean isEdit;
    /**
     * Set to true once banner uploads have been started from the cover-upload callback; the
     * publish click checks it before starting banner uploads directly.
     */
    private boolean isUploadBanner;

    /**
     * Local folder for the existing images copied in edit mode; onCreate builds each content URI
     * from this same path, so the editor can find the copies.
     */
    private File mDir;
    private ImageLoader mCoverImageLoader;
    private ImageLoader mBannerImageLoader;

    private BuildingForRentDTO buildingForRentDTO;
    /**
     * 招租位置
     */
    private String mRentPosition;
    /**
     * 分类ID
     */
    private Long mCategoryId;
    /**
     * 楼栋ID
     */
    private Long mBuildingId;
    private String mBuildingName;
    /**
     * 楼栋门牌ID
     */
    private Long mAddressId;
    /**
     * 招租面积
     */
    private String area;
    /**
     * House resource types as a JSON array string of codes; it is read from the DTO in edit mode
     * and rebuilt from the two check boxes before every submit.
     */
    private String mHouseResourceType;
    /**
     * 租赁朝向
     */
    private String orientation;
    /**
     * 租金
     */
    private String rentAmount;
    /**
     * 进驻时间
     */
    private long endDate;
    /**
     * 联系人
     */
    private String contacts;
    /**
     * 联系电话
     */
    private String contactPhone;
    /**
     * 详细信息
     */
    private String desc;
    /**
     * Cover image list as a JSON string, exchanged with the detail editor; in edit mode onCreate
     * builds it from the existing poster URL.
     */
    private String coverAttachments;
    /**
     * Banner image list as a JSON string, built and exchanged the same way as the cover list.
     */
    private String bannerAttachments;

    /**
     * Number of cover uploads still pending; set from the parsed list size on publish and lowered
     * by one per finished upload; reaching zero starts the next stage.
     */
    private int coverImgCount = 0;//封面图片数量
    /**
     * Number of banner uploads still pending; when the last one finishes, the create or update
     * command is sent.
     */
    private int bannerImgCount = 0;//轮播图片数量

    /**
     * 租金标志
     */
    private Byte mRentAmountFlag = TrueOrFalseFlag.TRUE.getCode();
    /**
     * 招租面积标志
     */
    private Byte mAreaSearchFlag = TrueOrFalseFlag.TRUE.getCode();

    /**
     * 封面图url
     */
    private List<BuildingForRentAttachmentDTO> mCoverAttachmentDescriptors = new ArrayList<>();

    /**
     * 轮播图url
     */
    private List<BuildingForRentAttachmentDTO> mBannerAttachmentDescriptors = new ArrayList<>();
    /**
     * Local images still to upload, parsed from the JSON strings on publish and cleared when the
     * detail editor returns new data.
     */
    private List<AttachmentDTO> coverAttachmentDTOs = new ArrayList<>();
    private List<AttachmentDTO> bannerAttachmentDTOs = new ArrayList<>();

    /**
     * dataPicker
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Supplies the picker's first date when the dialog is built; each confirmed date replaces it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Scroll offset built up across layout passes and applied to the root view; reset to zero when
     * the keyboard is judged hidden.
     */
    private int scrollToPosition = 0;
    /**
     * Makes sure the global layout listener is registered only once, on the first tap of the phone
     * field.
     */
    private boolean isAutoScrollAdded;

    /**
     * Create mode: no "json" extra is put here, so onCreate takes the create branch and reads
     * categoryId, and no result is expected.
     */
    public static void actionActivity(Context context, Byte rentAmountFlag, Byte areaSearchFlag, Long categoryId) {
        Intent intent = new Intent(context, PublishLeaseInfoActivity.class);
        intent.putExtra("rentAmountFlag", rentAmountFlag);
        intent.putExtra("areaSearchFlag", areaSearchFlag);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    /**
     * Edit mode: json holds a serialized BuildingForRentDTO, and the cast means the context must
     * be an Activity. Request code 99 lets the caller receive RESULT_OK together with the updated
     * json that onRestComplete puts on the intent.
     */
    public static void actionActivity(Context context, Byte rentAmountFlag, Byte areaSearchFlag, String json) {
        Intent intent = new Intent(context, PublishLeaseInfoActivity.class);
        intent.putExtra("rentAmountFlag", rentAmountFlag);
        intent.putExtra("areaSearchFlag", areaSearchFlag);
        intent.putExtra("json", json);
        ((Activity) context).startActivityForResult(intent, 99);
    }

    /**
     * 保存图片到本地
     */
    private void saveOutImage(final ImageLoader imageLoader, final String urlPath, final String name) {
        // Name this file the same way onCreate names the content URI (folder + "/" + name +
        // ".jpg"), so the descriptor points at the file written here.
        final String path = mDir.getPath() + "/" + name + ".jpg";
        // A waiting dialog is shown for each call and hidden when that call's job finishes.
        showWaitingDialog();
        // The save runs on the app thread pool, off the main thread; the returned 1 only marks
        // completion.
        ThreadPool.Job<Integer> job = new ThreadPool.Job<Integer>() {

            @Override
            public Integer run(ThreadPool.JobContext jc) {
                File out = new File(path);

                imageLoader.saveOut(urlPath, out.getAbsolutePath());
                return 1;
            }
        };
        // On completion only the waiting dialog is hidden; the image file is written by
        // imageLoader.saveOut inside the job.
        TaltevoApp.getThreadPool().submit(job, new FutureListener<Integer>() {
            @Override
            public void onFutureDone(Future<Integer> future) {
                hideProgressDialog();
            }

        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_lease_info);

        // The folder is created before any saveOutImage call so the background jobs have somewhere
        // to write.
        mDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/taltevo/Android_CShiDai/" + "/pic/");
        if (!mDir.exists()) mDir.mkdirs();

        Intent intent = getIntent();
        // Both actionActivity overloads put these flags, and they replace the field defaults; they
        // drive field visibility, input type, validation and whether rent is sent.
        mRentAmountFlag = (Byte) intent.getSerializableExtra("rentAmountFlag");
        mAreaSearchFlag = (Byte) intent.getSerializableExtra("areaSearchFlag");

        mBuildingContainer = (RelativeLayout) findViewById(R.id.building_container);
        mTvDoorNo = (TextView) findViewById(R.id.tv_door_no);
        mTvDetail = (TextView) findViewById(R.id.tv_detail);

        mEtArea = (CleanableEditText) findViewById(R.id.et_area);
        mEtOrientation = (CleanableEditText) findViewById(R.id.et_orientation);
        mEtRentAmount = (CleanableEditText) findViewById(R.id.et_rent_amount);
        mSwitchEnterTimeFlag = (SwitchCompat) findViewById(R.id.switch_enter_time_flag);
        mEtContacts = (CleanableEditText) findViewById(R.id.et_contacts);
        mEtContactPhone = (CleanableEditText) findViewById(R.id.et_contact_phone);
        mTvPublish = (SubmitButton) findViewById(R.id.tv_publish);

        mCbRent = (CheckBox) findViewById(R.id.cb_rent);
        mCbSell = (CheckBox) findViewById(R.id.cb_sell);

        // With the rent flag FALSE the rent row is hidden, and both validation and the commands
        // skip the rent amount as well.
        if(mRentAmountFlag == TrueOrFalseFlag.FALSE.getCode()){
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.rent_amount_container).setVisibility(View.GONE);
        }

        // A numeric decimal keyboard is used only when area search is on, which matches the
        // parseDouble check on publish; otherwise the area is free text.
        if(mAreaSearchFlag == TrueOrFalseFlag.TRUE.getCode()){
            mEtArea.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }else{
            mEtArea.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Caps orientation input through ValidatorUtil with a limit of 16, showing the given text
        // when the limit is hit.
        ValidatorUtil.lengthFilter(this, mEtOrientation, 16, "最多输入8个汉字");
        mEtOrientation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes pasted or typed line breaks, so "south\nwest" becomes "southwest".
                // setText fires the watcher again, but the second pass finds no newline and stops,
                // so there is no loop.
                String str = s.toString();
                if (str.contains("\n")) {
                    str = str.replaceAll("\n", "");
                    mEtOrientation.setText(str);
                    mEtOrientation.setSelection(str.length());
                }
            }
        });

        // All three click targets share one listener that dispatches on view id.
        mBuildingContainer.setOnClickListener(mMildClickListener);
        mTvDetail.setOnClickListener(mMildClickListener);
        mTvPublish.setOnClickListener(mMildClickListener);
        mSwitchEnterTimeFlag.setOnCheckedChangeListener(this);

        // Default contact values come from the logged-in account and the cached nickname; in edit
        // mode the DTO values overwrite them further down.
        contactPhone = LocalPreferences.getAccount(this);

        mEtContacts.setText(UserCacheSupport.get(this).getNickName());
        mEtContactPhone.setText(LocalPreferences.getAccount(this));


        // The presence of the "json" extra alone decides edit mode; isEdit later routes the submit
        // to update instead of create.
        if (intent.hasExtra("json")) {
            isEdit = true;
            setTitle("修改招租");
            String json = intent.getStringExtra("json");
            buildingForRentDTO = GsonHelper.fromJson(json, BuildingForRentDTO.class);

            area = buildingForRentDTO.getRentAreas();
            orientation = buildingForRentDTO.getOrientation();
            rentAmount = String.valueOf(buildingForRentDTO.getRentAmount());
            contacts = buildingForRentDTO.getContacts();
            contactPhone = buildingForRentDTO.getContactPhone();
            desc = buildingForRentDTO.getDescription();
            if (!Utils.isNullString(desc)) mTvDetail.setText("已编辑");

            // Without an enter time, endDate stays 0; it is sent only when the switch is on.
            if (buildingForRentDTO.getEnterTime() != null)
                endDate = buildingForRentDTO.getEnterTime().getTime();
            mRentPosition = buildingForRentDTO.getRentPosition();

            mBuildingId = buildingForRentDTO.getBuildingId();
            mAddressId = buildingForRentDTO.getAddressId();
            mBuildingName = buildingForRentDTO.getBuildingName();

            // The door label is the building name directly followed by the apartment name, with no
            // separator.
            mTvDoorNo.setText(mBuildingName + buildingForRentDTO.getApartmentName());

            if (!Utils.isNullString(area))
                mEtArea.setText(area);
            if (!Utils.isNullString(orientation))
                mEtOrientation.setText(orientation);
            mEtRentAmount.setText(rentAmount);
            // The listener is detached while the saved flag is restored, so restoring a checked
            // switch does not pop up the date picker.
            mSwitchEnterTimeFlag.setOnCheckedChangeListener(null);
            mSwitchEnterTimeFlag.setChecked((buildingForRentDTO.getEnterTimeFlag() == TrueOrFalseFlag.TRUE.getCode()));
            mSwitchEnterTimeFlag.setOnCheckedChangeListener(this);
            mEtContacts.setText(contacts);
            mEtContactPhone.setText(contactPhone);
            // Codes are matched by substring containment on the stored JSON string; a null or
            // empty value leaves both boxes unchecked.
            if(!Utils.isNullString(buildingForRentDTO.getHouseResourceType())){
                mHouseResourceType = buildingForRentDTO.getHouseResourceType();
                if(mHouseResourceType.contains(HouseResourceType.RENT_HOUSE.getCode())){
                    mCbRent.setChecked(true);
                }else{
                    mCbRent.setChecked(false);
                }
                if(mHouseResourceType.contains(HouseResourceType.SELL_HOUSE.getCode())){
                    mCbSell.setChecked(true);
                }else{
                    mCbSell.setChecked(false);
                }
            }else{
                mCbRent.setChecked(false);
                mCbSell.setChecked(false);
            }


            // For an existing poster, the cache file name is the MD5-based name of its URL. The
            // JSON records the remote URL plus the local path the background save will write to,
            // so the editor sees the current cover.
            if (!Utils.isNullString(buildingForRentDTO.getPosterUrl())) {
                mCoverImageLoader = new ImageLoader(this, 1);
                String coverFileName = new Md5FileNameGenerator().generate(buildingForRentDTO.getPosterUrl());

                List<BuildingForRentAttachmentDTO> coverAttachmentDescriptors = new ArrayList<>();
                BuildingForRentAttachmentDTO coverAttachmentDescriptor = new BuildingForRentAttachmentDTO();
                coverAttachmentDescriptor.setContentUrl(buildingForRentDTO.getPosterUrl());
                coverAttachmentDescriptor.setContentUri(mDir.getPath() + "/" + coverFileName + ".jpg");
                coverAttachmentDescriptors.add(coverAttachmentDescriptor);
                coverAttachments = GsonHelper.toJson(coverAttachmentDescriptors);

                saveOutImage(mCoverImageLoader, buildingForRentDTO.getPosterUrl(), coverFileName);
            }

            if (CollectionUtils.isNotEmpty(buildingForRentDTO.getAttachments())) {
                // Banners follow the same pattern as the cover: one loader sized to the attachment
                // count, one local descriptor and one background save per image.
                List<BuildingForRentAttachmentDTO> bannerAttachmentDescriptors = new ArrayList<>(buildingForRentDTO.getAttachments().size());
                mBannerImageLoader = new ImageLoader(this, buildingForRentDTO.getAttachments().size());
                for (BuildingForRentAttachmentDTO bannerAttachmentDescriptor : buildingForRentDTO.getAttachments()) {
                    String bannerFileName = new Md5FileNameGenerator().generate(bannerAttachmentDescriptor.getContentUrl());

                    BuildingForRentAttachmentDTO bannerBuildingForRentAttachmentDTO = new BuildingForRentAttachmentDTO();
                    bannerBuildingForRentAttachmentDTO.setContentUrl(bannerAttachmentDescriptor.getContentUrl());
                    bannerBuildingForRentAttachmentDTO.setContentUri(mDir.getPath() + "/" + bannerFileName + ".jpg");
                    bannerAttachmentDescriptors.add(bannerBuildingForRentAttachmentDTO);

                    saveOutImage(mBannerImageLoader, bannerAttachmentDescriptor.getContentUrl(), bannerFileName);
                }
                bannerAttachments = GsonHelper.toJson(bannerAttachmentDescriptors);

            }
        } else {
            // Create mode keeps the category id from the extra; only createLeasePromotion uses it.
            isEdit = false;
            mCategoryId = (Long) intent.getSerializableExtra("categoryId");
        }

        //面积最多精确到百分位
        if (mAreaSearchFlag == TrueOrFalseFlag.TRUE.getCode()){
            // Keeps area input to at most two decimal places and removes leading zeros; this runs
            // only when area is numeric.
            mEtArea.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Digits after the dot are length - 1 - indexOf("."). For "12.345" that is 6 -
                    // 1 - 2 = 3 > 2, so the text is cut to subSequence(0, 5) = "12.34" and the
                    // cursor moves to the end.
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 2 + 1);
                            mEtArea.setText(s);
                            mEtArea.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor placed after both characters.
                    if (".".equals(s.toString().trim())) {
                        s = "0" + s;
                        mEtArea.setText(s);
                        mEtArea.setSelection(2);
                    }

                    // A leading zero must be followed by a dot: "05" is reset to "0", while "0.5"
                    // is kept. The early return skips nothing further because this is the last
                    // check.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            mEtArea.setText(s.subSequence(0, 1));
                            mEtArea.setSelection(1);
                            return;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        //金额最多精确到百分位
        mEtRentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same two-decimal and leading-zero rules as the area watcher; for example
                // "100.999" is cut to "100.99" and "07" becomes "0".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        mEtRentAmount.setText(s);
                        mEtRentAmount.setSelection(s.length());
                    }
                }
                if (".".equals(s.toString().trim())) {
                    s = "0" + s;
                    mEtRentAmount.setText(s);
                    mEtRentAmount.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                            mEtRentAmount.setText(s.subSequence(0, 1));
                            mEtRentAmount.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard-avoiding scroll is set up lazily, on the first tap of the phone field, and
        // never registered twice.
        mEtContactPhone.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                if (!isAutoScrollAdded) {
                    isAutoScrollAdded = true;
                    autoScrollView(findViewById(R.id.container), mEtContactPhone);
                }
            }
        });
    }

    /**
     * Avoid input text being blocked by keyboard
     *
     * @param root the root view of layout
     * @param scrollToView which view to scroll
     */
    private void autoScrollView(final View root, final View scrollToView) {
        // Every layout pass compares the root view's height with the visible frame. A hidden strip
        // taller than 150 px counts as an open keyboard. For example, root height 1920 and
        // rect.bottom 1100 give 820 > 150; if the field's bottom sits at 1250, the offset grows by
        // 150. After scrolling, the next pass finds the field flush with the visible bottom and
        // adds 0.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取root在窗体的可视区域
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于150，则键盘显示
                if (rootInvisibleHeight > 150) {
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使scrollToView在可见区域的底部
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    // The offset is added rather than assigned because getLocationInWindow already
                    // reflects the previous scroll; the remaining overlap shrinks to zero and the
                    // offset settles.
                    scrollToPosition += srollHeight;
                } else {
                    //键盘隐藏
                    scrollToPosition = 0;
                }
                // Applied on every pass, so a closed keyboard (offset reset to 0) scrolls the root
                // back to the top.
                root.scrollTo(0, scrollToPosition);
            }
        });
    }

    /**
     * 创建招租
     */
    private void createLeasePromotion() {
        // Reads the form values captured by the publish click and the descriptors filled by the
        // upload callbacks, so it must run only after all uploads have finished. The poster URI is
        // the server URI of the first uploaded cover, or null when there is none.
        CreateLeasePromotionCommand cmd = new CreateLeasePromotionCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setBuildingId(mBuildingId);
        cmd.setBuildingName(mBuildingName);
        cmd.setRentType(LeasePromotionType.ORDINARY.getCode());
        cmd.setPosterUri(CollectionUtils.isEmpty(mCoverAttachmentDescriptors) ? null : mCoverAttachmentDescriptors.get(0).getContentUri());

        cmd.setRentAreas(area);
        cmd.setContacts(contacts);
        cmd.setContactPhone(contactPhone);
        cmd.setDescription(desc);
        // The enter time is sent only with the switch on; the flag is always sent, as the TRUE or
        // FALSE code.
        if (mSwitchEnterTimeFlag.isChecked()) cmd.setEnterTime(endDate);
        cmd.setEnterTimeFlag(mSwitchEnterTimeFlag.isChecked() ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode());
        cmd.setAddressId(mAddressId);
        if (!Utils.isNullString(orientation)) {
            cmd.setOrientation(orientation);
        }
        // Rent goes out only when the rent flag is TRUE, which is also when validation has checked
        // that the text parses as a number above 0.
        if(mRentAmountFlag == TrueOrFalseFlag.TRUE.getCode()) {
            if (rentAmount != null) {
                cmd.setRentAmount(new BigDecimal(rentAmount));
            }
        }
        cmd.setIssuerType(LeaseIssuerType.NORMAL_USER.getCode());
        // The banner descriptors collected in onUploadComplete, each holding the URL and URI
        // returned by the server.
        cmd.setAttachments(mBannerAttachmentDescriptors);//附件的url

        // The category is attached only when it is not 0.
        if(mCategoryId != 0L){
            cmd.setCategoryId(mCategoryId);
        }

        //房源类型
        if(mCbRent.isChecked() && !mCbSell.isChecked()){
            // Builds a JSON array string from the boxes: rent only gives one code, sell only gives
            // the other, and any other combination gives both codes. Validation rejects the case
            // where neither box is checked.
            mHouseResourceType = "[" + "\"" + HouseResourceType.RENT_HOUSE.getCode()+ "\"" +"]";
        }else if(!mCbRent.isChecked() && mCbSell.isChecked()){
            mHouseResourceType = "[" + "\"" + HouseResourceType.SELL_HOUSE.getCode()+ "\"" +"]";
        }else{
            mHouseResourceType = "[" + "\"" + HouseResourceType.RENT_HOUSE.getCode() + "\"" +"," +
                    "\"" + HouseResourceType.SELL_HOUSE.getCode() + "\"" + "]";
        }
        if (!Utils.isNullString(mHouseResourceType))
            cmd.setHouseResourceType(mHouseResourceType);


        // The id routes the reply to the create branch of onRestComplete; this activity receives
        // the callbacks.
        CreateLeasePromotionRequest request = new CreateLeasePromotionRequest(this, cmd);
        request.setId(CREATE_LEASE_PROMOTION_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 更新招租
     */
    private void updateLeasePromotion() {
        // Mirrors createLeasePromotion, but carries the existing listing id and leaves out
        // community, rent type, issuer type and category.
        UpdateLeasePromotionCommand cmd = new UpdateLeasePromotionCommand();
        cmd.setId(buildingForRentDTO.getId());
        cmd.setBuildingId(mBuildingId);
        cmd.setBuildingName(mBuildingName);
        cmd.setPosterUri(CollectionUtils.isEmpty(mCoverAttachmentDescriptors) ? null : mCoverAttachmentDescriptors.get(0).getContentUri());

        cmd.setRentAreas(area);
        cmd.setContacts(contacts);
        cmd.setContactPhone(contactPhone);
        cmd.setDescription(desc);
        if (mSwitchEnterTimeFlag.isChecked()) cmd.setEnterTime(endDate);
        cmd.setEnterTimeFlag(mSwitchEnterTimeFlag.isChecked() ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode());
        cmd.setAddressId(mAddressId);
        if (!Utils.isNullString(orientation)) {
            cmd.setOrientation(orientation);
        }
        if(mRentAmountFlag == TrueOrFalseFlag.TRUE.getCode()) {
            if (rentAmount != null) {
                cmd.setRentAmount(new BigDecimal(rentAmount));
            }
        }
        cmd.setAttachments(mBannerAttachmentDescriptors);//附件的url

        //房源类型
        if(mCbRent.isChecked() && !mCbSell.isChecked()){
            mHouseResourceType = "[" + "\"" + HouseResourceType.RENT_HOUSE.getCode()+ "\"" +"]";
        }else if(!mCbRent.isChecked() && mCbSell.isChecked()){
            mHouseResourceType = "[" + "\"" + HouseResourceType.SELL_HOUSE.getCode()+ "\"" +"]";
        }else{
            mHouseResourceType = "[" + "\"" + HouseResourceType.RENT_HOUSE.getCode() + "\"" +"," +
                    "\"" + HouseResourceType.SELL_HOUSE.getCode() + "\"" + "]";
        }
        if (!Utils.isNullString(mHouseResourceType))
            cmd.setHouseResourceType(mHouseResourceType);

        // The id routes the reply to the update branch of onRestComplete.
        UpdateLeasePromotionRequest request = new UpdateLeasePromotionRequest(this, cmd);
        request.setId(UPDATE_LEASE_PROMOTION_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * After a successful save, a local broadcast carries the saved listing JSON with isEdit and
     * isRemove flags so list screens can sync. A create then opens the detail screen; an update
     * returns the JSON to the caller. The activity finishes only when the response body is
     * non-null.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean result = true;
        BuildingForRentDTO buildingForRentDTO = null;
        //发送本地广播，通知数据更新
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.sync_rent_list");

        switch (request.getId()) {
            case CREATE_LEASE_PROMOTION_REQUEST_ID://招租
                buildingForRentDTO = ((EntryCreateLeasePromotionRestResponse) response).getResponse();
                if (buildingForRentDTO != null) {
                    String json = GsonHelper.toJson(buildingForRentDTO);
                    intent.putExtra("json", json);
                    intent.putExtra("isEdit", false);
                    intent.putExtra("isRemove", false);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    BuildingSpaceDetailActivity.actionActivity(this, json, mRentAmountFlag, mAreaSearchFlag);
                    finish();
                }
                break;
            case UPDATE_LEASE_PROMOTION_REQUEST_ID:    //修改招租
                buildingForRentDTO = ((EntryUpdateLeasePromotionRestResponse) response).getResponse();
                if (buildingForRentDTO != null) {
                    String json = GsonHelper.toJson(buildingForRentDTO);
                    intent.putExtra("json", json);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("isRemove", false);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    // The launching intent is reused as the result data, so the caller gets back
                    // its original extras with "json" replaced by the saved listing.
                    Intent data = getIntent();
                    data.putExtra("json", json);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                // Unknown ids report false as "not handled".
                result = false;
                break;
        }

        return result;
    }

    /**
     * Any REST error hides the progress and resets the button to state 1; returning false leaves
     * further handling to the caller of this callback.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        hideProgress();
        mTvPublish.updateState(1);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // The button shows state 2 while the request is running and state 1 when it is idle, done
        // or quit.
        switch (state) {
            case IDEL:
                mTvPublish.updateState(1);
                break;
            case RUNNING:
                mTvPublish.updateState(2);
                break;
            case DONE:
            case QUIT:
                mTvPublish.updateState(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens change nothing; only RESULT_OK data is read.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1://选择楼栋门牌
                // Code 1 carries the chosen building id and a serialized AddressDTO. The address
                // id and building name feed the commands, and the address text labels the row.
                mBuildingId = (Long) data.getSerializableExtra("buildingId");
                String json = data.getStringExtra("addressDTO_json");
                AddressDTO addressDTO = GsonHelper.fromJson(json, AddressDTO.class);
                mAddressId = addressDTO.getId();
                mBuildingName = addressDTO.getBuildingName();

                mTvDoorNo.setText(addressDTO.getAddress());

                //获取楼栋门牌带过来的面积信息
                if(addressDTO.getAreaSize() != null){
                    // A known area size overwrites whatever was typed in the area field.
                    area = String.valueOf(addressDTO.getAreaSize());
                    mEtArea.setText(area);
                }

                break;
            case 2:    //填写招租详细信息后，返回的信息，描述和图片
                // Code 2 brings back the description and the two image JSON strings. The lists are
                // cleared so the next publish parses only the returned JSON and collects fresh
                // upload results.
                desc = data.getStringExtra("desc");
                coverAttachments = data.getStringExtra("cover_attachments");
                bannerAttachments = data.getStringExtra("banner_attachments");


                mCoverAttachmentDescriptors.clear();
                mBannerAttachmentDescriptors.clear();
                coverAttachmentDTOs.clear();
                bannerAttachmentDTOs.clear();
                // 已编辑
                mTvDetail.setText("已编辑");
                break;
        }
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // A null response only hides the progress; no counter changes, so that upload never
        // completes its stage.
        if (response == null) {
            hideProgress();
        } else {
            // The server's URL and URI are stored on each descriptor; the URI is what the commands
            // use as the poster and attachment reference.
            String postUrl = response.getResponse().getUrl();
            String postUri = response.getResponse().getUri();

            switch (request.getId()) {
                case UPLOAD_COVER_REQUEST_ID:
                    BuildingForRentAttachmentDTO coverBuildingForRentAttachmentDTO = new BuildingForRentAttachmentDTO();
                    coverBuildingForRentAttachmentDTO.setContentUrl(postUrl);
                    coverBuildingForRentAttachmentDTO.setContentUri(postUri);
                    mCoverAttachmentDescriptors.add(coverBuildingForRentAttachmentDTO);
                    ELog.d("aaa","coverImgCount:"+ coverImgCount);
                    // The banner uploads start only when the cover count reaches zero. Example
                    // with 1 cover and 3 banners: the cover count goes from 1 to 0, all 3 banner
                    // uploads are fired, the banner count falls 3, 2, 1, 0, and the last callback
                    // submits the command.
                    coverImgCount--;
                    ELog.d("aaa","coverImgCount:"+ coverImgCount);
                    if (coverImgCount == 0) {//这里也要等封面图上传完成后才开始上传轮播图
                        if (CollectionUtils.isNotEmpty(bannerAttachmentDTOs)) {
                            isUploadBanner = true;
                            showProgress(getString(R.string.uploading));
                            for (AttachmentDTO attachmentDTO : bannerAttachmentDTOs) {
                                UploadRequest uploadRequest = new UploadRequest(this, attachmentDTO.getContentUri(), this);
                                uploadRequest.setNeedCompress(true);
                                uploadRequest.setId(UPLOAD_BANNER_REQUEST_ID);
                                uploadRequest.call();
                            }
                        } else {
                            if (!isEdit) {
                                createLeasePromotion();
                            } else {
                                updateLeasePromotion();
                            }
                        }
                    }
                    break;
                case UPLOAD_BANNER_REQUEST_ID:
                    BuildingForRentAttachmentDTO bannerBuildingForRentAttachmentDTO = new BuildingForRentAttachmentDTO();
                    bannerBuildingForRentAttachmentDTO.setContentUri(postUri);
                    bannerBuildingForRentAttachmentDTO.setContentUrl(postUrl);
                    // Banner descriptors are appended in the order their callbacks arrive.
                    mBannerAttachmentDescriptors.add(bannerBuildingForRentAttachmentDTO);
                    bannerImgCount--;
                    ELog.d("aaa", "bannerImgCount:" + bannerImgCount);
                    if (bannerImgCount == 0) {  //当最后一张图片上传完毕
                        if (!isEdit) {
                            createLeasePromotion();
                        } else {
                            updateLeasePromotion();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String error) {
        // A failed upload resets the button, hides the progress and shows a toast; no command is
        // sent.
        mTvPublish.updateState(1);
        hideProgress();
        ToastManager.show(this, R.string.upload_failed);
    }

    /**
     * Dispatches the form's clicks by view id: opening the detail editor, choosing a building, or
     * publishing.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                case R.id.tv_detail:

                    // Passes the current description and image JSON so the editor opens with the
                    // current state; its reply comes back as result code 2.
                    LeaseDetailEditorActivity.actionActivity(PublishLeaseInfoActivity.this, desc, coverAttachments, bannerAttachments);
                    break;
                case R.id.building_container:
                    // Its reply comes back as result code 1 with the chosen building and address.
                    ChooseBuildingActivity.actionActivity(PublishLeaseInfoActivity.this, mCategoryId);
                    break;
                case R.id.tv_publish:
                    // Text fields are read and trimmed here; the phone number is read untrimmed
                    // before validation.
                    area = mEtArea.getText().toString().trim();
                    orientation = mEtOrientation.getText().toString().trim();
                    rentAmount = mEtRentAmount.getText().toString().trim();
                    contacts = mEtContacts.getText().toString().trim();
                    contactPhone = mEtContactPhone.getText().toString();

                    // Checks run in a fixed order, and the first failure shows a toast and stops
                    // the publish.
                    if(mBuildingId == null){
                        ToastManager.show(PublishLeaseInfoActivity.this, "招租楼栋不可为空");
                        return;
                    }
                    if(mAddressId == null){
                        ToastManager.show(PublishLeaseInfoActivity.this, "招租楼栋门牌不可为空");
                        return;
                    }
                    if (Utils.isNullString(area)) {
                        ToastManager.show(PublishLeaseInfoActivity.this, "招租面积不可为空");
                        return;
                    }

                    if(mAreaSearchFlag == TrueOrFalseFlag.TRUE.getCode()){
                        // parseDouble runs only when the numeric input type is on, since the
                        // keyboard and watcher keep the text numeric then.
                        if(Double.parseDouble(area) <= 0){
                            ToastManager.show(PublishLeaseInfoActivity.this, "招租面积应大于0");
                            return;
                        }
                    }

                    if(!mCbRent.isChecked() && !mCbSell.isChecked()){
                        ToastManager.show(PublishLeaseInfoActivity.this, "请选择房源类型");
                        return;
                    }

                    if(mRentAmountFlag == TrueOrFalseFlag.TRUE.getCode()) {
                        if (Utils.isNullString(rentAmount)) {
                            ToastManager.show(PublishLeaseInfoActivity.this, "租金不可为空");
                            return;
                        } else {
                            if (Double.parseDouble(rentAmount) <= 0) {
                                ToastManager.show(PublishLeaseInfoActivity.this, "租金应大于0");
                                return;
                            }
                        }
                    }
                    // The description is filled only through the detail editor, or from the DTO in
                    // edit mode.
                    if (Utils.isNullString(desc)) {
                        ToastManager.show(PublishLeaseInfoActivity.this, "详细信息不可为空");
                        return;
                    }
                    if (Utils.isNullString(contacts)) {
                        ToastManager.show(PublishLeaseInfoActivity.this, "联系人不可为空");
                        return;
                    }
                    if (Utils.isNullString(contactPhone)) {
                        ToastManager.show(PublishLeaseInfoActivity.this, "联系电话不可为空");
                        return;
                    }
                    if (!ValidatorUtil.isPhoneNumber(contactPhone)) {
                        ToastManager.show(PublishLeaseInfoActivity.this, R.string.toast_sign_in_correct_phone);
                        return;
                    }

                    // Parses the cover JSON into upload items and sets the pending count; more
                    // than 1 cover is rejected.
                    if(!Utils.isNullString(coverAttachments)) {
                        coverAttachmentDTOs = new Gson().fromJson(coverAttachments, new TypeToken<List<AttachmentDTO>>(){}.getType());
                        coverImgCount = coverAttachmentDTOs.size();
                        if (coverImgCount > 1) {
                            ToastManager.show(PublishLeaseInfoActivity.this, "封面图最多1张");
                            return;
                        }
                    }
                    // Same for banners, with at most 9 allowed.
                    if(!Utils.isNullString(bannerAttachments)) {
                        bannerAttachmentDTOs = new Gson().fromJson(bannerAttachments, new TypeToken<List<AttachmentDTO>>(){}.getType());
                        bannerImgCount = bannerAttachmentDTOs.size();
                        if (bannerImgCount > 9) {
                            ToastManager.show(PublishLeaseInfoActivity.this, "轮播图片最多9张");
                            return;
                        }
                    }

                    // Descriptors from an earlier attempt are cleared so a retry does not append
                    // to stale upload results.
                    mTvPublish.updateState(1);
                    mCoverAttachmentDescriptors.clear();
                    mBannerAttachmentDescriptors.clear();

                    // Three paths: with no images, submit at once. With a cover, upload only the
                    // cover now; its callback later starts the banners. With banners only, start
                    // all of them here.
                    if (CollectionUtils.isEmpty(coverAttachmentDTOs) && CollectionUtils.isEmpty(bannerAttachmentDTOs)) {
                        if (!isEdit) {
                            createLeasePromotion();
                        } else {
                            updateLeasePromotion();
                        }
                    } else if (CollectionUtils.isNotEmpty(coverAttachmentDTOs)) {//封面图
                        showProgress(getString(R.string.uploading));
                        UploadRequest request = new UploadRequest(PublishLeaseInfoActivity.this, coverAttachmentDTOs.get(0).getContentUri(), PublishLeaseInfoActivity.this);
                        request.setNeedCompress(true);
                        request.setId(UPLOAD_COVER_REQUEST_ID);
                        request.call();
                    } else if (!isUploadBanner && CollectionUtils.isNotEmpty(bannerAttachmentDTOs)) {//轮播图
                        showProgress(getString(R.string.uploading));
                        for (AttachmentDTO attachmentDTO : bannerAttachmentDTOs) {
                            UploadRequest uploadRequest = new UploadRequest(PublishLeaseInfoActivity.this, attachmentDTO.getContentUri(), PublishLeaseInfoActivity.this);
                            uploadRequest.setNeedCompress(true);
                            uploadRequest.setId(UPLOAD_BANNER_REQUEST_ID);
                            uploadRequest.call();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Only turning the switch on opens the picker. The dialog is built once and reused, starting
     * at the calendar's date when it is built. Turning the switch off keeps endDate, but both
     * commands send it only while the switch is on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (datePickerDialog == null) {
                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The date is taken only while the picker view is on screen, and it is
                        // stored as that local day at 00:00:00.000, in milliseconds.
                        if (view.isShown()) {
                            calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            endDate = calendar.getTimeInMillis();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                // Touching outside the dialog does not dismiss it.
                datePickerDialog.setCanceledOnTouchOutside(false);
            }

            datePickerDialog.show();
        }
    }

    /**
     * Maps a URL to a stable cache file name: the MD5 digest of the string's bytes (default
     * charset) is read as a signed BigInteger and made non-negative with abs(), so no '-' appears.
     * The result is written in base 36. The same URL always gives the same name, so saving it
     * again writes to the same file. Leading zero digits are dropped, so name lengths vary.
     */
    public class Md5FileNameGenerator {

        private static final String HASH_ALGORITHM = "MD5";
        /**
         * Base 36 uses the digits 0-9 followed by the letters a-z.
         */
        private static final int RADIX = 10 + 26; // 10 digits + 26 letters
        /**
         * Generates an MD5-based base-36 cache file name for an image from uri
         *
         * @param imageUri origin uri of image
         */
        public String generate(String imageUri) {
            byte[] md5 = getMD5(imageUri.getBytes());
            BigInteger bi = new BigInteger(md5).abs();
            return bi.toString(RADIX);

        }

        /**
         * Returns the 16-byte MD5 digest, or null when the platform has no MD5 provider.
         */
        private byte[] getMD5(byte[] data) {
            byte[] hash = null;
            try {
                MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
                digest.update(data);
                hash = digest.digest();
            } catch (NoSuchAlgorithmException e) {
            }
            return hash;
        }
    }

}
