/*
 * Lets the user pick who handles the next step of a flow case. On start it reads the launch extras
 * and asks the server for the processor selections for the button and user type. It then merges
 * those with any earlier picks passed in as JSON, so previously chosen rows come back. Rows live
 * in mData, a list the adapter shares by reference, so every change is a mutation followed by
 * notifyDataSetChanged. Manager and position rows open PersonChooseActivity, whose picks return as
 * ChoosenStaffData events; other rows just toggle. Confirm posts the checked rows as an
 * EventSelectionData event and closes the screen.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.workflow.model.ChoosenStaffData;
import com.taltevo.android.vendor.modual.workflow.model.EventSelectionData;
import com.taltevo.android.vendor.modual.workflow.model.FlowUserSelectionCheck;
import com.taltevo.android.vendor.modual.workflow.rest.ListButtonProcessorSelectionsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowUserSelectionDTO;
import com.taltevo.rest.flow.FlowUserSelectionType;
import com.taltevo.rest.flow.ListButtonProcessorSelectionsCommand;
import com.taltevo.rest.flow.ListButtonProcessorSelectionsRestResponse;
import com.taltevo.rest.flow.ListFlowUserSelectionResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>下一步处理人选择</p>
 */
public class NextSectionHandllerActivity extends BaseFragmentActivity implements RestCallback{

    /**
     * Extra keys written by actionActivityForResult and read by parseParams; both sides must use
     * the same keys.
     */
    private static final String BUTTON_ID = "buttonId";
    private static final String FLOW_CASE_ID = "flow_case_id";
    private static final String FLOW_USER_TYPE = "flowUserType";
    private static final String POSITION = "position";
    private static final String EXTRA_DATA = "data";
    /**
     * Set in onCreate and used as the context for the adapter, the request, dialogs and toasts.
     */
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private long mButtonId;
    private long mFlowCaseId;
    private String mFlowUserType;
    private Integer mPosition;
    /**
     * JSON form of an EventSelectionData holding earlier picks; onRestComplete parses it to
     * restore their state.
     */
    private String mJsonData;
    private SectionAdapter mSectionAdapter;
    /**
     * Row models, the same list object handed to SectionAdapter; it is cleared and refilled rather
     * than replaced, so the adapter keeps seeing it.
     */
    private List<FlowUserSelectionCheck> mData;

    /**
     * Starts the screen with startActivity, so the outcome comes back as an EventBus post from the
     * confirm menu rather than as an activity result. A negative position is stored as 0, and data
     * may be null or the JSON of earlier picks.
     */
    public static void actionActivityForResult(Activity activity, long buttonId, long floeCaseId, String flowUserType, int position, String data){
        Intent intent = new Intent(activity, NextSectionHandllerActivity.class);
        intent.putExtra(BUTTON_ID, buttonId);
        intent.putExtra(FLOW_CASE_ID, floeCaseId);
        intent.putExtra(FLOW_USER_TYPE, flowUserType);
        intent.putExtra(POSITION, position < 0 ? 0 : position);
        intent.putExtra(EXTRA_DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_section_handler);
        mActivity = this;
        init();
    }

    /**
     * Order matters: initData sends the request using the parsed ids and sets the adapter on the
     * view that initView looks up.
     */
    private void init(){
        parseParams();
        initView();
        initData();
    }

    private void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // 设置布局管理器
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(llm);
    }

    private void parseParams(){
        //取出传递过来的参数
        Intent intent = getIntent();
        if(intent != null){
            // -1 marks a missing button id, and listButtonProcessorSelections then leaves the
            // command's button id unset.
            mButtonId = intent.getLongExtra(BUTTON_ID, -1);
            mFlowCaseId = intent.getLongExtra(FLOW_CASE_ID, 0);
            mFlowUserType = intent.getStringExtra(FLOW_USER_TYPE);
            mPosition = intent.getIntExtra(POSITION, 0);
            mJsonData = intent.getStringExtra(EXTRA_DATA);
        }
    }

    private void initData(){
        mData = new ArrayList<>();
        mSectionAdapter = new SectionAdapter(mActivity, mData);
        mRecyclerView.setAdapter(mSectionAdapter);
        listButtonProcessorSelections();
    }


    /**
     * Builds the command from the launch extras and runs it; rows are filled in onRestComplete,
     * and the progress display follows onRestStateChanged.
     */
    private void listButtonProcessorSelections() {
        ListButtonProcessorSelectionsCommand cmd = new ListButtonProcessorSelectionsCommand();
        if (mButtonId >= 0) {
            cmd.setButtonId(mButtonId);
        }
        cmd.setFlowUserType(mFlowUserType);

        ListButtonProcessorSelectionsRequest request = new ListButtonProcessorSelectionsRequest(mActivity,cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Rebuilds the rows from the server list. For each server selection a fresh row is made.
        // If the launch JSON holds an earlier row with the same id, that earlier object takes its
        // place, so its checked flag, label and staff extra survive. Example: the server returns
        // ids 5 and 7, and the earlier picks hold id 7 checked. Row 5 comes back unchecked, while
        // row 7 is the earlier object and is still checked. With duplicate ids among the earlier
        // picks, the last match wins.
        ListButtonProcessorSelectionsRestResponse listButtonProcessorSelectionsRestResponse = ((ListButtonProcessorSelectionsRestResponse) response);
        ListFlowUserSelectionResponse listFlowUserSelectionResponse = listButtonProcessorSelectionsRestResponse.getResponse();
        if (listFlowUserSelectionResponse != null) {
            List<FlowUserSelectionDTO> tempList = listFlowUserSelectionResponse.getSelections();
            mData.clear();
            EventSelectionData temp = GsonHelper.fromJson(mJsonData,EventSelectionData.class);
            for (int i = 0; i < tempList.size(); i++) {
                FlowUserSelectionCheck check = new FlowUserSelectionCheck();
                check.setDto(tempList.get(i));
                if(temp != null && temp.getSelectionChecks() != null && temp.getSelectionChecks().size() > 0){
                    List<FlowUserSelectionCheck> mList = temp.getSelectionChecks();
                    for(int j=0;j<mList.size();j++){
                        FlowUserSelectionCheck sCheck = mList.get(j);
                        if(check.getDto().getId().longValue() == sCheck.getDto().getId().longValue()){
                            check = sCheck;
                        }
                    }
                }
                mData.add(check);
            }

            if (mData != null) {
                mSectionAdapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only hides the progress; the row list keeps whatever it held before.
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // QUIT also shows a toast, while RUNNING and DONE only switch the progress display.
        switch (state){
            case QUIT:
                hideProgress();
                ToastManager.toast(mActivity, R.string.my_task_submit_quit);
                break;
            case RUNNING:
                showProgress();
                break;
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }

    /**
     * 指定menu
     *
     * @param menu 添加item
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单点击事件
     *
     * @param item 点击事件
     * @return 是否处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = false;
        switch (item.getItemId()) {
            case R.id.menu_confirm:{
                //get data
                EventSelectionData eventSelectionData = new EventSelectionData();
                ArrayList<FlowUserSelectionCheck> dataList = new ArrayList<>();
                eventSelectionData.setSelectionChecks(dataList);
                for(int i=0;i<mData.size();i++){
                    FlowUserSelectionCheck check = mData.get(i);
                    if(check.isCkeck()){
                        dataList.add(check);
                    }
                }
                // With nothing checked, a dialog is shown and true is returned, which keeps the
                // screen open; the dialog button only dismisses it.
                if(dataList.size() == 0){
                    new AlertDialog.Builder(mActivity)
                            .setMessage("\u672a\u9009\u62e9\u4e0b\u4e00\u6b65\u5904\u7406\u4eba")
                            .setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                    return true;
                }
                // post success
                EventBus.getDefault().post(eventSelectionData);
                finish();
            }
            // falls through to the default handling
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }

    /**
     * Row index of the last manager or position row opened through its content area. onEvent uses
     * it when the returned selection is empty, since that branch does not read the event's parent
     * position.
     */
    private int mChooseChildrenPosition;

    @Subscribe
    public void onEvent(ChoosenStaffData eventData){

        if(eventData != null && eventData.getChoosenList() != null && eventData.getChoosenList().size() > 0){
            if(eventData.isChoosenAll()){
                mData.get(eventData.getParentPosition()).setContent("\u5168\u90e8");
            }else{
                String names = "";
                for(int i=0;i<eventData.getChoosenList().size();i++){
                    if(i!=eventData.getChoosenList().size()-1){
                        names = names + eventData.getChoosenList().get(i).getName() + ",";
                    }else{
                        names = names + eventData.getChoosenList().get(i).getName();
                    }
                    mData.get(eventData.getParentPosition()).setContent(names);
                }
            }
            mData.get(eventData.getParentPosition()).setExtra(eventData);
            mData.get(eventData.getParentPosition()).setCkeck(true);
            mSectionAdapter.notifyDataSetChanged();
        }else{

            mData.get(mChooseChildrenPosition).setContent("");
            mData.get(mChooseChildrenPosition).setExtra(null);
            mData.get(mChooseChildrenPosition).setCkeck(false);
            mSectionAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Views for one row: name, content label, checkbox, navigation arrow and the clickable content
     * area.
     */
    private static class SectionHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public CheckBox mCheckBox;
        public TextView mSectionName;
        public TextView mSectionContent;
        public ImageView mNavigationImg;
        public RelativeLayout mLayoutContent;
        public SectionHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mSectionName = (TextView) mRoot.findViewById(R.id.tv_section_name);
            mSectionContent = (TextView) mRoot.findViewById(R.id.tv_section_content);
            mLayoutContent = (RelativeLayout) mRoot.findViewById(R.id.layout_content);
            mCheckBox = (CheckBox) mRoot.findViewById(R.id.checkbox);
            mNavigationImg = (ImageView) mRoot.findViewById(R.id.img_navigation);
        }

        /**
         * A null content is shown as empty text.
         */
        public void bindData(FlowUserSelectionCheck check ){
            mSectionName.setText(check.getDto().getSelectionName());
            mSectionContent.setText( check.getContent() == null ? "" : check.getContent() );

        }

        /**
         * Applies the row drawable and the given checked state to the checkbox.
         */
        public void check(boolean isChecked){
            if(isChecked){
                mCheckBox.setButtonDrawable(R.drawable.checkbox_common_item);
                mCheckBox.setChecked(true);
            }else{
                mCheckBox.setButtonDrawable(R.drawable.checkbox_common_item);
                mCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Inner class, so its click handlers can write mChooseChildrenPosition and launch from the
     * activity.
     */
    private class SectionAdapter extends RecyclerView.Adapter{

        private List<FlowUserSelectionCheck> mDtoList;

        private Context mContext;

        public SectionAdapter(Context context, List<FlowUserSelectionCheck> flowUserSelectionDTOList){
            this.mContext = context;
            this.mDtoList = flowUserSelectionDTOList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root's layout params are not resolved against
            // the RecyclerView.
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_next_section_select, null);
            return new SectionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SectionHolder vh = (SectionHolder) holder;
            final FlowUserSelectionCheck flowUserSelectionCheck = mDtoList.get(position);
            vh.bindData(flowUserSelectionCheck);

            // Only manager and position rows show the arrow; INVISIBLE keeps its space, so row
            // contents stay aligned.
            if(FlowUserSelectionType.MANAGER.getCode().equals(flowUserSelectionCheck.getDto().getSelectType()) || FlowUserSelectionType.POSITION.getCode().equals(flowUserSelectionCheck.getDto().getSelectType())){
                vh.mNavigationImg.setVisibility(View.VISIBLE);
            }else{
                vh.mNavigationImg.setVisibility(View.INVISIBLE);
            }


            vh.check(flowUserSelectionCheck.isCkeck());
            // The listener captures this row object and position at bind time, and a rebind
            // replaces both.
            vh.mCheckBox.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {

                    // For manager and position rows, checking means choose all, which sets the
                    // flag and the fixed label; unchecking drops the label and any stored staff
                    // picks.
                    if(FlowUserSelectionType.MANAGER.getCode().equals(flowUserSelectionCheck.getDto().getSelectType()) || FlowUserSelectionType.POSITION.getCode().equals(flowUserSelectionCheck.getDto().getSelectType())){
                        if(!flowUserSelectionCheck.isCkeck()){
                            flowUserSelectionCheck.setChooseAll(true);
                            flowUserSelectionCheck.setContent("\u5168\u90e8");
                            vh.mSectionContent.setText("\u5168\u90e8");

                        }else{
                        flowUserSelectionCheck.setChooseAll(false);
                            vh.mSectionContent.setText("");
                            flowUserSelectionCheck.setExtra(null);
                            flowUserSelectionCheck.setContent(null);
                        }
                    }




                    // The view is toggled from the old flag before the flag itself is flipped, so
                    // both end in the same new state.
                    vh.check(!flowUserSelectionCheck.isCkeck());
                    flowUserSelectionCheck.setCkeck(flowUserSelectionCheck.isCkeck() ? false : true);

                }
            });

            // Tapping the row body either opens staff selection or, for other types, toggles the
            // check just like the box.
            vh.mLayoutContent.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    if(FlowUserSelectionType.MANAGER.getCode().equals(flowUserSelectionCheck.getDto().getSelectType()) || FlowUserSelectionType.POSITION.getCode().equals(flowUserSelectionCheck.getDto().getSelectType())){//选人类型，能够进入选择页面
                        mChooseChildrenPosition = position;
                        // Passes the row position, which onEvent later uses as the parent
                        // position, along with the choose-all flag, case id, selection id and
                        // belong type. It also passes the row's earlier event as JSON, or an empty
                        // string when there is none.
                        PersonChooseActivity.actionActivityForResult(NextSectionHandllerActivity.this,flowUserSelectionCheck.getDto().getSelectionName(),mChooseChildrenPosition,flowUserSelectionCheck.isChooseAll(),mFlowCaseId,flowUserSelectionCheck.getDto().getId(),flowUserSelectionCheck.getDto().getBelongType(),flowUserSelectionCheck.getExtra() == null ? "" : GsonHelper.toJson(flowUserSelectionCheck.getExtra()));
                    }else{
                        flowUserSelectionCheck.setCkeck(!flowUserSelectionCheck.isCkeck());
                        vh.check(flowUserSelectionCheck.isCkeck());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the adapter was given no list.
            return mDtoList == null ? 0 : mDtoList.size();
        }
    }

}
