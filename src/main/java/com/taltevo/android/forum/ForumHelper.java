/*
 * Opens the right detail screen for a forum post and exposes the default and feedback forum ids,
 * which come straight from EntityHelper. gotoDetail picks the screen from the post's embedded app
 * id. An id of 3 opens the activity detail page with the embedded JSON. An id of 21, with a link
 * whose content type is "create", opens the web detail page. Every other post opens the standard
 * detail page with its forum and post ids.
 */
package com.taltevo.android.forum;

import android.content.Context;

import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.forum.activity.PostWebDetailActivity;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.link.LinkDTO;

public class ForumHelper {

    private static final String TAG = ForumHelper.class.getName();

    public static long getDefaultForumId() {
        return EntityHelper.getDefaultForumId();
    }

    public static long getFeedbackForumId() {
        return EntityHelper.getFeedbackForumId();
    }

    public static void gotoDetail(Context context, PostDTO dto) {

        // A post without a forum id or an id is ignored entirely, even in the activity case, which
        // only uses the embedded JSON.
        if (null == dto || null == dto.getForumId() || null == dto.getId()) {
            return;
        }

        Long embeddedAppId = dto.getEmbeddedAppId();
        if (null != embeddedAppId) {
            if (embeddedAppId == 3L) {    // 活动
                ActivityDetailActivity.actionActivity(context, dto.getEmbeddedJson());
                return;
            }
            // Link posts created in the web editor open in the web detail page
            if (embeddedAppId == 21L) {
                // A parse failure, or a null link whose getContentType call throws, is caught and
                // printed here, so the post falls through to the standard detail page.
                try {
                    LinkDTO link = GsonHelper.fromJson(dto.getEmbeddedJson(), LinkDTO.class);
                    if (!Utils.isNullString(link.getContentType()) && link.getContentType().equals("create")) {
                        PostWebDetailActivity.actionActivity(context, dto.getForumId(), dto.getId());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        PostDetailActivity.actionActivity(context, dto.getForumId(), dto.getId());
    }
}
