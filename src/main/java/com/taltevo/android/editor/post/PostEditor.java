/*
 * Drives a post editing form made of EditView parts. It inflates their sub, header and footer
 * views into containers, validates them, and builds the subject and content by filling "${name}"
 * placeholders in titleFormat and contentFormat with each part's text. inflateSubLayout also
 * starts a request chain through the PostHandler: first the module admin check, then, whether that
 * check succeeds or fails, the topic send scopes, whose result shows or hides the visible-scope
 * menu and the all-scope checkbox. setPostHandler, the forum entry id and the module type must be
 * set before inflateSubLayout, because the admin request reads them at that moment.
 */
package com.taltevo.android.editor.post;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.cache.TopicSendScopeCache;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditCheckBox;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.editor.EditTag;
import com.taltevo.android.editor.EditView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.rest.forum.CheckForumModuleAppAdminRequest;
import com.taltevo.android.rest.scope.GetTopicSentScopesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.CheckForumModuleAppAdminRestResponse;
import com.taltevo.rest.forum.CheckModuleAppAdminCommand;
import com.taltevo.rest.ui.forum.ForumGetTopicSentScopesRestResponse;
import com.taltevo.rest.ui.forum.GetTopicSentScopeCommand;
import com.taltevo.rest.ui.forum.TopicScopeDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;

public class PostEditor implements RestCallback {

    public static final String TAG = "tag";
    public static final String TAG_FILE = "category_file";
    public static final String TAG_CATEGORY_CONSTANT = "category_constant";
    public static final String TAG_ATTACHMENTS = "attachments";
    public static final String TAG_VISIBLE_SCOPE = "visible_scope";
    public static final String TAG_ALL_SCOPE_VISIBLE = "all_scope_visible";

    /**
     * Matches "${name}" with no whitespace inside; the reluctant +? stops at the first closing
     * brace, so "${a}${b}" gives two matches.
     */
    private static final String TAG_NAME_PATTERN = "\\$\\{\\S+?\\}";
    private static final Pattern PATTERNS = Pattern.compile(TAG_NAME_PATTERN);

    /**
     * 获取发帖scope
     */
    private static final int REST_GET_POST_SCOPE    = 0x1;

    /**
     * 判断是否是管理员
     */
    private static final int REST_CHECK_ADMIN       = 0x2;

    /**
     * Templates for getSubject and getContent; when one is null the matching getter returns null.
     */
    public String titleFormat;
    public String contentFormat;

    /**
     * Order matters: views are added to containers in this order, and findEditViewByTagName
     * returns the first match.
     */
    private ArrayList<EditView> editViews = new ArrayList<>();
    /**
     * 目标版块
     */
    private long                    targetForumId = 0L;

    /**
     * getScopeId prefers this over targetForumId whenever it is above 0.
     */
    private long                    defaultForumId = 0L;


    private long                    contentCategoryId = 0L;

    private long                    forumEntryId;

    private Byte                    forumModuleType;

    private EditCheckBox            allScopeVisibleCheckBox;

    private EditSubMenu             scopeSubMenu;

    /**
     * false普通用户，只允许发送到指定scope；true管理员
     */
    private boolean                 isAdmin;

    /**
     * 本地发信息指定领域tag
     */
    private String                  tag;

    private PostHandler             mPostHandler;

    /**
     * Set from the first child scope when the user is an admin; stays 0 otherwise.
     */
    private long                    allScopeVisibleForumId = 0L;

    /**
     * Returns this so additions can be chained.
     */
    public PostEditor addEditView(EditView editView) {
        editViews.add(editView);
        return this;
    }

    public void removeEditView(EditView editView) {
        editViews.remove(editView);
    }

    /**
     * Only this inflater starts the admin check, so each call sends a new request chain.
     */
    public void inflateSubLayout(OnRequest onRequest, LayoutInflater inflater, ViewGroup container) {
        View view;
        for (EditView editView : editViews) {
            editView.setOnEditViewRequest(onRequest);
            view = editView.getView(inflater, container);
            if (view != null) {
                container.addView(view);
            }
        }

        /**
         * 检查是否是管理员.
         */
        checkAdminReq();
    }

    public void inflateHeaderLayout(OnRequest onRequest, LayoutInflater inflater, ViewGroup container) {
        View view;
        for (EditView editView : editViews) {
            editView.setOnEditViewRequest(onRequest);
            view = editView.getHeaderView(inflater, container);
            if (view != null) {
                container.addView(view);
            }
        }
    }

    public void inflateFooterLayout(OnRequest onRequest, LayoutInflater inflater, ViewGroup container) {
        View view;
        for (EditView editView : editViews) {
            editView.setOnEditViewRequest(onRequest);
            view = editView.getFooterView(inflater, container);
            if (view != null) {
                container.addView(view);
            }
        }
    }

    /**
     * Without a visible-scope menu it falls back to the default forum if above 0, else to the
     * target forum; e.g. default 0 and target 42 give 42.
     */
    public long getScopeId() {
        // The lookup repeats on each call until a menu is found, and from then on the cached one
        // is used.
        if (scopeSubMenu == null) {
            scopeSubMenu = (EditSubMenu) findEditViewByTagName(TAG_VISIBLE_SCOPE);
        }

        return scopeSubMenu != null ? scopeSubMenu.getScopeId() : defaultForumId > 0L ? defaultForumId : targetForumId;
    }

    public long getVisibleRegionId() {
        if (scopeSubMenu == null) {
            scopeSubMenu = (EditSubMenu) findEditViewByTagName(TAG_VISIBLE_SCOPE);
        }

        return scopeSubMenu != null ? scopeSubMenu.getVisibleRegionId() : 0;
    }

    public List<Long> getSelectVisibleRegionIdList() {
        if (scopeSubMenu == null) {
            scopeSubMenu = (EditSubMenu) findEditViewByTagName(TAG_VISIBLE_SCOPE);
        }

        return scopeSubMenu != null ? scopeSubMenu.getSelectVisibleRegionIdList() : new ArrayList<Long>();
    }

    /**
     * True only for an admin whose box is checked; without the box it is false.
     * initDefaultSendScope checks the box for admins.
     */
    public boolean isSendAllScopeVisible() {
        if (allScopeVisibleCheckBox == null) {
            allScopeVisibleCheckBox = (EditCheckBox) findEditViewByTagName(TAG_ALL_SCOPE_VISIBLE);
        }

        return allScopeVisibleCheckBox != null ? isAdmin && allScopeVisibleCheckBox.isChecked() : false;
    }

    public long getAllScopeVisibleForumId() {
        return allScopeVisibleForumId;
    }

    public byte getVisibleRegionType () {
        if (scopeSubMenu == null) {
            scopeSubMenu = (EditSubMenu) findEditViewByTagName(TAG_VISIBLE_SCOPE);
        }

        return scopeSubMenu != null ? scopeSubMenu.getVisibleRegionType(): (byte) 0;
    }

    public void setTargetForum(long forumId) {
        targetForumId = forumId;
    }

    public void setDefaultForum(long forumId) {
        defaultForumId = forumId;
    }

    public void setContentCategory(long contentCategoryId) {
        this.contentCategoryId = contentCategoryId;
    }

    public void setForumEntryId(long forumEntryId) {
        this.forumEntryId = forumEntryId;
    }

    public long getForumEntryId() {
        return forumEntryId;
    }

    public void setForumModuleType(Byte forumModuleType) {
        this.forumModuleType = forumModuleType;
    }

    public Byte getForumModuleType() {
        return forumModuleType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Precedence: tags from an EditSubMenu under "tag", then an EditTag's tag, then the locally
     * set tag, else an empty string.
     */
    public String getTags() {
        EditView editView = findEditViewByTagName(TAG);
        if (editView != null && editView instanceof EditSubMenu) {
            return ((EditSubMenu)editView).getTags();
        } else if (editView != null && editView instanceof EditTag) {
            return ((EditTag)editView).getTag();
        } else if (!TextUtils.isEmpty(tag)) {
            return tag;
        }

        return "";
    }

    public void setPostHandler(PostHandler postHandler) {
        this.mPostHandler = postHandler;
    }

    /**
     * Returns null when there is no attachments part of the right type.
     */
    public ArrayList<AttachmentDTO> getAttachments() {
        EditView editView = findEditViewByTagName(TAG_ATTACHMENTS);
        if (editView != null && editView instanceof EditAttachments) {
            return ((EditAttachments)editView).getAttachments();
        }

        return null;
    }

    public Long getEmbedAppId() {
        return null;
    }

    public String getEmbedJson() {
        return null;
    }

    public long getContentCategory() {
        return contentCategoryId;
    }

    public String getSubject() {
        if (titleFormat != null) {
            return format(titleFormat);
        }

        return null;
    }

    public String getContent() {
        if (contentFormat != null) {
            return format(contentFormat);
        }

        return null;
    }

    /**
     * Example: "${title} at ${place}" with parts title "Hi" and place "Park" gives "Hi at Park".
     * Placeholders with no matching part stay as written, and if nothing is replaced the template
     * is returned unchanged.
     */
    private String format(String formatValue) {
        Matcher matcher = PATTERNS.matcher(formatValue);
        String value = null;
        int start, end;
        // The matcher walks the original template, so its positions stay valid while the
        // replacements build a separate string in value.
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            if (start != -1 && end != -1) {
                // Drops the two leading characters "${" and the trailing "}" to get the part name.
                String tagNodeName = formatValue.substring(start + 2, end - 1);
                EditView editView = findEditViewByTagName(tagNodeName);
                if (editView != null) {
                    // 输入内容按字面替换, 避免 $ 和 \ 被当作分组引用
                    String replacement = Matcher.quoteReplacement(editView.getString());
                    if (value == null) {
                        // replaceAll swaps every occurrence of this placeholder at once, so later
                        // matches of the same name find nothing left to replace.
                        value = formatValue.replaceAll("\\$\\{" + tagNodeName + "\\}", replacement);
                    } else {
                        value = value.replaceAll("\\$\\{" + tagNodeName + "\\}", replacement);
                    }
                }
            }
        }

        if (value != null) {
            return value;
        }

        return formatValue;
    }

    /**
     * Compares name.hashCode() with each part's tag code and returns the first part in list order,
     * or null.
     */
    public EditView findEditViewByTagName(String name) {
        EditView result = null;
        int tag = name.hashCode();

        for (EditView editView : editViews) {
            if (tag == editView.getTagCode()) {
                result = editView;
                break;
            }
        }

        return result;
    }

    /**
     * Stops at the first invalid part, so checkValid is not called on the parts after it.
     */
    public boolean checkValid() {
        for (EditView editView : editViews) {
            if (!editView.checkValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * After this the list is empty, so lookups by tag name return null.
     */
    public void destroy() {
        for (EditView editView : editViews) {
            editView.destroy();
        }

        editViews.clear();
    }

    public void interrupt() {
        for (EditView editView : editViews) {
            editView.onInterrupt();
        }
    }


    /**
     * The answer comes back in onRestComplete or onRestError under REST_CHECK_ADMIN.
     */
    private void checkAdminReq() {
        CheckModuleAppAdminCommand cmd = new CheckModuleAppAdminCommand();
        cmd.setCategoryId(forumEntryId);
        cmd.setModuleType(forumModuleType);
        cmd.setCurrentOrgId(EntityHelper.getEntityContextId());
        CheckForumModuleAppAdminRequest checkAdminReq = new CheckForumModuleAppAdminRequest(TaltevoApp.getContext(), cmd);
        checkAdminReq.setId(REST_CHECK_ADMIN);
        checkAdminReq.setRestCallback(this);

        // Needs setPostHandler to have been called first.
        mPostHandler.call(checkAdminReq.call());
    }

    private void getTopicSendScopes() {
        GetTopicSentScopeCommand cmd = new GetTopicSentScopeCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setScopeType("discovery");
        GetTopicSentScopesRequest request = new GetTopicSentScopesRequest(TaltevoApp.getContext(), cmd);
        request.setId(REST_GET_POST_SCOPE);
        request.setRestCallback(this);

        mPostHandler.call(request.call());
    }

    /**
     * Works only when the form has both the visible-scope menu and the all-scope checkbox;
     * otherwise it leaves the form untouched.
     */
    private void initDefaultSendScope(List<TopicScopeDTO> sendScopes) {

        //获取这两个界面元素
        if (scopeSubMenu == null) {
            scopeSubMenu = (EditSubMenu) findEditViewByTagName(TAG_VISIBLE_SCOPE);
        }
        if (allScopeVisibleCheckBox == null) {
            allScopeVisibleCheckBox = (EditCheckBox) findEditViewByTagName(TAG_ALL_SCOPE_VISIBLE);
        }

        //如果这两个界面都不支持,直接return下
        if (scopeSubMenu == null || allScopeVisibleCheckBox == null) {
            return;
        }

        //取第一个包含子项的PostScope的所有子项.
        List<TopicScopeDTO> parkGroup = new ArrayList<TopicScopeDTO>();
        final int size = sendScopes.size();
        for (int i = 0; i < size; i++) {
            TopicScopeDTO n = sendScopes.get(i);
            // A scope counts as a leaf unless its leaf flag is present and equals 0.
            boolean isLeaf = n.getLeafFlag() == null || n.getLeafFlag().byteValue() != (byte) 0 ? true : false;

            //跳过叶子节点
            if (isLeaf) {
                continue;
            }

            //取出该项的所有子项.
            for (int j=i+1; j<size; j++) {
                TopicScopeDTO m = sendScopes.get(j);
                if (m.getParentId().longValue() == n.getId().longValue()) {
                    parkGroup.add(m);
                }
            }
            break;
        }

        //没有子项时隐藏这两个界面元素
        if (CollectionUtils.isEmpty(parkGroup)) {
            allScopeVisibleCheckBox.getView().setVisibility(View.GONE);
            scopeSubMenu.getView().setVisibility(View.GONE);
            return;
        }
        // For admins, the first child's forum is kept for getAllScopeVisibleForumId and the box is
        // checked. The box is shown only when there is more than one child, and the menu stays
        // hidden in both cases.
        if (isAdmin) {
            allScopeVisibleForumId = parkGroup.get(0).getForumId();
            allScopeVisibleCheckBox.setChecked(true);
            if (parkGroup.size() > 1) {
                allScopeVisibleCheckBox.getView().setVisibility(View.VISIBLE);
                scopeSubMenu.getView().setVisibility(View.GONE);
            } else {
                allScopeVisibleCheckBox.getView().setVisibility(View.GONE);
                scopeSubMenu.getView().setVisibility(View.GONE);
            }
        } else {
            // For other users both controls are hidden, and the menu is preset to the first
            // child's forum, name and region, which then decide the scope getters' results.
            allScopeVisibleCheckBox.getView().setVisibility(View.GONE);
            scopeSubMenu.getView().setVisibility(View.GONE);
            scopeSubMenu.setCurrentScope(parkGroup.get(0).getForumId(), parkGroup.get(0).getName(),
                    parkGroup.get(0).getVisibleRegionId(), parkGroup.get(0).getVisibleRegionType(),false);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_GET_POST_SCOPE:
                ForumGetTopicSentScopesRestResponse restResponse = (ForumGetTopicSentScopesRestResponse) response;
                List<TopicScopeDTO> sendScopes = restResponse.getResponse();
                if (sendScopes != null && sendScopes.size() > 0) {
                    // The cache is updated and defaults are applied only for a non-empty list; a
                    // null or empty result leaves the form as it was.
                    TopicSendScopeCache.updateAll(TaltevoApp.getContext(), sendScopes);
                    initDefaultSendScope(sendScopes);
                }
                break;
            case REST_CHECK_ADMIN:
                CheckForumModuleAppAdminRestResponse adminRestResponse = (CheckForumModuleAppAdminRestResponse) response;
                if (adminRestResponse != null && adminRestResponse.getResponse() != null) {
                    // isAdmin changes only when a flag comes back; otherwise it keeps its earlier
                    // value, which starts as false.
                    isAdmin = TrueOrFalseFlag.TRUE == TrueOrFalseFlag.fromCode(adminRestResponse.getResponse().getFlag()) ? true : false;
                }

                // Scopes are fetched only after the admin answer, so initDefaultSendScope sees the
                // final isAdmin.
                getTopicSendScopes();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            // A failed admin check still loads the scopes, with isAdmin left unchanged; errors
            // from the scope request itself are ignored.
            case REST_CHECK_ADMIN:
                getTopicSendScopes();
                break;
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
