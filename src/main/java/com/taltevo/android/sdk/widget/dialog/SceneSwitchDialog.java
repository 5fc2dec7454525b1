/*
 * Shows a dialog for switching the current scene, with two lists: the user's own scenes grouped
 * under community headers, and a short list of other community scenes that match none of those
 * communities. The constructor builds the views, fills the own list from SceneCache and then the
 * other list from CommunitySceneCache, which needs the community ids and current-scene flag that
 * the own list collects. It then starts a server refresh of the community scenes and a location
 * lookup. Cache changes come back through ChangeNotifier to rebuild the matching list, and the
 * location result marks the nearest community in both lists. dismiss unregisters the observer and
 * stops the location helper.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.CommunitySceneCache;
import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.scene.ListAllCommunityScenesRequest;
import com.taltevo.android.rest.user.ListAllCommunityScenesIfGeoExistRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.map.LocateResultListener;
import com.taltevo.android.sdk.map.LocationMsg;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.scene.SceneChooseActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community.CommunityType;
import com.taltevo.rest.organization.OrganizationMemberStatus;
import com.taltevo.rest.ui.user.ListAllCommunityScenesIfGeoExistCommand;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.SceneType;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;
import com.taltevo.rest.user.SystemInfoResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listens to cache changes for both scene URIs and to location results; both adapters are inner
 * classes that read this dialog's lists and current token directly.
 */
public class SceneSwitchDialog extends Dialog implements ChangeNotifier.ContentListener, LocateResultListener {
    private Context mContext;
    private ChangeNotifier mObserver;
    private View mRoot;
    private ListView mMyListView;
    private SceneSwitchAdapter mMyAdapter;
    /**
     * Rows of the own-scene list; the same list object is handed to SceneSwitchAdapter, so it must
     * be changed in place and followed by notifyDataSetChanged.
     */
    private List<SceneCategory> mMyList = new ArrayList<>();
    /**
     * Every other-community scene kept after filtering, with the current scene moved to the front
     * when it is not one of the user's own.
     */
    private List<SceneDTO> mAllOtherSceneList = new ArrayList<>();
    /**
     * Visible head of mAllOtherSceneList and the backing list of SceneSwitchSimpleAdapter; when it
     * is shorter than mAllOtherSceneList, the "more" action appears.
     */
    private List<SceneDTO> mOtherList = new ArrayList<>();
    /**
     * Community ids of the user's own scenes, filled by initMyScenes and used by initOtherScenes
     * to drop scenes from those communities.
     */
    private List<Long> mMySceneCommunityIds = new ArrayList<>();

    private LinearLayout mLayoutOther;
    private ListView mOtherListView;
    private SceneSwitchSimpleAdapter mOtherAdapter;
    private View mLayoutMoreAction;
    /**
     * Token of the current scene captured in initMyScenes; both adapters compare each row against
     * it to place the check mark.
     */
    private String mSceneToken;
    /**
     * Starts true and turns false once the current token is found among the user's own scenes;
     * initOtherScenes then stops pinning it to the front.
     */
    private boolean mIsCurrentSceneOther = true;
    /**
     * Dialog style from the saved system info, defaulting to 1; any other value hides the
     * other-scene section and the "more" action.
     */
    private int dialogStyle = 1;

    /**
     * Views must exist before initData, because the init methods notify adapters and toggle
     * layouts created in initView.
     */
    public SceneSwitchDialog(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
        // Registered after the first synchronous fill, so the cache rewrite done by
        // loadOtherScenes's callback reaches onContentDirty and rebuilds the other list.
        mObserver = new ChangeNotifier(mContext, new Uri[]{CacheProvider.CacheUri.SCENE, CacheProvider.CacheUri.COMMUNITY_SCENE}, this).register();

        // Location is requested once; the fix arrives in locateResult, which starts the
        // nearest-community lookup.
        mMapHelper = new MapHelper(mContext);
        mMapHelper.locate(this);
    }

    /**
     * params and lp are both taken from getWindow().getAttributes(), so the gravity and width
     * changes are made on the window's attribute object.
     */
    private void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Android only accepts requestFeature before content is set, so this must stay ahead of
        // setContentView below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        onWindowAttributesChanged(params);

        setCanceledOnTouchOutside(true);
        // Four fifths of the display width, multiplied before the integer division; a 1080 px
        // display gives 864.
        lp.width = StaticUtils.getDisplayWidth() * 4 / 5;

        // Inflated without a parent, so the layout params passed to setContentView decide the
        // root's size: full width and height fitted to the content.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.dialog_scene_switch, null);
        setContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMyListView = (ListView) findViewById(R.id.list_my);
        mMyAdapter = new SceneSwitchAdapter(mContext, mMyList);
        mMyListView.setAdapter(mMyAdapter);

        mLayoutOther = (LinearLayout) findViewById(R.id.layout_other);
        mOtherListView = (ListView) findViewById(R.id.list_other);
        mOtherAdapter = new SceneSwitchSimpleAdapter(mContext, mOtherList);
        mOtherListView.setAdapter(mOtherAdapter);

        mLayoutMoreAction = findViewById(R.id.layout_more_action);
        // The "more" entry hands over to the full scene chooser and closes this dialog.
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneChooseActivity.actionActivity(mContext);
                dismiss();
            }
        });
    }

    /**
     * The "more" row shows only in style 1 and only when the visible list was cut short; for
     * example, 7 filtered scenes with 3 shown makes it visible.
     */
    private void updateUI(){
        mLayoutMoreAction.setVisibility((mOtherList.size() < mAllOtherSceneList.size() && dialogStyle == 1) ? View.VISIBLE : View.GONE);
    }


    private void initData() {
        // A missing saved info or missing style leaves dialogStyle at its default of 1.
        SystemInfoResponse res = LocalPreferences.getUserSystemInfo(mContext);
        if (res != null && res.getAddressDialogStyle() != null) {
            dialogStyle = res.getAddressDialogStyle();
        }
        // Order matters: initOtherScenes relies on mMySceneCommunityIds and mIsCurrentSceneOther
        // set by initMyScenes, and its topCount depends on mMyList's size.
        initMyScenes();
        initOtherScenes();
        loadOtherScenes();
    }

    /**
     * Rebuilds the own list from SceneCache after sorting it with MySceneComparator. A row shows a
     * community header only when its community id differs from the previous row's. For example,
     * ids 10, 10, 12 give header flags true, false, true.
     */
    private void initMyScenes() {
        mSceneToken = SceneHelper.getToken();
        SceneDTO tempSceneDto = null;
        mMyList.clear();
        mMySceneCommunityIds.clear();
        List<SceneDTO> list = SceneCache.getAll(mContext);
        Collections.sort(list, MySceneComparator);
        // Starting at 0 makes the first row with a non-zero community id get a header; a null id
        // is carried forward as 0.
        long tempCommunityId = 0;
        for (int i = 0; i < list.size(); i++) {
            SceneDTO dto = list.get(i);
            SceneCategory sceneCategory = new SceneCategory();
            sceneCategory.sceneDto = dto;
            sceneCategory.titleName = dto.getCommunityName();
            sceneCategory.titleType = dto.getCommunityType().byteValue();
            // A row with a null community id never gets showTitle set, so it keeps the default
            // false and shows no header.
            if (dto.getCommunityId() != null) {
                mMySceneCommunityIds.add(dto.getCommunityId());
                if (dto.getCommunityId().longValue() != tempCommunityId) {
                    sceneCategory.showTitle = true;
                } else {
                    sceneCategory.showTitle = false;
                }
            }

            tempCommunityId = dto.getCommunityId() != null ? dto.getCommunityId() : 0L;
            mMyList.add(sceneCategory);
            // Marks the current scene as one of the user's own and remembers it, so it can seed
            // the last related choice below.
            if (dto.getSceneToken().equals(SceneHelper.getToken())) {
                mIsCurrentSceneOther = false;
                tempSceneDto = dto;
            }
        }
        if (mMyList.size() > 0) {
            mMyAdapter.notifyDataSetChanged();
        }

        // The last related choice is written only when none is saved yet; if the current scene is
        // not among these, tempSceneDto is still null when written.
        SceneDTO related = SceneHelper.lastRelatedSceneChoose();
        if (related == null) {
            SceneHelper.saveLastRelatedSceneChoose(tempSceneDto);
        }
        updateUI();
    }

    /**
     * Rebuilds the other list from the community-scene cache, stored under the request's api key.
     * An empty or null cache hides the whole section.
     */
    private void initOtherScenes() {
        mAllOtherSceneList.clear();
        mOtherList.clear();
        List<SceneDTO> allSameCitySceneList = CommunitySceneCache.getAll(mContext, getApiKey());
        if (allSameCitySceneList == null || allSameCitySceneList.size() == 0) {
            mLayoutOther.setVisibility(View.GONE);
            updateUI();
            return;
        }

        int mySceneCount = (mMyList == null) ? 0 : mMyList.size();
        // Fills the dialog up to five rows in total, but always shows at least one other scene; 2
        // own scenes allow 3 others, and 6 own scenes allow 1.
        int topCount = ((mySceneCount < 5) ? 5 - mySceneCount : 1);

        for (SceneDTO sceneDTO : allSameCitySceneList) {
            if (sceneDTO == null) {
                continue;
            }
            // Scenes without a community id are always kept; others are dropped when the user
            // already has a scene in that community.
            if (sceneDTO.getCommunityId() == null || !mMySceneCommunityIds.contains(sceneDTO.getCommunityId())) {
                // The current scene, when not one of the user's own, goes to the front so that it
                // falls inside the visible slice.
                if (mIsCurrentSceneOther && sceneDTO.getSceneToken().equals(SceneHelper.getToken())) {
                    mAllOtherSceneList.add(0, sceneDTO);
                    continue;
                }
                mAllOtherSceneList.add(sceneDTO);
            }
        }
        // Caps the slice at the number of available scenes; 3 wanted out of 2 available gives 2.
        if (topCount > mAllOtherSceneList.size()) {
            topCount = mAllOtherSceneList.size();
        }
        // The sublist view is copied into mOtherList, which the adapter holds by reference.
        mOtherList.addAll(mAllOtherSceneList.subList(0, topCount));

        // Even with scenes available, styles other than 1 hide the section.
        if (mOtherList.size() > 0 && dialogStyle == 1) {
            mLayoutOther.setVisibility(View.VISIBLE);
            mOtherAdapter.notifyDataSetChanged();
            updateUI();
        } else {
            mLayoutOther.setVisibility(View.GONE);
            updateUI();
        }
    }

    /**
     * Builds a throwaway request only to read its api key, the same key loadOtherScenes uses when
     * writing the cache, so reads and writes hit the same entries.
     */
    private String getApiKey() {
        ListAllCommunityScenesRequest request = new ListAllCommunityScenesRequest(mContext);
        return request.getApiKey();
    }

    /**
     * Fetches fresh community scenes and replaces the cached entries. The list is not touched
     * here; the cache write fires onContentDirty, which rebuilds it. On error, the cached list
     * stays as it is.
     */
    private void loadOtherScenes() {
        ListAllCommunityScenesRequest request = new ListAllCommunityScenesRequest(mContext);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                UserListUserRelatedScenesRestResponse resp = (UserListUserRelatedScenesRestResponse) response;
                List<SceneDTO> data = resp.getResponse();
                CommunitySceneCache.deleteOldThenInsertNew(getContext(), getApiKey(), data);
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String message) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }
        });
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * Asks the server for community scenes at the given coordinates, with a page size of 1 so only
     * the first, nearest result is returned.
     */
    private void listAllCommunityScenesIfGeoExist(Double latitude,Double longitude) {
        ListAllCommunityScenesIfGeoExistCommand cmd = new ListAllCommunityScenesIfGeoExistCommand();
        cmd.setLatitude(latitude);
        cmd.setLongitude(longitude);
        cmd.setPageSize(1);
        ListAllCommunityScenesIfGeoExistRequest request = new ListAllCommunityScenesIfGeoExistRequest(mContext, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                if (response != null){
                    UserListUserRelatedScenesRestResponse resp = (UserListUserRelatedScenesRestResponse) response;
                    List<SceneDTO> sceneDtos = resp.getResponse();
                    if (sceneDtos != null && sceneDtos.size() >0 && sceneDtos.get(0).getCommunityId() != null){
                        SceneDTO dto = sceneDtos.get(0);
                        long communityId = dto.getCommunityId();
                        // Rows before the match get isMostNear cleared, and the loop stops at the
                        // first row with the matching community id. Rows after it keep whatever
                        // flag they had.
                        for (int i = 0; i < mMyList.size(); i++) {
                            if (mMyList.get(i).sceneDto.getCommunityId() != null && communityId == mMyList.get(i).sceneDto.getCommunityId()){
                                mMyList.get(i).isMostNear = true;
                                mMyAdapter.notifyDataSetChanged();
                                break;
                            }else{
                                mMyList.get(i).isMostNear = false;
                            }
                        }
                        // The matching other scene is moved to the front. The break right after
                        // changing the list keeps the for-each from iterating a modified list.
                        for (SceneDTO dstDto : mOtherList) {
                            if (dstDto.getCommunityId() != null && communityId == dstDto.getCommunityId()){
                                mOtherList.remove(dstDto);
                                mOtherList.add(0,dstDto);
                                mOtherAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String message) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }
        });
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * The observer is nulled after unregistering, so a second dismiss does not unregister it
     * again; location updates are stopped as well.
     */
    @Override
    public void dismiss() {
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        if (mMapHelper != null) {
            mMapHelper.onStop();
        }
        super.dismiss();
    }

    @Override
    public void onContentDirty(Uri uri) {
        if (uri.equals(CacheProvider.CacheUri.SCENE)) {
            initMyScenes();
        } else if (uri.equals(CacheProvider.CacheUri.COMMUNITY_SCENE)) {
            initOtherScenes();
        }
    }

    /**
     * Row model for the own list: titleName and titleType come from the scene's community,
     * showTitle marks the first row of a community group, and isMostNear is set by the location
     * lookup.
     */
    class SceneCategory {
        String titleName;
        int titleType;
        boolean showTitle;
        SceneDTO sceneDto;
        boolean isMostNear;//Most Near
    }

    /**
     * Adapter over mMyList that shows each scene with an optional community header, status icon,
     * nearest tag and check mark.
     */
    private class SceneSwitchAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<SceneCategory> mData;

        public SceneSwitchAdapter(Context context, List<SceneCategory> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SceneCategory getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row object's hashCode, so it changes when initMyScenes builds new row
            // objects.
            SceneCategory dto = getItem(position);
            return dto == null ? 0 : dto.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_scene_switch, parent, false);
            }

            SceneCategory item = getItem(position);
            Holder holder = getHolder(convertView);
            holder.bindView(position, item);
            return convertView;
        }

        /**
         * Caches the holder in the view's tag, so recycled rows skip the findViewById lookups.
         */
        public Holder getHolder(View view) {
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }
            return holder;
        }

        // 持有类
        class Holder {
            public View layoutType;
            public ImageView imgType;
            public ImageView imgTypeCheck;
            public ImageView imgCheck;
            public TextView tvAddr;
            public TextView tvType;
            private View layoutClick;

            public Holder(View view) {
                layoutType = view.findViewById(R.id.layout_type);
                imgType = (ImageView) view.findViewById(R.id.img_type);
                imgTypeCheck = (ImageView) view.findViewById(R.id.img_type_check);
                imgCheck = (ImageView) view.findViewById(R.id.img_check);
                tvAddr = (TextView) view.findViewById(R.id.tv_addr);
                tvType = (TextView) view.findViewById(R.id.tv_type);
                layoutClick = view.findViewById(R.id.layout_click);
            }

            /**
             * Sets the name (the alias when present, otherwise the name), an optional status icon,
             * and the header, then picks which area is clickable from the scene type.
             */
            public void bindView(int pos, SceneCategory sceneCategory) {
                if (sceneCategory == null || sceneCategory.sceneDto == null){
                    return;
                }
                SceneDTO entity = sceneCategory.sceneDto;
                String displayName;
                if (Utils.isNullString(entity.getAliasName())) {
                    displayName = entity.getName();
                } else {
                    displayName = entity.getAliasName();
                }
                if (entity.getStatus() != null) {
                    ImageSpan span = null;
                    if (entity.getStatus() != null) {
                        // Both waiting states share the pending icon, ACTIVE gets the joined icon,
                        // and status code 5 gets a third icon; any other status shows plain text.
                        if (entity.getStatus().byteValue() == OrganizationMemberStatus.WAITING_FOR_ACCEPTANCE.getCode() || entity.getStatus().byteValue() == OrganizationMemberStatus.WAITING_FOR_APPROVAL.getCode()) {
                            span = new ImageSpan(mContext, R.drawable.address_switch_tag_pending_icon, ImageSpan.ALIGN_BOTTOM);
                        } else if (entity.getStatus().byteValue() == OrganizationMemberStatus.ACTIVE.getCode()) {
                            span = new ImageSpan(mContext, R.drawable.address_switch_tag_joined_icon, ImageSpan.ALIGN_BOTTOM);
                        } else if (entity.getStatus().byteValue() == 5) {
                            span = new ImageSpan(mContext, R.drawable.address_switch_tag_example_icon, ImageSpan.ALIGN_BOTTOM);
                        }
                    }
                    if (span != null) {
                        // Two spaces are appended and the image replaces only the last one, so one
                        // space separates name and icon; "Park" becomes length 6 with the icon at
                        // index 5.
                        SpannableString spanStr = new SpannableString(displayName + "  ");
                        spanStr.setSpan(span, spanStr.length() - 1, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvAddr.setText(spanStr);
                    } else {
                        tvAddr.setText(displayName);
                    }
                } else {
                    tvAddr.setText(displayName);
                }

                if (sceneCategory.showTitle) {
                    layoutType.setVisibility(View.VISIBLE);

                    // The nearest row gets the tag appended to the community title and highlighted
                    // with keywordHighlight.
                    if (sceneCategory.isMostNear ) {
                        String contentStr = sceneCategory.titleName +" [最近]";
                        SpannableStringBuilder ssContent = keywordHighlight("[最近]", contentStr);
                        tvType.setText(ssContent,TextView.BufferType.SPANNABLE);
                    } else {
                        tvType.setText(sceneCategory.titleName);
                    }

                } else {
                    layoutType.setVisibility(View.GONE);
                }
                // titleType comes from the community type byte; 0 picks the community icon, and
                // any other value picks the building icon.
                if (sceneCategory.titleType == 0) {
                    imgType.setImageResource(R.drawable.logon_address_select_community_icon);
                } else {
                    imgType.setImageResource(R.drawable.logon_address_select_building_icon);
                }

                // The listener reads mMyList at this position when clicked, then sets the scene as
                // current, records it as the last related choice, and closes the dialog.
                MildClickListener mildClickListener = new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        SceneCategory item = mMyList.get(pos);
                        SceneHelper.update(item.sceneDto);
                        SceneHelper.saveLastRelatedSceneChoose(item.sceneDto);
                        dismiss();
                    }
                };
                SceneType type = SceneType.fromCode(entity.getSceneType());
                layoutType.setOnClickListener(mildClickListener);
                layoutClick.setOnClickListener(mildClickListener);

                // For DEFAULT and PARK_TOURIST scenes, the header itself is the tap target and
                // carries the check mark, and tvType is overwritten with the scene name in place
                // of the community title. Other types disable the header and show a separate row
                // with its own check.
                if (type != null && (type == SceneType.DEFAULT || type == SceneType.PARK_TOURIST)) {
                    layoutType.setEnabled(true);
                    layoutClick.setVisibility(View.GONE);
                    imgTypeCheck.setVisibility(entity.getSceneToken().equals(mSceneToken) ? View.VISIBLE : View.INVISIBLE);
                    imgCheck.setVisibility(View.INVISIBLE);
                    if (sceneCategory.isMostNear ) {
                        String contentStr = displayName +" [最近]";
                        SpannableStringBuilder ssContent = keywordHighlight("[最近]", contentStr);
                        tvType.setText(ssContent,TextView.BufferType.SPANNABLE);
                    } else {
                        tvType.setText(displayName);
                    }
                } else {
                    layoutType.setEnabled(false);
                    layoutClick.setVisibility(View.VISIBLE);
                    imgTypeCheck.setVisibility(View.INVISIBLE);
                    imgCheck.setVisibility(entity.getSceneToken().equals(mSceneToken) ? View.VISIBLE : View.INVISIBLE);
                }
            }

        }

    }

    /**
     * Adapter over mOtherList that shows each scene's icon, name and current-scene check.
     */
    class SceneSwitchSimpleAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<SceneDTO> mData;

        public SceneSwitchSimpleAdapter(Context context, List<SceneDTO> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SceneDTO getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            SceneDTO dto = getItem(position);
            return dto == null ? 0 : dto.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_scene_switch_simple, parent, false);
            }

            SceneDTO item = getItem(position);
            Holder holder = getHolder(convertView);
            holder.bindView(position, item);
            return convertView;
        }

        public Holder getHolder(View view) {
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }
            return holder;
        }

        // 持有类
        class Holder {
            public View viewContainer;
            public ImageView imgType;
            public ImageView imgCheck;
            public TextView tvAddr;

            public Holder(View view) {
                viewContainer = view;
                imgType = (ImageView) view.findViewById(R.id.img_type);
                imgCheck = (ImageView) view.findViewById(R.id.img_check);
                tvAddr = (TextView) view.findViewById(R.id.tv_addr);
            }

            public void bindView(int pos, SceneDTO entity) {
                if (entity != null) {
                    // Community type 0 picks the community icon, and any other value picks the
                    // building icon, the same as in the own list.
                    if (entity.getCommunityType().byteValue() == 0) {
                        imgType.setImageResource(R.drawable.logon_address_select_community_icon);
                    } else {
                        imgType.setImageResource(R.drawable.logon_address_select_building_icon);
                    }

                    if (!Utils.isNullString(entity.getAliasName())) {
                        tvAddr.setText(entity.getAliasName());
                    } else {
                        tvAddr.setText(entity.getName());
                    }
                    if (entity.getSceneToken().equals(mSceneToken)) {
                        imgCheck.setVisibility(View.VISIBLE);
                    } else {
                        imgCheck.setVisibility(View.INVISIBLE);
                    }
                    // A tap only updates the current scene and dismisses; unlike the own list, it
                    // does not save the last related choice.
                    viewContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SceneHelper.update(getItem(pos));
                            dismiss();
                        }
                    });
                } else {
                    // Clears the listener so that a recycled view bound to a null item keeps no
                    // earlier click target.
                    viewContainer.setOnClickListener(null);
                }

            }
        }

    }

    /**
     * Orders own scenes for grouping. Within one community type, scenes sort by community id
     * ascending (null counts as 0), then by entity id. Across types, a COMMERCIAL left side sorts
     * first and a RESIDENTIAL left side sorts last; other type pairs compare equal.
     */
    private Comparator<SceneDTO> MySceneComparator = new Comparator<SceneDTO>() {
        @Override
        public int compare(SceneDTO lhs, SceneDTO rhs) {
            if (lhs.getCommunityType().byteValue() == rhs.getCommunityType().byteValue()) {
                long lId = lhs.getCommunityId() == null ? 0L : lhs.getCommunityId();
                long rId = rhs.getCommunityId() == null ? 0L : rhs.getCommunityId();
                if (lId != rId) {
                    return lId < rId ? -1 : 1;
                } else {
                    Entity lEntity = EntityHelper.toEntity(lhs);
                    Entity rEntity = EntityHelper.toEntity(rhs);
                    if (lEntity.getId() > rEntity.getId()) {
                        return 1;
                    }
                    if (lEntity.getId() < rEntity.getId()) {
                        return -1;
                    }

                }
            } else {
                if (lhs.getCommunityType().byteValue() == CommunityType.RESIDENTIAL.getCode()) {
                    return 1;
                } else if (lhs.getCommunityType().byteValue() == CommunityType.COMMERCIAL.getCode()) {
                    return -1;
                }
            }
            return 0;
        }
    };


    /**
     * 根据关键字加高亮显示
     * @param hightlightStr 需要高亮显示的文字
     * @param content 完整内容
     */
    private SpannableStringBuilder keywordHighlight(String hightlightStr, String content) {
        // Returns null when either string is empty. Otherwise the spans cover the first occurrence
        // of the keyword: a click span with no underline, a color, the default typeface and a
        // size.
        SpannableStringBuilder stringBuilder = null;
        if(!Utils.isNullString(hightlightStr) && !Utils.isNullString(content)){
            stringBuilder = new SpannableStringBuilder(content);
            String keyword = hightlightStr;        //得到要高亮的文字
            int start = 0;
            // Callers append the tag at the end, so the first occurrence is the tag unless the
            // title already contains it.
            int startPos = content.indexOf(keyword, start);
            int endPos = startPos + keyword.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//设置点击后无下划线效果
                }
                @Override
                public void onClick(View view) {
                }
            };
            stringBuilder.setSpan(clickableSpan, startPos, endPos, 0);
            //设置前景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(com.taltevo.android.sdk.widget.R.color.sdk_color_007));
            stringBuilder.setSpan(foregroundColorSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体
            TypefaceSpan typefaceSpan = new TypefaceSpan("default");
            stringBuilder.setSpan(typefaceSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体大小
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14,true);
            stringBuilder.setSpan(absoluteSizeSpan,startPos,endPos,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return stringBuilder;
    }

    /**
     * Created in the constructor; both locateResult and dismiss stop it.
     */
    private MapHelper mMapHelper;

    @Override
    public void locateResult(LocationMsg locationMsg) {
        // Stops locating after the first fix, so the nearest-community request is made once per
        // fix received.
        mMapHelper.onStop();
        double mLatitude = locationMsg.getLatitude();
        double mLongitude = locationMsg.getLongitude();
        listAllCommunityScenesIfGeoExist(mLatitude,mLongitude);
    }
}
