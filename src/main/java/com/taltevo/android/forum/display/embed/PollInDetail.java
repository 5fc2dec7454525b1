/*
 * Renders a poll embedded in a forum post and lets the reader vote on it. bindView parses the
 * post's embedded JSON into the poll and its items, and updateUi then draws the title, the vote
 * count, the submit button and one row per item. While the poll is active and isNoPoll holds, rows
 * are selectable and clicks change checkedItemIds; otherwise rows show counts, percentages and
 * progress bars. Submitting sends a VoteRequest, and its completion triggers a
 * ShowPollResultRequest whose reply replaces the poll state and redraws the view.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.forum.PollSucEvent;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.forum.widget.PollProgressView;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.poll.PollConstants;
import com.taltevo.android.rest.poll.ShowPollResultRequest;
import com.taltevo.android.rest.poll.VoteRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.AutoFitNetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.poll.PollDTO;
import com.taltevo.rest.poll.PollItemDTO;
import com.taltevo.rest.poll.PollShowResultCommand;
import com.taltevo.rest.poll.PollShowResultResponse;
import com.taltevo.rest.poll.PollVoteCommand;
import com.taltevo.rest.poll.ShowResultRestResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own RestCallback for both requests, so every reply is routed by the request id set
 * when the request is built.
 */
public class PollInDetail extends PostView implements RestCallback, PollConstants {

    /**
     * Request ids that let the shared callbacks tell a results reply from a vote reply.
     */
    private static final int REST_POLL_RESULT = 1;
    private static final int REST_VOTE = 2;

    /**
     * Stays -1 until bindView succeeds; vote and getPollResult send whatever value it holds.
     */
    private long pollId = -1;
    private long postId = -1;
    private PollDTO pollDTO;
    /**
     * Kept in the same order as the child rows of itemLayout; the layout methods pair item i with
     * child i.
     */
    private ArrayList<PollItemDTO> pollItemDTOs = new ArrayList<>();
    /**
     * The reader's current selection, which survives redraws; vote sends this list as the chosen
     * item ids.
     */
    private ArrayList<Long> checkedItemIds = new ArrayList<>();

    private TextView titleView;
    private ViewGroup itemLayout;
    private View divider;
    private TextView tvPollCount;
    private TextView tvPollFinish;
    private SubmitTextView submit;

    public PollInDetail(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        // newView must run before bindView, because updateUi and the layout methods write into the
        // views captured here.
        View rootView = View.inflate(context, R.layout.embed_poll_result, null);
        itemLayout = (ViewGroup) rootView.findViewById(R.id.stub_object_data_vote_details_vote_item_layout);
        tvPollFinish = (TextView) rootView.findViewById(R.id.tv_poll_finish);
        tvPollCount = (TextView) rootView.findViewById(R.id.tv_poll_count);
        titleView = (TextView) rootView.findViewById(R.id.stub_object_data_vote_details_title);
        submit = (SubmitTextView) rootView.findViewById(R.id.stub_object_data_vote_details_submit);
        // The submit button shares the listener with the rows, which tells them apart by view id.
        submit.setOnClickListener(mMildClickListener);
        divider = rootView.findViewById(R.id.divider);
        return rootView;
    }

    @Override
    public void bindView() {
        PollShowResultResponse response = GsonHelper.fromJson(super.post.getPostDTO().getEmbeddedJson(), PollShowResultResponse.class);
        // If the JSON does not parse or holds no poll, nothing is reset, so the views keep
        // whatever they showed before.
        if (response == null || response.getPoll() == null) {
            return;
        }
        List<PollItemDTO> items = response.getItems();
        // A null item list leaves the previous items in place instead of clearing them.
        if (null != items) {
            pollItemDTOs.clear();
            pollItemDTOs.addAll(items);
        }
        pollDTO = response.getPoll();
        pollId = pollDTO.getPollId();
        postId = super.post.getPostDTO().getId();
        updateUi();
    }

    private void updateUi() {

        String time = "";
        // The stop time is shortened when it falls in the current year: a stop time in this year
        // shows as "MM-dd HH:mm", one in another year as "yyyy-MM-dd HH:mm", and an unparseable
        // one as an empty string.
        Date during = DateUtils.changeString2DateDetail(pollDTO.getStopTime());
        if (during != null) {
            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat format;
            if (DateUtils.isSameYear(during, now)) {
                format = new SimpleDateFormat("MM-dd HH:mm");
            } else {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            time = format.format(during);
        }

        String choiceType = isSingleChoice() ? context.getString(R.string.single_choice) : context.getString(R.string.multiple_choice);
        titleView.setText(context.getString(R.string.forum_poll_item_list_title, choiceType, time));
        // A null poll count is shown as "0".
        tvPollCount.setText(pollDTO.getPollCount() == null ? "0" : String.valueOf(pollDTO.getPollCount()));

        // Active with isNoPoll shows an enabled-or-disabled vote button; every other combination
        // shows the already-voted text, except an inactive poll with isNoPoll, which hides the
        // button and divider.
        if(isActive()) {
            tvPollFinish.setVisibility(View.GONE);
            if(isNoPoll()) { //  显示投票按钮
                divider.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                submit.setIdleText("投票" + (isAnonymous() ? "（匿名）" : ""));
                submit.setDiasbleText("投票" + (isAnonymous() ? "（匿名）" : ""));
                // The button starts in state 1 only if items were already checked, for example
                // after a redraw following a selection.
                submit.updateState(checkedItemIds.size() > 0 ? 1 : 0);
            } else {
                divider.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                submit.setDiasbleText("您已投票" + (isAnonymous() ? "（匿名）" : ""));
                submit.updateState(0);
            }
        } else {
            tvPollFinish.setVisibility(View.VISIBLE);
            if(isNoPoll()) {
                divider.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                submit.setDiasbleText("您已投票" + (isAnonymous() ? "（匿名）" : ""));
                submit.updateState(0);
            }
        }

        // Always rebuilds the rows, because the row layout depends on state that may have just
        // changed.
        layoutItem(true);

    }

    private boolean isActive() {
        // Active unless the process status is null or equals 3.
        return (pollDTO != null && pollDTO.getProcessStatus() != null && pollDTO.getProcessStatus() != 3);
    }

    private boolean isNoPoll() {
        // True only for voter status 1; a null status counts as false.
        return (pollDTO != null && pollDTO.getPollVoterStatus() != null && pollDTO.getPollVoterStatus() == 1);
    }

    private boolean isAnonymous() {
        return (pollDTO != null && pollDTO.getAnonymousFlag() != null && pollDTO.getAnonymousFlag() != 0);
    }

    private boolean isSingleChoice() {
        // A null or zero multi-choice flag means single choice, so single choice is the default.
        return !(pollDTO != null && pollDTO.getMultiChoiceFlag() != null && pollDTO.getMultiChoiceFlag() != 0);
    }

    private void layoutItem(boolean rebuild) {
        if (rebuild) {
            // Clears the rows so that layoutItem inflates fresh ones of the type matching the
            // current state.
            itemLayout.removeAllViewsInLayout();
        }
        int count = pollItemDTOs.size();
        int viewCount = itemLayout.getChildCount();
        // One flag picks both the row layout to inflate and the filling method, so the inflated
        // rows always match the holder used on them.
        boolean isNoPoll = (isActive() && isNoPoll());
        // Only missing rows are inflated: with 4 items and 0 children after a rebuild, 4 rows are
        // added; with rebuild false and 4 existing children, none are.
        if (count >= viewCount) {
            for (; (count - viewCount) > 0; viewCount++) {
                View view;
                if (isNoPoll) { // 进行中
                    view = LayoutInflater.from(context).inflate(R.layout.embed_poll_result_support_item, itemLayout, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.embed_poll_result_finish_item, itemLayout, false);
                }
                itemLayout.addView(view);
            }
        }

        if (isNoPoll) {
            layoutSupportItem();
        } else {
            layoutFinishItem();
        }
    }

    /**
     * Sums the vote counts of all items; an empty list gives 0, which turns off the percentage
     * below.
     */
    private int getTotalPollingCount(ArrayList<PollItemDTO> pollItemDTOs) {
        int pollingCount = 0;
        for (PollItemDTO entity : pollItemDTOs) {
            pollingCount += entity.getVoteCount();
        }
        return pollingCount;
    }

    private void layoutFinishItem() {
        int pollCount = getTotalPollingCount(pollItemDTOs);
        int index = 0;
        for (PollItemDTO entity : pollItemDTOs) {
            View view = itemLayout.getChildAt(index);
            FinishPollViewHolder holder = new FinishPollViewHolder(view);
            holder.text.setText(entity.getSubject());

            if (Utils.isNullString(entity.getCoverUrl())) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setTag(entity.getCoverUrl());
                RequestManager.applyPortrait(holder.image, entity.getCoverUrl());
                holder.image.setVisibility(View.VISIBLE);
            }
            // The selected icon appears only on items whose voter status is 2.
            holder.icSelected.setVisibility((entity.getPollVoterStatus() != null && entity.getPollVoterStatus() == 2) ? View.VISIBLE : View.GONE);
            int rate = 0;
            // Integer percentage of the total item votes, e.g. 3 of 7 gives 300 / 7 = 42; it stays
            // 0 when the poll count is missing or zero, or when no item has votes.
            if(pollDTO.getPollCount() != null && pollDTO.getPollCount() > 0 && pollCount > 0)
                rate = (entity.getVoteCount() * 100) / pollCount;
            holder.number.setText(context.getString(R.string.forum_poll_vote_count, entity.getVoteCount(), rate));
            // Converts the percentage to a fraction, so 42 becomes a progress of 0.42.
            holder.progressView.setProgress(0.01F * rate);
            index++;
        }
    }

    private void layoutSupportItem() {
        int index = 0;
        for (PollItemDTO entity : pollItemDTOs) {
            View view = itemLayout.getChildAt(index);
            // The row and its check button carry the item as a tag; the click listener reads it
            // back to learn which item was tapped.
            view.setTag(entity);

            SupportPollViewHolder holder = new SupportPollViewHolder(view);
            holder.text.setText(entity.getSubject());
            if (Utils.isNullString(entity.getCoverUrl())) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setTag(entity.getCoverUrl());
                RequestManager.applyPortrait(holder.image, entity.getCoverUrl());
                holder.image.setVisibility(View.VISIBLE);
            }
            holder.check.setTag(entity);

            final int multipleChecked = R.drawable.forum_vote_option_multiple_selected_icon;
            final int singleChecked = R.drawable.forum_vote_opiton_single_selected_icon;
            final int multipleUnChecked = R.drawable.forum_vote_option_multiple_icon;
            final int singleUnChecked = R.drawable.forum_vote_opiton_single_icon;
            // Picks radio-style or checkbox-style icons according to the poll's choice mode.
            final int checkedId = isSingleChoice() ? singleChecked : multipleChecked;
            final int unCheckedId = isSingleChoice() ? singleUnChecked : multipleUnChecked;

            // Checked state comes only from checkedItemIds, so a redraw with layoutItem(false)
            // reflects every click.
            if (checkedItemIds.contains(entity.getItemId())) {
                holder.check.setImageResource(checkedId);
            } else {
                holder.check.setImageResource(unCheckedId);
            }

            // Hides the row divider on the last item only.
            holder.divider.setVisibility((index == pollItemDTOs.size() - 1) ? View.GONE : View.VISIBLE);
            index++;
        }
    }

    private void vote() {
        PollVoteCommand cmd = new PollVoteCommand();
        cmd.setPollId(pollId);
        cmd.setItemIds(checkedItemIds);

        VoteRequest request = new VoteRequest(context, cmd);
        request.setId(REST_VOTE);
        request.setRestCallback(this);
        // The request is handed to the PostHandler to run; the results come back through the
        // callbacks below.
        handler.call(request.call());
    }

    private void getPollResult() {
        PollShowResultCommand cmd = new PollShowResultCommand();
        cmd.setPollId(pollId);

        ShowPollResultRequest request = new ShowPollResultRequest(context, cmd);
        request.setId(REST_POLL_RESULT);
        request.setRestCallback(this);
        handler.call(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        switch (request.getId()) {

            case REST_VOTE:
                // A successful vote immediately refetches the results, which redraws the view, and
                // broadcasts PollSucEvent to any subscribers.
                getPollResult();
                EventBus.getDefault().post(new PollSucEvent());
                submit.updateState(1);
                break;

            case REST_POLL_RESULT:
                // The reply replaces the item list; a null item list leaves it empty.
                List<PollItemDTO> items = ((ShowResultRestResponse) response).getResponse().getItems();
                pollItemDTOs.clear();
                if (null != items) {
                    pollItemDTOs.addAll(items);
                }
                // The refreshed poll replaces pollDTO and pollId before updateUi reads them.
                pollDTO = ((ShowResultRestResponse) response).getResponse().getPoll();
                pollId = pollDTO.getPollId();
                updateUi();

                break;

        }

        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {

        switch (request.getId()) {

            case REST_VOTE:
                // A failed vote only resets the button state; the selection is kept, so the reader
                // can submit again.
                submit.updateState(1);
                break;

        }

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

        switch (request.getId()) {

            case REST_VOTE:
                // The vote button is reset to state 1 when the request quits or finishes, whatever
                // the outcome.
                switch (restState) {

                    case QUIT:
                    case DONE:
                        submit.updateState(1);
                        break;
                    default:
                        break;

                }

                break;

        }

    }

    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View v) {

            // Both the check button and the whole row toggle an item, and both carry the item as
            // their tag.
            if (v.getId() == R.id.topic_editer_vote_item_check
                    || v.getId() == R.id.poll_item_root) { // 单选框、多选框
                PollItemDTO entity = (PollItemDTO) v.getTag();
                if (isSingleChoice()) {
                    // In single choice, tapping the checked item clears it, and tapping another
                    // replaces the selection. For example, [A] becomes [B] after tapping B.
                    if (checkedItemIds.contains(entity.getItemId())) {
                        checkedItemIds.remove(entity.getItemId());
                    } else {
                        checkedItemIds.clear();
                        checkedItemIds.add(entity.getItemId());
                    }
                } else {
                    if (checkedItemIds.contains(entity.getItemId())) {
                        // The id is passed as an object, so the item is removed by value, not by
                        // index.
                        checkedItemIds.remove(entity.getItemId());
                    } else {
                        checkedItemIds.add(entity.getItemId());
                    }
                }
                // Redraws without rebuilding, so the existing rows are reused and only their icons
                // change.
                layoutItem(false);

                // update submit button state
                submit.updateState((checkedItemIds.size() > 0 ? 1
                        : 0));

            } else if (v.getId() == R.id.topic_editer_vote_item_image) { // 选项图片
                // The image tag holds the cover URL set in the layout methods.
                String url = (String) v.getTag();
                ImageViewerActivity.activeActivity(context, url);
            } else if (v.getId() == R.id.stub_object_data_vote_details_submit) {
                // The vote goes out only after the access check passes; the button enters state 2
                // before the request is sent.
                if(AccessController.verify(context, Access.AUTH)){
                    submit.updateState(2);
                    vote();
                }
            }
        }
    };

    /**
     * Binds the result-row views and makes the cover image open the image viewer.
     */
    private class FinishPollViewHolder {

        TextView text;
        AutoFitNetworkImageView image;
        TextView number;
        PollProgressView progressView;
        ImageView icSelected;

        public FinishPollViewHolder(View view) {
            this.text = (TextView) view.findViewById(R.id.topic_editer_vote_item_text);
            this.number = (TextView) view.findViewById(R.id.topic_editer_vote_item_number);
            this.progressView = (PollProgressView) view.findViewById(R.id.topic_editer_vote_item_progress);
            this.icSelected = (ImageView) view.findViewById(R.id.topic_editer_vote_item_selected_ic);
            this.image = (AutoFitNetworkImageView) view.findViewById(R.id.topic_editer_vote_item_image);
            this.image.setOnClickListener(mMildClickListener);

        }
    }

    /**
     * Binds the voting-row views; the row, the check button and the image all route clicks to the
     * shared listener.
     */
    private class SupportPollViewHolder {

        TextView text;
        View divider;
        AutoFitNetworkImageView image;
        ImageButton check;

        public SupportPollViewHolder(View view) {
            this.text = (TextView) view.findViewById(R.id.topic_editer_vote_item_text);
            this.divider = view.findViewById(R.id.stub_object_data_vote_details_item_divider);
            this.image = (AutoFitNetworkImageView) view.findViewById(R.id.topic_editer_vote_item_image);
            this.image.setOnClickListener(mMildClickListener);

            this.check = (ImageButton) view.findViewById(R.id.topic_editer_vote_item_check);
            this.check.setOnClickListener(mMildClickListener);
            // Making the whole row clickable lets a tap anywhere on it toggle the item.
            view.setOnClickListener(mMildClickListener);

        }
    }
}
