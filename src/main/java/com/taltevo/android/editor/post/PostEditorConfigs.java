/*
 * Builds the post editor that a compose screen shows for a content category code. getEditor maps
 * the code to one private builder, and each builder creates a PostEditor subclass, sets
 * titleFormat and contentFormat templates, and appends edit views in sequence with addEditView.
 * The ${edit1} and ${edit2} placeholders in the templates match the tag names of the title and
 * content EditText views. Most builders add a "visible_scope" submenu only when defaultForumId
 * equals ForumHelper.getDefaultForumId() or targetForumId is 0, and the editor subclasses later
 * find that row by tag name to attach its click handler. The tag, categoryId and moduleType
 * arguments reach only the general and vote layouts.
 */
package com.taltevo.android.editor.post;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditCheckBox;
import com.taltevo.android.editor.EditDateTimePicker;
import com.taltevo.android.editor.EditGapLine;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.editor.EditTag;
import com.taltevo.android.editor.EditText;
import com.taltevo.android.editor.EditVerticalDivider;
import com.taltevo.android.editor.EditVote;
import com.taltevo.android.forum.ForumConstant;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.app.AppConstants;
import com.taltevo.rest.category.CategoryConstants;
import com.taltevo.rest.hotTag.HotTagServiceType;

public class PostEditorConfigs implements CategoryConstants, AppConstants, ForumConstant {

    /**
     * Log tag built from the full class name; it is used only by the routing log in getEditor.
     */
    private static final String TAG = PostEditorConfigs.class.getName();

    // Picks the editor layout for the given content category; unknown categories fall back to a topic editor.
    public static PostEditor getEditor(Context context, long contentCategory, long embedAppId, long targetForumId, long defaultForumId, String tag, long categoryId, Byte moduleType) {
        // embedAppId is logged here but never used to choose or configure the editor.
        ELog.d(TAG, "contentCategory = " + contentCategory + ", embedAppId = " + embedAppId + ", targetForumId = " + targetForumId + ", defaultForumId = " + defaultForumId);
        PostEditor editor;
        // Code 1001 and the final else both build the same topic editor, so 1001 gets the fallback
        // layout explicitly.
        if (1001L == contentCategory) {
            editor = topic(context, targetForumId, defaultForumId);
        } else if (-1L == contentCategory) {
            // The feedback layout ignores both forum ids and never shows scope rows.
            editor = feedback(context);
        } else if (-2L == contentCategory) {
            // Only this branch and the vote branch pass tag, categoryId and moduleType on to their
            // builders.
            editor = general(context, targetForumId, defaultForumId, tag, categoryId, moduleType);
        } else if (1007L == contentCategory) {
            editor = usedAndRental(context, targetForumId, defaultForumId);
        } else if (1008L == contentCategory) {
            editor = freeStuff(context, targetForumId, defaultForumId);
        } else if (1009L == contentCategory) {
            editor = lostAndFound(context, targetForumId, defaultForumId);
        } else if (1004L == contentCategory
                || 1005L == contentCategory
                || 1006L == contentCategory
                || 1012L == contentCategory
                || 102021L == contentCategory
                || 102022L == contentCategory
                || 102023L == contentCategory) {
            // orgTag starts null, but the outer condition means exactly one inner branch below
            // matches. If a code is added to the outer list without a matching inner branch, null
            // reaches organizationTask and string concatenation puts the literal text "null" in
            // front of the title.
            String orgTag = null;
            if (1004L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_repairs);
            } else if (1005L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_consult);
            } else if (1006L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_complain);
            } else if (1012L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_emergency_help);
            } else if (102021L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_cleaning);
            } else if (102022L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_house_keeping);
            } else if (102023L == contentCategory) {
                orgTag = context.getString(R.string.forum_editor_tag_maintenance);
            }
            // Example: for 1004 the repairs string becomes the prefix of titleFormat, so the
            // posted title is that label followed directly by the user's edit1 text.
            editor = organizationTask(context, targetForumId, defaultForumId, orgTag);
        } else if (1011L == contentCategory) {
            editor = vote(context, targetForumId, defaultForumId, tag, categoryId, moduleType);
        } else if (1003L == contentCategory) {
            // Like feedback, the bulletin layout takes no forum ids, because its scope row is
            // unconditional.
            editor = bulletin(context);
        } else {
            // Any code not matched above, including 0 and any negative other than -1 and -2, gets
            // the topic layout.
            editor = topic(context, targetForumId, defaultForumId);
        }
        return editor;
    }

    private static PostEditor topic(Context context, long targetForumId, long defaultForumId) {
        PostEditorOfDefault editor = new PostEditorOfDefault(context);
        // The fixed label and separator come before the edit1 text in the title, while the content
        // template copies edit2 unchanged.
        editor.titleFormat = "话题 | ${edit1}";
        editor.contentFormat = "${edit2}";
        // The tag name "edit1" must stay in step with the ${edit1} placeholder in titleFormat, and
        // "edit2" with contentFormat.
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content)));
        editor.addEditView(new EditAttachments("attachments"));

        // Both branches add the same four views, so in effect they run when either condition
        // holds. When defaultForumId differs and targetForumId is nonzero, neither submenu is
        // added and PostEditorOfDefault finds no visible_scope row.
        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            // PostEditorOfDefault looks this row up by the tag "visible_scope" to attach the scope
            // chooser, so the tag name must not change.
            editor.addEditView(new EditSubMenu(3, "visible_scope", context, context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditVerticalDivider(null, true));
            // This row shares numeric id 3 with the visible_scope submenu. PostEditorOfDefault
            // attaches a handler only to visible_scope, not to this row.
            editor.addEditView(new EditSubMenu(3, "category_constant", context, context.getString(R.string.forum_choose_content_category), context.getString(R.string.forum_choose_topic_type)));
        } else if (targetForumId == 0){
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context,  context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditVerticalDivider(null, true));
            editor.addEditView(new EditSubMenu(3, "category_constant", context, context.getString(R.string.forum_choose_content_category), context.getString(R.string.forum_choose_topic_type)));
        }

        return editor;
    }

    /**
     * Produces a plain editor with no scope or category rows; the title is the raw edit1 text with
     * no prefix.
     */
    private static PostEditor feedback(Context context) {
        PostEditorOfDefault editor = new PostEditorOfDefault(context);
        editor.titleFormat = "${edit1}";
        editor.contentFormat = "${edit2}";
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.forum_editor_feedback_content), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_detail_note)));
        editor.addEditView(new EditAttachments("attachments"));
        return editor;
    }

    /**
     * General layout: unlike topic, the content field is mandatory, a tag picker can appear, and
     * the scope controls are a checkbox plus a submenu.
     */
    private static PostEditor general(Context context, long targetForumId, long defaultForumId, String tag, long categoryId, Byte moduleType) {
        PostEditorOfGeneral editor = new PostEditorOfGeneral(context);
        editor.titleFormat = "${edit1}";
        editor.contentFormat = "${edit2}";
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        EditText contentText = new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content));
        // Only this builder marks the content text as required; the other builders leave it at the
        // EditText default.
        contentText.setRequire(true);
        editor.addEditView(contentText);
        editor.addEditView(new EditAttachments("attachments"));

        // TextUtils.isEmpty is true for both null and "", so the tag picker appears only when the
        // caller supplied no tag.
        if (TextUtils.isEmpty(tag)) {
            editor.addEditView(new EditVerticalDivider(null, true));
            // Passes the TOPIC hot-tag service code together with the categoryId and moduleType
            // received by getEditor.
            editor.addEditView(new EditTag(context, "tag",HotTagServiceType.TOPIC.getCode(), categoryId, moduleType));
        }

        // The scope group here is an all-visible checkbox (id 3) and a visible_scope submenu (id
        // 4), wrapped in gap lines that use false flags instead of the true flags used by topic.
        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
            // The label is a literal string rather than a string resource, so it is not localized.
            editor.addEditView(new EditCheckBox(3, "all_scope_visible", "全部可见", true, false));
            editor.addEditView(new EditSubMenu(4, "visible_scope", context,
                    "可见范围", "请选择", false));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
        } else if (targetForumId == 0){
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
            editor.addEditView(new EditCheckBox(3, "all_scope_visible", "全部可见", true, false));
            editor.addEditView(new EditSubMenu(4, "visible_scope", context,
                    "可见范围", "请选择", false));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
        }

        return editor;
    }

    /**
     * Poll layout: title, optional description, optional tag picker, vote options, due-date
     * picker, option checkboxes, then the conditional scope group. Numeric ids run from 1 to 9.
     */
    private static PostEditor vote(Context context, long targetForumId, long defaultForumId, String tag, long categoryId, Byte moduleType) {
        PostEditorOfPoll editor = new PostEditorOfPoll(context);
        editor.titleFormat = "${edit1}";
        editor.contentFormat = "${edit2}";
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        // Unlike general, the description is not marked required, and its hint is a literal string
        // rather than a resource.
        editor.addEditView(new EditText(2, "edit2", "描述内容，选填"));

        if (TextUtils.isEmpty(tag)) {
            editor.addEditView(new EditVerticalDivider(null, true));
            // Same rule as general for showing the picker, but with the POLL hot-tag service code
            // instead of TOPIC.
            editor.addEditView(new EditTag(context, "tag", HotTagServiceType.POLL.getCode(), categoryId, moduleType));
        }

        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        // The vote view is registered under tag "vote" with Integer.MAX_VALUE as its numeric
        // argument.
        editor.addEditView(new EditVote("vote", Integer.MAX_VALUE));

        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        // The due-date picker is tagged "time", shows a literal placeholder until a value is set,
        // and carries a trailing navigation icon drawable.
        editor.addEditView(new EditDateTimePicker(4, "time", context, context.getString(R.string.forum_post_due_date), "未设置",
                ContextCompat.getDrawable(context, R.drawable.ic_navigation_next), true));
        editor.addEditView(new EditCheckBox(5, "multiple", context.getString(R.string.forum_post_support_multi_choice), false, false));
        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
        // The multiple, anonym and wechat_poll checkboxes each take two boolean flags; only
        // wechat_poll passes true as the first flag and only anonym passes true as the second.
        editor.addEditView(new EditCheckBox(6, "anonym", context.getString(R.string.forum_post_as_anonymous_user), false, true));
        editor.addEditView(new EditCheckBox(7, "wechat_poll", "分享到微信中投票", true, false));
        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));

        // No leading gap is added here, because one was already appended just above; the scope
        // group only adds a closing gap line.
        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditCheckBox(8, "all_scope_visible", "全部可见", true, false));
            editor.addEditView(new EditSubMenu(9, "visible_scope", context,
                    "可见范围", "请选择", false));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
        } else if (targetForumId == 0){
            editor.addEditView(new EditCheckBox(8, "all_scope_visible", "全部可见", true, false));
            editor.addEditView(new EditSubMenu(9, "visible_scope", context,
                    "可见范围", "请选择", false));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8),false, false));
        }
        return editor;
    }

    /**
     * Unlike topic, this layout puts the scope rows before the title and content fields, with a
     * gap line on each side.
     */
    private static PostEditor organizationTask(Context context, long targetForumId, long defaultForumId, String tag) {
        PostEditorOrganizationTask editor = new PostEditorOrganizationTask(context);
        // The tag is prepended with no separator, which differs from the "label | " style used by
        // topic and bulletin.
        editor.titleFormat = tag+"${edit1}";
        editor.contentFormat = "${edit2}";

        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context, context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        } else if (targetForumId == 0){
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context,  context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        }

        // Field tags and placeholders match topic, so the same ${edit1}/${edit2} templates resolve
        // here.
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content)));
        editor.addEditView(new EditAttachments("attachments"));
        return editor;
    }

    /**
     * The view sequence matches organizationTask apart from the title prefix. The
     * PostEditorUsedAndRental subclass is what sets this editor apart.
     */
    private static PostEditor usedAndRental(Context context, long targetForumId, long defaultForumId) {
        PostEditorUsedAndRental editor = new PostEditorUsedAndRental(context);
        editor.titleFormat = "${edit1}";
        editor.contentFormat = "${edit2}";
        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context, context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        } else if (targetForumId == 0){
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context,  context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        }
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content)));
        editor.addEditView(new EditAttachments("attachments"));
        return editor;
    }

    /**
     * Same view sequence as usedAndRental. PostEditorFreeStuff supplies embed app id 29 and a
     * FreeStuffCommand JSON payload.
     */
    private static PostEditor freeStuff(Context context, long targetForumId, long defaultForumId) {
        PostEditorFreeStuff editor = new PostEditorFreeStuff(context);
        editor.titleFormat = "${edit1}";
        editor.contentFormat = "${edit2}";
        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context, context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        } else if (targetForumId == 0){
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context,  context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        }
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content)));
        editor.addEditView(new EditAttachments("attachments"));
        return editor;
    }

    /**
     * Same view sequence again. PostEditorLostAndFound supplies embed app id 30 and a
     * LostAndFoundCommand JSON payload.
     */
    private static PostEditor lostAndFound(Context context, long targetForumId, long defaultForumId) {
        PostEditorLostAndFound editor = new PostEditorLostAndFound(context);
        editor.titleFormat = "${edit1}";
        editor.contentFormat = "${edit2}";
        if (defaultForumId == ForumHelper.getDefaultForumId()) {
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context, context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        } else if (targetForumId == 0){
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
            editor.addEditView(new EditSubMenu(3, "visible_scope", context,  context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range)));
            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        }
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content)));
        editor.addEditView(new EditAttachments("attachments"));
        return editor;
    }

    /**
     * The bulletin layout always adds the scope submenu, whatever the forum ids, and places it
     * ahead of the title and content.
     */
    private static PostEditor bulletin(Context context) {
        PostEditorBulletin editor = new PostEditorBulletin(context);
        editor.titleFormat = "公告 | ${edit1}";
        editor.contentFormat = "${edit2}";
        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        // This constructor takes two extra false flags that the topic-style scope rows do not
        // pass.
        editor.addEditView(new EditSubMenu(3, "visible_scope", context, context.getString(R.string.topic_content_title_send_to), context.getString(R.string.forum_choose_visible_range), false, false));
        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8), true, true));
        editor.addEditView(new EditText(1, "edit1", context.getString(R.string.topic_content_title_general), EditText.TextStyle.TITLE));
        editor.addEditView(new EditVerticalDivider(null, true));
        editor.addEditView(new EditText(2, "edit2", context.getString(R.string.forum_editor_describe_content)));
        editor.addEditView(new EditAttachments("attachments"));
        return editor;
    }

}
