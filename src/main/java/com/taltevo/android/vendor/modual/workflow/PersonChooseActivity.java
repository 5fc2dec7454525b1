/*
 * Shows a list of users fetched from the server, each with a checkbox, and sends the picked users
 * back through the default EventBus. The launcher passes a title, a parent position, a choose-all
 * flag, flow ids, a user type and the JSON of an earlier pick; onCreate reads these extras, builds
 * the views and requests the user list. The response callback decides which rows start checked and
 * appends them to mData, a list shared by reference with SectionAdapter, so taps toggle flags on
 * the same objects. The confirm menu item turns the checked rows into a ChoosenStaffData, posts it
 * and closes the screen.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.workflow.model.ChoosenStaff;
import com.taltevo.android.vendor.modual.workflow.model.ChoosenStaffData;
import com.taltevo.android.vendor.modual.workflow.model.UserInfoCheck;
import com.taltevo.android.vendor.modual.workflow.rest.ListSelectUsersRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowEntityType;
import com.taltevo.rest.flow.ListSelectUsersCommand;
import com.taltevo.rest.flow.ListSelectUsersResponse;
import com.taltevo.rest.flow.ListSelectUsersRestResponse;
import com.taltevo.rest.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonChooseActivity extends BaseFragmentActivity {
  /**
   * Intent extra keys; parseParams reads back exactly these keys, so the launcher and the parser
   * must change together.
   */
  private static final String EXTRA_TITLE = "title";
  private static final String EXTRA_POSITION = "position";
  private static final String EXTRA_CHOOSE_ALL = "choose_all";
  private static final String EXTRA_FLOW_CASE_ID = "flow_case_id";
  private static final String EXTRA_ENTITY_ID = "entity_id";
  private static final String EXTRA_FLOW_USER_TYPE = "flow_user_type";
  private static final String EXTRA_JSON_DATA = "json_data";

  private FrameLayout mLayoutRoot;
  private UiSceneView mUiSceneView;
  private RecyclerView mRecyclerView;
  private SectionAdapter mAdapter;
  /**
   * Same list instance the adapter renders; each row's check flag is the selection state that the
   * confirm handler reads.
   */
  private List<UserInfoCheck> mData;
  private String mTitle;
  /**
   * When true, every fetched user starts checked and the saved JSON is not consulted.
   */
  private boolean mChooseAll;
  /**
   * Echoed back as parentPosition in the posted result so the receiver can tell which slot the
   * pick belongs to.
   */
  private int mChoosePosition;
  private long mFlowCaseId;
  private long mEntityId;
  private String mFlowUserType;
  /**
   * JSON of a ChoosenStaffData from an earlier pick, used only to restore which rows start
   * checked.
   */
  private String mJsonData;

  /**
   * staffData is the JSON of a previous ChoosenStaffData, or empty for a fresh pick; the result
   * arrives as a ChoosenStaffData posted on the default EventBus when the user confirms.
   */
  public static void actionActivityForResult(Activity activity, String title,
      int position, boolean chooseAll, long flowCaseId, long entityId, String flowUserType,
      String staffData) {
    Intent intent = new Intent(activity, PersonChooseActivity.class);
    intent.putExtra(EXTRA_TITLE, title);
    intent.putExtra(EXTRA_POSITION, position);
    intent.putExtra(EXTRA_CHOOSE_ALL, chooseAll);
    intent.putExtra(EXTRA_FLOW_CASE_ID, flowCaseId);
    intent.putExtra(EXTRA_ENTITY_ID, entityId);
    intent.putExtra(EXTRA_FLOW_USER_TYPE, flowUserType);
    intent.putExtra(EXTRA_JSON_DATA, staffData);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flow_person_choose);
    parseParams();
    // Default title used when the caller passed no title extra.
    setTitle(mTitle == null ? "人员选择" : mTitle);
    initView();
    loadData();
  }

  private void parseParams() {
    Intent intent = getIntent();
    if (intent != null) {
      mTitle = intent.getStringExtra(EXTRA_TITLE);
      mChoosePosition = intent.getIntExtra(EXTRA_POSITION, 0);
      mChooseAll = intent.getBooleanExtra(EXTRA_CHOOSE_ALL, false);
      mFlowCaseId = intent.getLongExtra(EXTRA_FLOW_CASE_ID, 0L);
      mEntityId = intent.getLongExtra(EXTRA_ENTITY_ID, 0L);
      mFlowUserType = intent.getStringExtra(EXTRA_FLOW_USER_TYPE);
      mJsonData = intent.getStringExtra(EXTRA_JSON_DATA);
    }
  }

  private void initView() {
    mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);

    // UiSceneView wraps frame_content to show loading, empty and failed states, and its view is
    // added on top inside the root frame.
    mUiSceneView = new UiSceneView(this, findViewById(R.id.frame_content));
    mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
    mUiSceneView.setEmptyMsg("暂无可选人员");
    // Zero delay, so the empty or failed message appears as soon as the state is set.
    mUiSceneView.setEmptyOrFailedShowDelayMillis(0L);
    mLayoutRoot.addView(mUiSceneView.getView());

    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    LinearLayoutManager llm = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(llm);

    // Created before the adapter so both hold the same instance; assigning a new list to mData
    // later would leave the adapter showing the old one.
    mData = new ArrayList<>();

    mAdapter = new SectionAdapter(this, mData);
    mRecyclerView.setAdapter(mAdapter);
  }

  // 数据请求
  private void loadData() {
    // The command is built from the launch extras, with the entity type fixed to "flow_selection".
    ListSelectUsersCommand cmd = new ListSelectUsersCommand();
    cmd.setFlowCaseId(mFlowCaseId);
    cmd.setFlowEntityType("flow_selection");
    cmd.setFlowUserType(mFlowUserType);
    cmd.setEntityId(mEntityId);
    ListSelectUsersRequest request = new ListSelectUsersRequest(this, cmd);
    request.setRestCallback(new RestCallback() {
      @Override public boolean onRestComplete(final RestRequestBase request, RestResponseBase restResponse) {
        ListSelectUsersRestResponse rspFlowEntityButtons = (ListSelectUsersRestResponse) restResponse;
        ListSelectUsersResponse response = rspFlowEntityButtons.getResponse();
        if (response != null) {
          List<UserInfo> tempList = response.getUsers();
          // Choose-all mode: every returned user is added already checked.
          if (mChooseAll) {
            for (int i = 0; i < tempList.size(); i++) {
              UserInfoCheck check = new UserInfoCheck();
              check.setUserInfo(tempList.get(i));
              check.setCkeck(true);
              mData.add(check);
            }
          } else {
            boolean isTempChoosenAll = false;
            ArrayList<ChoosenStaff> choosenList = null;
            // The saved JSON is parsed only when non-empty; if its choosenAll flag is set, it
            // checks every row and the per-id matching is skipped.
            if(!TextUtils.isEmpty(mJsonData)) {
              ChoosenStaffData staffData = GsonHelper.fromJson(mJsonData, ChoosenStaffData.class);
              isTempChoosenAll = staffData.isChoosenAll();
              choosenList = staffData.getChoosenList();
            }
            for (int i = 0; i < tempList.size(); i++) {
              UserInfoCheck check = new UserInfoCheck();
              check.setUserInfo(tempList.get(i));
              if (isTempChoosenAll) {
                check.setCkeck(true);
              } else if(choosenList != null && choosenList.size() > 0) {
                // A row is checked if any saved entry has the same id; for example, with saved ids
                // {5, 9}, user 9 starts checked and user 7 does not. The user id is unboxed with
                // longValue so the ids are compared as primitive longs.
                for (int j = 0; j < choosenList.size(); j ++) {
                  if(choosenList.get(j).getId() == tempList.get(i).getId().longValue()) {
                    check.setCkeck(true);
                    break;
                  }
                }
              }
              mData.add(check);
            }
          }
          // One refresh after the whole list has been appended.
          mAdapter.notifyDataSetChanged();
        }
        return true;
      }

      @Override public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        return false;
      }

      @Override public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        switch (restState) {
          case DONE:
            // Request finished: switch from loading to the content view.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            break;
          case QUIT:
            // On quit, the failed scene is shown only when the adapter holds at most one row;
            // otherwise the loaded rows stay visible.
            if (mAdapter.getItemCount() <= 1) {
              mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            }
            break;
        }
      }
    });
    executeRequest(request.call());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_confirm, menu);
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_confirm:
        // Confirm: each checked row becomes a ChoosenStaff carrying the user id, the flow-user
        // type code, the nickname and mEntityId as parent id.
        ChoosenStaffData data = new ChoosenStaffData();
        ArrayList<ChoosenStaff> staffList = new ArrayList<>();
        for (int i = 0; i <  mData.size(); i ++) {
          if(mData.get(i).isCkeck()) {
            ChoosenStaff staff = new ChoosenStaff();
            staff.setId(mData.get(i).getUserInfo().getId());
            staff.setType(FlowEntityType.FLOW_USER.getCode());
            staff.setName(mData.get(i).getUserInfo().getNickName());
            staff.setParentId(mEntityId);
            staffList.add(staff);
          }
        }
        // choosenAll is true when every row is checked; 3 of 3 gives true and 2 of 3 gives false.
        // An empty list also gives true, because 0 equals 0.
        if (staffList.size() == mData.size()) {
          data.setChoosenAll(true);
        } else {
          data.setChoosenAll(false);
        }

        data.setChoosenList(staffList);
        data.setParentPosition(mChoosePosition);
        // Posted before finish; subscribers receive the result with parentPosition set to the
        // launch position.
        EventBus.getDefault().post(data);
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Renders each UserInfoCheck as a name and a checkbox; it reads and writes the activity's list
   * objects directly rather than a copy.
   */
  private static class SectionAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<UserInfoCheck> mDtoList;

    public SectionAdapter(Context context, List<UserInfoCheck> flowUserSelectionDTOList) {
      mContext = context;
      mDtoList = flowUserSelectionDTOList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_next_section_select, null);
      return new SectionHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final SectionHolder vh = (SectionHolder) holder;
      final UserInfoCheck userInfoCheck = mDtoList.get(position);
      vh.bindData(userInfoCheck);
      // The navigation arrow and the secondary text are hidden, so a row shows only the name and
      // the checkbox.
      vh.mImgNavigation.setVisibility(View.GONE);
      vh.mSectionContent.setVisibility(View.GONE);
      vh.check(userInfoCheck.isCkeck());
      // The listener is set again on every bind and captures this position's item, so a recycled
      // holder toggles the row it currently shows.
      vh.mRoot.setOnClickListener(new MildClickListener() {
        @Override
        public void onMildClick(View v) {
          // 切换选中状态
          if (userInfoCheck.isCkeck()) {
            vh.check(false);
          } else {
            vh.check(true);
          }
          // The checkbox is updated first from the old flag, then the model flag is flipped,
          // keeping the view and the data in step.
          userInfoCheck.setCkeck(!userInfoCheck.isCkeck());
        }
      });
    }
    @Override
    public int getItemCount() {
      // A null list is treated as zero rows.
      return mDtoList == null ? 0 : mDtoList.size();
    }
  }

  private static class SectionHolder extends RecyclerView.ViewHolder {
    public View mRoot;
    public TextView mSectionName;
    public TextView mSectionContent;
    public CheckBox mCheckBox;
    public ImageView mImgNavigation;

    public SectionHolder(View itemView) {
      super(itemView);
      mRoot = itemView;
      mSectionName = (TextView) mRoot.findViewById(R.id.tv_section_name);
      mSectionContent = (TextView) mRoot.findViewById(R.id.tv_section_content);
      mCheckBox = (CheckBox) mRoot.findViewById(R.id.checkbox);
      mImgNavigation = (ImageView) mRoot.findViewById(R.id.img_navigation);
    }

    public void bindData(UserInfoCheck userInfoCheck) {
      mSectionName.setText(userInfoCheck.getUserInfo().getNickName());
    }

    /**
     * Sets the checkbox drawable and its checked state; called on bind and on each tap.
     */
    public void check(boolean isChecked) {
      if (isChecked) {
        mCheckBox.setButtonDrawable(R.drawable.checkbox_common_item);
        mCheckBox.setChecked(true);
      }
      else {
        mCheckBox.setButtonDrawable(R.drawable.checkbox_common_item);
        mCheckBox.setChecked(false);
      }
    }
  }

}
