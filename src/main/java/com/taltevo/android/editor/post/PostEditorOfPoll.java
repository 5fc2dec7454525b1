/*
 * Sets up a poll post editor. The visible-scope wiring in inflateSubLayout matches the general
 * editor: the submenu opens the scope chooser, the checkbox toggles the submenu, and both start
 * hidden. It also keeps the "tag" view. getEmbedJson reads the end-time picker, the multiple,
 * anonymous and wechat-poll checkboxes, the vote items and the optional tag into a
 * PollPostCommand, then turns it into JSON with Gson. inflateSubLayout must run before
 * getEmbedJson. The time, multiple, anonym, wechat_poll and vote views must exist, because they
 * are cast and read without null checks.
 */
package com.taltevo.android.editor.post;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditCheckBox;
import com.taltevo.android.editor.EditDateTimePicker;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.editor.EditTag;
import com.taltevo.android.editor.EditVote;
import com.taltevo.android.forum.fragment.PostVisibleScopeChosenFragment;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.poll.PollItemDTO;
import com.taltevo.rest.poll.PollPostCommand;

import java.util.ArrayList;
import java.util.List;

public class PostEditorOfPoll extends PostEditor{
	private Context mContext;
	/**
	 * Tag names used to look up the poll's edit views in getEmbedJson.
	 */
	public static final String TAG_NAME_ANONYM = "anonym";
	public static final String TAG_NAME_MULTIPLE = "multiple";
	public static final String TAG_NAME_VOTE = "vote";
	public static final String TAG_NAME_TIME = "time";
	public static final String TAG_NAME_WECHAT_POLL = "wechat_poll";
			
	public EditSubMenu mSubMenuOfVisibleScope;
    private EditCheckBox mAllScopeVisibleCheckBox;
	/**
	 * Set in inflateSubLayout; getEmbedJson adds a tag only when this is non-null.
	 */
	public EditTag mEditTag;

	public PostEditorOfPoll(Context context) {
		mContext = context;
	}

	@Override
	public void inflateSubLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		super.inflateSubLayout(request, inflater, container);
		
		mSubMenuOfVisibleScope = (EditSubMenu)findEditViewByTagName("visible_scope");
		mAllScopeVisibleCheckBox = (EditCheckBox)findEditViewByTagName("all_scope_visible");

		if(mSubMenuOfVisibleScope!=null) {
			mSubMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {

				@Override
				public void onClick() {
					Intent intent = PostVisibleScopeChosenFragment.buildIntent(mContext, getSelectVisibleRegionIdList());
					mSubMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_VISIBLE_SCOPE);
				}

			});

			//如果没值时隐藏
			mSubMenuOfVisibleScope.showTopDivider(true);
			if (mSubMenuOfVisibleScope.getView() != null) {
				mSubMenuOfVisibleScope.getView().setVisibility(View.GONE);
			}
		}

		//当你是全部可见性时，可见性scop不可选
		if(mAllScopeVisibleCheckBox!=null) {
			mAllScopeVisibleCheckBox.setCheckBoxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked hides the submenu and unchecked shows it. mSubMenuOfVisibleScope is
					// dereferenced here with no null check.
					mSubMenuOfVisibleScope.getView().setVisibility(isChecked ? View.GONE : View.VISIBLE);
				}
			});
			//支持隐藏
			if(mAllScopeVisibleCheckBox.getView()!=null){
				mAllScopeVisibleCheckBox.getView().setVisibility(View.GONE);
			}
			if (mSubMenuOfVisibleScope != null) {
				// The submenu is hidden here regardless of the checkbox, so it appears only after
				// an uncheck.
				mSubMenuOfVisibleScope.getView().setVisibility(View.GONE);
			}
		}

		mEditTag = (EditTag) findEditViewByTagName("tag");
	}

	@Override
    public Long getEmbedAppId(){
		return 14L;//投票的APP的id
	}

	@Override
	public String getEmbedJson() {
		PollPostCommand command = new PollPostCommand();
		EditDateTimePicker endTimePicker = (EditDateTimePicker)findEditViewByTagName(TAG_NAME_TIME);
		// The start time is the moment the JSON is built. The stop time is whatever the picker
		// holds. Both go through DateUtils.getTime.
		command.setStartTime(DateUtils.getTime(System.currentTimeMillis()));
		command.setStopTime(DateUtils.getTime(endTimePicker.getDateAndTimeInMilles()));

		EditCheckBox multipleCheckBox = (EditCheckBox)findEditViewByTagName(TAG_NAME_MULTIPLE);
		// Boolean checkbox states go out as 1 or 0.
		command.setMultiChoiceFlag(multipleCheckBox.isChecked() ? 1 : 0);

		EditCheckBox anonymCheckBox = (EditCheckBox)findEditViewByTagName(TAG_NAME_ANONYM);
		command.setAnonymousFlag(anonymCheckBox.isChecked() ? 1 : 0);

		EditCheckBox wechatPollCheckBox = (EditCheckBox)findEditViewByTagName(TAG_NAME_WECHAT_POLL);
		// The wechat poll flag is a byte: 1 when checked, 0 otherwise.
		command.setWechatPoll(!wechatPollCheckBox.isChecked() ? (byte)0 : (byte)1);

		EditVote vote = (EditVote)findEditViewByTagName(TAG_NAME_VOTE);
		List<PollItemDTO> itemList = new ArrayList<PollItemDTO>();
		// Item ids are list positions, not stored ids. For example, three vote items become ids 0,
		// 1 and 2 with their text and image path. count is taken once, before the loop.
		for (int i = 0, count = vote.getVoteItems().size(); i < count; i++) {
			EditVote.VoteItem voteItem = vote.getVoteItems().get(i);
			PollItemDTO item = new PollItemDTO();
			item.setItemId((long)i);
			item.setSubject(voteItem.text);
			item.setCoverUrl(voteItem.imagePath);
			itemList.add(item);
		}
		// Without a "tag" view found during inflation, the command keeps its default tag.
		if(mEditTag!=null){
			command.setTag(mEditTag.getTag());
		}
		command.setItemList(itemList);
		return GsonHelper.toJson(command);
	}

}
