/*
 * Shows the communities of the current scene in a list and lets the user pick one as the visible
 * range of a bulletin post. onViewCreated reads the starting forum id from the host activity's
 * intent, builds the list inside a UiSceneView, then requests the communities using the scene
 * token. The RestCallback methods fill mCommunityDTOList and switch the scene between loading,
 * empty, failed and loaded. MyAdapter and Holder read that same list, and Holder ticks the row
 * whose default forum id matches scopeId. Tapping a row copies that community's ids and name into
 * the fields, returns them to the caller through setResult and closes the activity.
 */
package com.taltevo.android.vendor.modual.bulletinmanage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.rest.community.ListCommunitiesBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.ui.community.CommunityListCommunitiesBySceneRestResponse;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneCommand;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneResponse;
import com.taltevo.rest.visibility.VisibleRegionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 可见范围选择
 *
 */
public class PostVisibleScopeChoosenForBulletinFragment extends BaseFragment implements RestCallback, UiSceneView.OnUiSceneRetryListener {

    private static final String TAG = PostVisibleScopeChoosenForBulletinFragment.class.getName();

    /**
     * KEY_ID, KEY_DISPLAY and the two region keys name the result extras written by setResult;
     * KEY_SCOPE_ID is the input extra written by buildIntent and read by parseArguments.
     */
    public static final String KEY_ID = "key_id";
    public static final String KEY_DISPLAY = "key_display";
    public static final String KEY_SCOPE_ID = "key_scope_id";
    public static final String KEY_VISIBLE_REGION_ID = "key_visible_region_id";
    public static final String KEY_VISIBLE_REGION_TYPE = "key_visible_region_type";

    /**
     * 论坛ID
     */
    private Long scopeId;
    /**
     * Name of the tapped community, returned as KEY_DISPLAY; it stays null until a row is tapped.
     */
    private String scopeDisplay;
    /**
     * Id of the tapped community; setResult sends 0 in its place while it is null.
     */
    private Long visibleRegionId;
    /**
     * Never reassigned in this class, so every result carries the community region type.
     */
    private Byte visibleRegionType = VisibleRegionType.COMMUNITY.getCode();

    private ListView mListView;
    private FrameLayout mFrameContainer;
    private MyAdapter mAdapter;
    private UiSceneView mUiSceneView;
    /**
     * Backing list shared by MyAdapter, Holder and the click listener; onRestComplete clears and
     * refills it rather than reassigning it.
     */
    private List<CommunityDTO> mCommunityDTOList = new ArrayList<CommunityDTO>();

    /**
     * Builds a launch intent for FragmentLaunch, which hosts this fragment by class name; scopeId
     * becomes the preselected forum that Holder marks with a tick. The caller must start it for a
     * result to receive the extras written by setResult.
     */
    public static Intent buildIntent(Context context, Long scopeId){
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", PostVisibleScopeChoosenForBulletinFragment.class.getName());
        intent.putExtra(KEY_SCOPE_ID, scopeId);
        return intent;
    }

    /**
     * Launches without a scope id, so parseArguments falls back to 0 and no row is ticked unless a
     * community's default forum id is 0.
     */
    public static void actionActivity(Context context){
        FragmentLaunch.launch(context, PostVisibleScopeChoosenForBulletinFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visible_scope_choosen_for_bulletin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are parsed before the views so the first bind sees scopeId. Views and
        // listeners must exist before the request, because its callbacks update mAdapter and
        // mUiSceneView.
        parseArguments();
        initViews();
        initListener();
        listCommunitiesByScene();
    }

    private void parseArguments(){
        Intent args = getActivity().getIntent();
        // Reads from the host activity's intent rather than from fragment arguments, matching
        // buildIntent; a missing extra gives 0L.
        scopeId = args.getLongExtra(KEY_SCOPE_ID, 0L);
    }

    private void initViews(){
        setTitle(R.string.forum_choose_visible_range);

        mFrameContainer = (FrameLayout)findViewById(R.id.frame_container);
        mListView = (ListView)findViewById(R.id.listview);

        mAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // The scene view wraps the list to overlay loading, empty and failed states; it starts in
        // the loaded state until onRestStateChanged reports RUNNING.
        mUiSceneView = new UiSceneView(getActivity(), mListView);
        mFrameContainer.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initListener() {
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mUiSceneView.setOnRetryListener(this);
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCommunityDTOList != null) {
                // The position indexes mCommunityDTOList directly, which holds because this list
                // adds no header rows. A tap overwrites scopeId with the community's default forum
                // id and finishes at once.
                CommunityDTO dto = mCommunityDTOList.get(position);
                if(null != dto){
                    scopeId = dto.getDefaultForumId();
                    scopeDisplay = dto.getName();
                    visibleRegionId = dto.getId();

                    setResult();
                }
            }
        }
    };

    /**
     * Packs the current selection into the result and finishes the host activity. Example: tapping
     * a community with id 5, name "A" and default forum 12 returns KEY_ID 12, KEY_DISPLAY "A",
     * KEY_VISIBLE_REGION_ID 5 and the community region type.
     */
    private void setResult(){
        Intent intent = new Intent();
        intent.putExtra(KEY_ID, scopeId);
        intent.putExtra(KEY_DISPLAY, scopeDisplay);
        // A null id is sent as 0; the conditional mixes int and Long, which promotes the result to
        // a long extra.
        intent.putExtra(KEY_VISIBLE_REGION_ID, visibleRegionId == null ? 0 : visibleRegionId);
        intent.putExtra(KEY_VISIBLE_REGION_TYPE, visibleRegionType);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Asks the server for the communities of the current scene, identified by the token from
     * SceneHelper. Results come back through onRestComplete, onRestError and onRestStateChanged.
     * The retry callback calls this method again.
     */
    private void listCommunitiesByScene(){
        ListCommunitiesBySceneCommand cmd = new ListCommunitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        ListCommunitiesBySceneRequest request = new ListCommunitiesBySceneRequest(getActivity(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onUiSceneRetry() {
        listCommunitiesByScene();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast relies on the request built in listCommunitiesByScene being the only one that
        // reports to this callback.
        CommunityListCommunitiesBySceneRestResponse restResponse = (CommunityListCommunitiesBySceneRestResponse) response;
        if (restResponse.getResponse() != null) {
            ListCommunitiesBySceneResponse listCommunitiesBySceneResponse = restResponse.getResponse();
            List<CommunityDTO> dtos = listCommunitiesBySceneResponse.getDtos();
            // A non-empty list replaces the old contents; an empty one shows the empty scene and
            // leaves mCommunityDTOList as it was.
            if (dtos != null && dtos.size() > 0) {
                mCommunityDTOList.clear();
                mCommunityDTOList.addAll(dtos);
                mAdapter.notifyDataSetChanged();
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            } else {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
            return true;
        }else{
            // A missing payload is shown as a failure, and the method returns false instead of
            // true.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only RUNNING and QUIT change the scene here; other states leave it to onRestComplete or
        // onRestError.
        switch (state){
            case RUNNING:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                break;
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
        }
    }

    /**
     * Adapter over the fragment's mCommunityDTOList; it keeps no copy, so list changes appear
     * after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public CommunityDTO getItem(int position) {
            return mCommunityDTOList == null ? null : mCommunityDTOList.get(position);
        }

        @Override
        public int getCount() {
            return mCommunityDTOList == null ? 0 : mCommunityDTOList.size();
        }

        @Override
        public long getItemId(int position) {
            CommunityDTO dto = getItem(position);
            // The row id is the community id, or 0 when the item or its id is null.
            return (dto != null && dto.getId() != null) ? dto.getId() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and
            // getHolder caches the child views in the view's tag.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.list_item_post_filter_for_bulletin, parent, false);
            }
            Holder holder = getHolder(convertView);
            holder.setData(getItem(position));
            return convertView;
        }
    }

    /**
     * Returns the Holder stored in the row's tag, creating and storing one on first use so
     * findViewById runs once per row view.
     */
    public Holder getHolder(View view){
        Holder holder = (Holder) view.getTag();
        if(holder == null){
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    class Holder {
        private TextView tvDisplayName;
        private ImageView imgChecked;

        public Holder(View view) {
            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            imgChecked = (ImageView) view.findViewById(R.id.img_checked);
        }

        /**
         * Null clears the row. Otherwise the tick shows only when the community's default forum id
         * equals scopeId; for example, scopeId 12 ticks the row whose default forum is 12.
         */
        public void setData(CommunityDTO communityDTO) {
            if (communityDTO == null) {
                tvDisplayName.setText("");
                imgChecked.setVisibility(View.INVISIBLE);

            } else {
                tvDisplayName.setText(communityDTO.getName());

                if (communityDTO.getDefaultForumId() != null && (scopeId != null) && communityDTO.getDefaultForumId().equals(scopeId)) {
                    imgChecked.setVisibility(View.VISIBLE);
                } else {
                    imgChecked.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
