/*
 * Shows a tappable tag row in the editor and lets the user pick a single tag on a separate screen.
 * Tapping the row sends the current custom-tag list as JSON, with the service type, category id
 * and module type, to AddTagActivity. The picked tag comes back as JSON under "KEY_TAG" in
 * onActivityResult, which shows its name and keeps it for getTag. A pick flagged as custom is
 * moved to the front of customTags, so the next launch passes it first. getView must run before a
 * result arrives, because onActivityResult writes into the views it creates.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.activity.AddTagActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.hotTag.TagDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditTag extends EditView {

    /**
     * Request code sent with the tag-picker launch; the switch in onActivityResult acts only on
     * results carrying this value.
     */
    public static final int REQUEST_TAG = 1;

    private Bundle mBundle;

    /**
     * Name of the last picked tag; it stays null until a result with a tag arrives, and getTag
     * returns it unchanged.
     */
    private String tag;
    private TextView tvTag;
    private TextView icTag;
    private View tagContainer;
    /**
     * Custom tags handed to the picker on every tap; each custom pick removes any entry with the
     * same name and is inserted at index 0.
     */
    public List<TagDTO> customTags = new ArrayList<>();
    public String serviceType;
    public Context context;
    private Byte forumModuleType;
    private long entryCategoryId;

    public EditTag(Context context, String tagName, String serviceType, long entryCategoryId, Byte forumModuleType) {
        super(tagName);
        this.context = context;
        this.serviceType = serviceType;
        this.entryCategoryId = entryCategoryId;
        this.forumModuleType = forumModuleType;
    }

    private View view;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        // The row is built once and cached, so later calls return the same instance with its
        // listener and shown tag intact.
        if (view == null) {
            view = inflater.inflate(R.layout.tag_editor_layout, root, false);
            tvTag = (TextView) view.findViewById(R.id.tv_tag);
            icTag = (TextView) view.findViewById(R.id.ic_tag);
            tagContainer = view.findViewById(R.id.tag_container);
            tagContainer.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // customTags is serialised at tap time, so the picker sees the list as it
                    // stands then, including earlier custom picks.
                    Intent intent = AddTagActivity.buildIntent(context, GsonHelper.toJson(customTags), serviceType, entryCategoryId, forumModuleType);
                    startActivityForResult(intent, REQUEST_TAG);
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data leave the shown tag and the list unchanged.
        if (resultCode == Activity.RESULT_OK && null != data) {
            mBundle = data.getExtras();
            switch (requestCode) {
                case REQUEST_TAG:
                    String tagJson = mBundle.getString("KEY_TAG", "");
                    // A missing key falls back to the empty default and is skipped, so no JSON
                    // parse is attempted.
                    if (!Utils.isNullString(tagJson)) {
                        TagDTO tagDTO = GsonHelper.fromJson(tagJson, TagDTO.class);
                        tag = tagDTO.getName();
                        tvTag.setText(tag);
                        tvTag.setVisibility(View.VISIBLE);
                        icTag.setText("");
                        if (mBundle.getBoolean("KEY_IS_CUSTOM", false)) {
                            // 移除同名的自定义标签后放到最前
                            Iterator<TagDTO> iterator = customTags.iterator();
                            // Every entry sharing the picked name is dropped: with [A, B, A] and a
                            // custom pick A, the list becomes [B] here and [A, B] after the insert
                            // below.
                            while (iterator.hasNext()) {
                                if (iterator.next().getName().equals(tagDTO.getName())) {
                                    iterator.remove();
                                }
                            }
                            customTags.add(0, tagDTO);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean checkValid() {
        // Always valid, even when no tag has been picked.
        return true;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> arrays) {

    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> arrays) {

    }

    public String getTag() {
        return tag;
    }
}
