/*
 * Builds a vote editor field: a vertical list of option rows, each an EditVoteItem, followed by a
 * footer with an add button. getView creates the layout once with two empty rows. The add button
 * appends rows, and every row reports delete clicks to one shared listener that removes it. The
 * footer is detached and re-added around each new row so it stays last. getVoteItems and
 * checkValid walk the rows in order.
 */
package com.taltevo.android.editor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;

import java.util.ArrayList;

public class EditVote extends EditView {

    /**
     * Plain data for one option; rows write into it directly, so getVoteItems returns these live
     * objects.
     */
    public static class VoteItem {
        public String imagePath;
        public String text;
    }
    private static final String KEY_VOTE_ITEM_PATH = "path";
    private static final String KEY_VOTE_ITEM_TEXT = "text";
    private TextView addButton;
    private View footerView;
    private LinearLayout itemLayout;

    private EditVoteItem.OnDeleteItemListener onDeleteItemListener;
    private ArrayList<EditVoteItem> editVoteItems = new ArrayList<>();
    private int maxCount;

    public EditVote(String tagName, int maxCount) {
        super(tagName);
        this.maxCount = maxCount;

        onDeleteItemListener = new EditVoteItem.OnDeleteItemListener() {

            @Override
            public void onDeleteItem(EditVoteItem delItem) {
                // At least one item always stays
                if (editVoteItems.size() > 1) {
                    delItem.removeView();
                    editVoteItems.remove(delItem);
                    // Only the first row's delete icon is refreshed, and it is hidden once a
                    // single row remains.
                    editVoteItems.get(0).showDeleteIcon(editVoteItems.size() > 1);
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // Rows are created only on the first call, because each EditVoteItem needs itemLayout as
        // its parent; footerView is still null then, so addVoteItem skips the footer shuffle.
        if (itemLayout == null) {
            itemLayout = new LinearLayout(container.getContext());
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            addVoteItem(null);
            addVoteItem(null);
        }

        if (footerView == null) {
            footerView = inflater.inflate(R.layout.topic_editer_vote, container, false);

            addButton = (TextView) footerView.findViewById(R.id.topic_editer_vote_add);
            addButton.setOnClickListener(mMildClickListener);

            itemLayout.addView(footerView);
        }

        return itemLayout;
    }

    private MildClickListener mMildClickListener  = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.topic_editer_vote_add:
                    addVoteItem(null);
                    addButton.setError(null);
                    // Hides the button once the row count equals maxCount, e.g. maxCount 4 with 3
                    // rows: the click makes 4 rows and the button goes GONE.
                    addButton.setVisibility(maxCount == editVoteItems.size() ? View.GONE : View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    private void addVoteItem(final VoteItem item) {
        // Keep the footer below the last item
        if (itemLayout != null && footerView != null) {
            itemLayout.removeView(footerView);
        }

        // Each row keeps the onRequest reference current at its creation, so setOnEditViewRequest
        // must come before getView for picture requests to reach the host.
        EditVoteItem editVoteItem = new EditVoteItem(onRequest, itemLayout, onDeleteItemListener, item == null ? new VoteItem() : item);
        editVoteItems.add(editVoteItem);
        editVoteItems.get(0).showDeleteIcon(editVoteItems.size() > 1);

        if (itemLayout != null && footerView != null) {
            itemLayout.addView(footerView);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Only child views are detached; the row list and cached views stay, so a later getView
        // returns the emptied layout.
        if (itemLayout != null) {
            itemLayout.removeAllViews();
        }
    }

    public ArrayList<VoteItem> getVoteItems() {
        ArrayList<VoteItem> voteItems = new ArrayList<>();
        for (EditVoteItem item : editVoteItems) {
            voteItems.add(item.getVoteItem());
        }
        return voteItems;
    }

    @Override
    public boolean checkValid() {
        // Stops at the first invalid row, which shows its own dialog, so at most one dialog
        // appears.
        for (EditVoteItem item : editVoteItems) {
            if (!item.checkValid()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void useDraft(String filePath, SparseArray<String> draft) {
    }

    @Override
    public void saveDraft(String filePath, SparseArray<String> draft) {
    }

    private void updateUi() {
        int itemCount = editVoteItems.size();
        if (itemCount == 0) {
            itemLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            itemLayout.setVisibility(View.VISIBLE);
        }
    }
}
