/*
 * Presenter for a comment list tied to an owner token: it pages comments from the server into
 * mCommentDTOWrappers, which the view renders, and it sends, resends and deletes comments. Sending
 * first inserts a placeholder wrapper at the top, with a negated identity hash as its temporary
 * id, and records its reply target in mSendParentIds. Text then goes straight to an add request,
 * while pictures and voice clips are uploaded first and the add request follows from
 * onUploadComplete. Server replies come back through the RestCallback methods, which tell requests
 * apart by the ids CommentRequestManager assigns: 1000 for list, 1001 for add and 1002 for delete.
 * They then swap each placeholder for the server copy or mark it failed, and loading does nothing
 * until setOwnToken has given a non-empty token.
 */
package com.taltevo.android.comment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.comment.entity.CommentDTOWrapper;
import com.taltevo.android.comment.request.AddCommentRequest;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.storage.UploadedUri;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.comment.AddCommentRestResponse;
import com.taltevo.rest.comment.AttachmentDTO;
import com.taltevo.rest.comment.AttachmentDescriptor;
import com.taltevo.rest.comment.CommentDTO;
import com.taltevo.rest.comment.ContentType;
import com.taltevo.rest.comment.DeleteCommonCommentCommand;
import com.taltevo.rest.comment.ListCommentsCommand;
import com.taltevo.rest.comment.ListCommentsRestResponse;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentPresent implements ICommentPresent, CommentRequestCode, RestCallback, UploadRestCallback, OnItemLongClickListener, OnItemClickListener {

    private BaseFragmentActivity mContext;
    private ICommentView mView;
    /**
     * Newest first: placeholders and server copies of added comments are inserted at index 0,
     * while loaded pages are appended. getList returns this same list object, so the view sees
     * changes once notifyDataSetChanged is called.
     */
    private List<CommentDTOWrapper> mCommentDTOWrappers = new ArrayList<>();
    /**
     * Anchor for the next page. Null means the next load fetches the first page and replaces the
     * list. A null next anchor from the server means there are no more pages.
     */
    private Long mPageAnchor = null;
    /**
     * Reply target set by tapping another user's comment. It is attached to every comment sent
     * afterwards until clearParentComment is called.
     */
    private Long mParentCommentId;
    private String mParentCommentName;
    /**
     * Total shown by the view. It is taken from each list reply, raised by one on each add success
     * and lowered by one on each delete, never going below zero.
     */
    private long mCommentCount;
    private String mOwnToken;
    /**
     * Maps a placeholder's temporary id to the reply target it was sent with, so a later upload
     * completion or resend posts to the same parent even if the current target has changed since.
     */
    private Map<Long, Long> mSendParentIds = new HashMap<>();

    public CommentPresent(BaseFragmentActivity context, ICommentView view) {
        this.mContext = context;
        this.mView = view;
    }

    /**
     * Requests one page of 10 starting from mPageAnchor. The reply arrives in onRestComplete under
     * id 1000.
     */
    @Override
    public void loadCommentList() {
        if (!TextUtils.isEmpty(mOwnToken)) {
            mView.setLoading(true);
            CommentRequestManager.listCommentsRequest(mContext, mOwnToken, mPageAnchor, 10, this);
        }
    }

    @Override
    public void clearParentComment() {
        mParentCommentId = null;
        mParentCommentName = null;
    }

    /**
     * Call before loadCommentList to reload from the first page; the reply to that load then
     * clears the list before appending.
     */
    @Override
    public void clearPageAnchor() {
        mPageAnchor = null;
    }

    @Override
    public Long getParentCommentId() {
        return mParentCommentId;
    }

    @Override
    public void upload(String contentType, String resPath, int id) {
        // A new voice clip comes with id 0: like a picture in sendText it first gets a placeholder,
        // whose local id the upload callbacks look for.
        if (id == 0) {
            List<AttachmentDTO> attachments = new ArrayList<>();
            AttachmentDTO attachmentDTO = new AttachmentDTO();
            attachmentDTO.setContentType(contentType);
            attachmentDTO.setContentUrl(resPath);
            attachments.add(attachmentDTO);
            CommentDTOWrapper sendCache = CommentUtils.createSendCache(mContext, mOwnToken, mParentCommentId, "", contentType, attachments);
            // The temporary id is the negated identity hash of the placeholder. The add reply
            // carrying this local id later replaces the placeholder.
            id = System.identityHashCode(sendCache) * -1;
            sendCache.getCommentDTO().setId((long) id);
            mSendParentIds.put((long) id, mParentCommentId);
            mCommentDTOWrappers.add(0, sendCache);
            mView.notifyDataSetChanged();
        }
        UploadRequest request = new UploadRequest(mContext, resPath, this);
        // Only image content is compressed before upload. A null or empty type, or any other type,
        // is uploaded as is.
        if (Utils.isNullString(contentType)) {
            request.setNeedCompress(false);
        } else {
            if (contentType.equalsIgnoreCase(ContentType.IMAGE.getCode())) {
                request.setNeedCompress(true);
            } else {
                request.setNeedCompress(false);
            }
        }
        // The upload id is the placeholder's temporary id, which onUploadComplete and
        // onUploadFailed use to find the wrapper.
        request.setId(id);
        request.call();
        mView.showProgressMsg("发送中");
    }

    /**
     * Only the first image path is used, and when there is one the typed text becomes that image
     * comment's content. With no image and no text nothing is sent, but the input is still reset.
     * A reply is prefixed with the localized reply-to line built from mParentCommentName.
     */
    @Override
    public void sendText(String content, List<String> imgPaths) {
        String preComment = "";
        if (!TextUtils.isEmpty(mParentCommentName)) {
            preComment = mContext.getString(R.string.forum_comment_reply_to, mParentCommentName);
        }
        if (imgPaths.size() > 0) {
            List<AttachmentDTO> attachments = new ArrayList();
            AttachmentDTO attachmentDTO = new AttachmentDTO();
            attachmentDTO.setContentType(ContentType.IMAGE.getCode());
            attachmentDTO.setContentUrl(imgPaths.get(0));
            attachments.add(attachmentDTO);
            CommentDTOWrapper sendCache = CommentUtils.createSendCache(mContext, mOwnToken, mParentCommentId, preComment + content, ContentType.IMAGE.getCode(), attachments);
            int localId = System.identityHashCode(sendCache) * -1;
            sendCache.getCommentDTO().setId((long) localId);
            mCommentDTOWrappers.add(0, sendCache);
            mSendParentIds.put((long) localId, mParentCommentId);
            // The add request for an image is not sent here; onUploadComplete sends it with the
            // uploaded URI. Because localId is non-zero, upload creates no second placeholder.
            upload(ContentType.IMAGE.getCode(), attachments.get(0).getContentUrl(), localId);
            mView.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(content)) {
            CommentDTOWrapper sendCache = CommentUtils.createSendCache(mContext, mOwnToken, mParentCommentId, preComment + content, ContentType.TEXT.getCode(), null);
            int localId = System.identityHashCode(sendCache) * -1;
            sendCache.getCommentDTO().setId((long) localId);
            mCommentDTOWrappers.add(0, sendCache);
            mSendParentIds.put((long) localId, mParentCommentId);
            // Text goes straight to the server with a null attachment list, so onRestComplete
            // skips the sent toast and progress dismissal for it.
            CommentRequestManager.addCommentRequest(mContext, mOwnToken, mParentCommentId, preComment + content, ContentType.TEXT.getCode(), null, (long) localId, this);
            mView.notifyDataSetChanged();
        }
        mView.showEmptyView(false);
        mView.inputReset();
    }

    @Override
    public void setOwnToken(String ownToken) {
        mOwnToken = ownToken;
    }

    /**
     * Request code 1001 takes the picture path from the view's camera capture, and 1002 takes the
     * first item of the picker's "files" extra. Either way the preview is shown, with an empty
     * list if the picker returned nothing. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<String> imgPaths = new ArrayList<>();
            switch (requestCode) {
                case 1001:
                    String imagePath = mView.getCameraPicturePath();
                    imgPaths.add(imagePath);
                    mView.showPreviewImg(imgPaths);
                    break;
                case 1002:
                    if (data != null) {
                        ArrayList<Image> files = data.getParcelableArrayListExtra("files");
                        if (files != null && files.size() > 0) {
                            String imgPath = files.get(0).urlPath;
                            imgPaths = new ArrayList<>();
                            imgPaths.add(imgPath);
                        }
                    }
                    mView.showPreviewImg(imgPaths);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public List<CommentDTOWrapper> getList() {
        return mCommentDTOWrappers;
    }

    @Override
    public OnItemLongClickListener getItemLongClickListener() {
        return this;
    }

    @Override
    public OnItemClickListener getItemClickListener() {
        return this;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Every branch updates the view, and the method always returns false.
        switch (request.getId()) {
            case 1000:
                mView.setRefreshing(false);
                mView.setLoading(false);
                Long pageAnchor = ((ListCommentsCommand) request.getCommand()).getPageAnchor();
                // A null anchor on the finished request marks a first-page load, so the old list
                // is dropped before the page is appended. Example: a load with anchor null returns
                // a page and next anchor X. Scrolling then loads with X and appends, and once a
                // reply's next anchor is null, setHasMore(false) stops paging.
                if (pageAnchor == null) {
                    mCommentDTOWrappers.clear();
                }
                ListCommentsRestResponse restResponse = (ListCommentsRestResponse) response;
                mPageAnchor = restResponse.getResponse().getNextPageAnchor();
                List<CommentDTO> commentDTOs = restResponse.getResponse().getCommentDtos();
                if (commentDTOs != null && commentDTOs.size() > 0) {
                    for (CommentDTO commentDTO : commentDTOs) {
                        mCommentDTOWrappers.add(CommentUtils.wrap(commentDTO));
                    }
                }
                mCommentCount = restResponse.getResponse().getCommentCount() == null ? 0 : restResponse.getResponse().getCommentCount();
                mView.setHasMore(mPageAnchor != null);
                mView.updateCommentCount(mCommentCount);
                mView.notifyDataSetChanged();
                break;
            case 1001:
                if (request instanceof AddCommentRequest) {
                    // Only attachment sends showed a progress message (from upload), so only they
                    // get the sent toast and the dismissal.
                    if (((AddCommentRequest) request).getCommand().getAttachments() != null) {
                        ToastManager.show(mContext, "已发送");
                        mView.dismissProgress();
                    }

                    // The placeholder whose id equals the request's local id is removed. The
                    // server copy is then put at the top, stamped with the current time from
                    // DateUtils.
                    for (CommentDTOWrapper wrapper : mCommentDTOWrappers) {
                        if (wrapper.getCommentDTO().getId().longValue() == ((AddCommentRequest) request).getLocalId()) {
                            mCommentDTOWrappers.remove(wrapper);
                            break;
                        }
                    }
                    CommentDTO commentDTO = ((AddCommentRestResponse) response).getResponse();
                    commentDTO.setCreateTime(Timestamp.valueOf(DateUtils.getCurrentTime()));
                    mCommentDTOWrappers.add(0, CommentUtils.wrap(commentDTO));
                    mView.notifyDataSetChanged();
                    mView.updateCommentCount(++mCommentCount);
                }
                break;
            case 1002:
                // Delete removes the first wrapper with the deleted id; the count is lowered by
                // one but never below zero.
                long commentId = ((DeleteCommonCommentCommand) request.getCommand()).getId();
                for (CommentDTOWrapper wrapper : mCommentDTOWrappers) {
                    if (wrapper.getCommentDTO().getId() == commentId) {
                        mCommentDTOWrappers.remove(wrapper);
                        break;
                    }
                }
                mView.notifyDataSetChanged();
                if (mCommentCount <= 0) {
                    mView.updateCommentCount(0);
                } else {
                    mView.updateCommentCount(--mCommentCount);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        boolean handled = false;
        switch (request.getId()) {
            case 1000:
                mView.setLoading(false);
                mView.setRefreshing(false);
                break;
            case 1001:
                if (request instanceof AddCommentRequest) {
                    ToastManager.show(mContext, Utils.isNullString(errDesc) ? mContext.getString(R.string.send_failed) : errDesc);
                    if (((AddCommentRequest) request).getCommand().getAttachments() != null) {
                        mView.dismissProgress();
                    }
                    updateSendFailItem(((AddCommentRequest) request).getLocalId());
                    handled = true;
                }
                break;
        }
        return handled;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        mView.setRefreshing(false);
        switch (state) {
            case QUIT:
                if (request.getId() == 1000) {
                    mView.setLoading(false);
                } else if (request.getId() == 1001) {
                    updateSendFailItem(((AddCommentRequest) request).getLocalId());
                }
                break;
            case DONE:
                if (request.getId() == 1000) {
                    mView.setLoading(false);
                }
                break;
        }

    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        if (response != null) {
            CommentDTOWrapper wrapper = findWrapperItemById(request.getId());
            if (wrapper != null) {
                if (wrapper.getCommentDTO().getAttachments() != null && wrapper.getCommentDTO().getAttachments().size() > 0) {
                    UploadedUri uploadedUri = response.getResponse();

                    AttachmentDescriptor attachmentDescriptor = new AttachmentDescriptor();
                    attachmentDescriptor.setContentType(wrapper.getCommentDTO().getAttachments().get(0).getContentType());
                    attachmentDescriptor.setContentUri(uploadedUri.getUri());
                    List<AttachmentDescriptor> attachmentDescriptors = new ArrayList<>();
                    attachmentDescriptors.add(attachmentDescriptor);
                    CommentRequestManager.addCommentRequest(mContext, mOwnToken, mSendParentIds.get(wrapper.getCommentDTO().getId()), wrapper.getCommentDTO().getContent(), wrapper.getCommentDTO().getContentType(), attachmentDescriptors, wrapper.getCommentDTO().getId(), this);
                }
            }
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String errDesc) {
        ToastManager.show(mContext, mContext.getString(R.string.send_failed));
        mView.dismissProgress();
        updateSendFailItem(request.getId());
    }

    @Override
    public void onItemClick(int position, CommentDTOWrapper wrapper) {
        if (AccessController.verify(mContext, Access.AUTH)) {
            if (wrapper.getCommentDTO().getCreatorUid().longValue() != LocalPreferences.getUid(mContext)) {//回复
                mParentCommentId = wrapper.getCommentDTO().getId();
                mParentCommentName = wrapper.getCommentDTO().getCreatorNickName();
                mView.focusReplyComment("回复" + wrapper.getCommentDTO().getCreatorNickName() + ":");
            } else {
                if (wrapper.getSendStatus() == CommentDTOWrapper.SendStatus.FAIL) {
                    resendComment(wrapper);
                } else {
                    CommentUtils.deleteComment(mContext, wrapper.getCommentDTO().getId(), mOwnToken, this);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(int position, CommentDTOWrapper wrapper) {
        if (AccessController.verify(mContext, Access.AUTH)) {
            if (wrapper == null) {
                return;
            }
            CommentUtils.reportComment(mContext, wrapper);
        }
    }

    /**
     * Marks the first wrapper with this id as failed; ids not in the list are ignored.
     */
    private void updateSendFailItem(long id) {
        for (CommentDTOWrapper wrapper : mCommentDTOWrappers) {
            if (wrapper.getCommentDTO().getId() == id) {
                wrapper.setSendStatus(CommentDTOWrapper.SendStatus.FAIL);
                mView.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the first wrapper with the given id, or null when none matches.
     */
    private CommentDTOWrapper findWrapperItemById(long id) {
        for (CommentDTOWrapper wrapper : mCommentDTOWrappers) {
            if (wrapper.getCommentDTO().getId() == id) {
                return wrapper;
            }
        }
        return null;
    }

    /**
     * Shows a two-entry dialog: item 0 resends the comment, and item 1 removes the placeholder
     * from the list only, without any delete request.
     */
    private void resendComment(final CommentDTOWrapper wrapper) {
        ArrayList<BottomDialogItem> items = new ArrayList<>();
        items.add(new BottomDialogItem(0, R.string.context_menu_resend, 0));
        items.add(new BottomDialogItem(1, R.string.button_delete, 1));
        BottomDialog bottomDialog = new BottomDialog(mContext, items, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                if (item.id == 0) {
                    wrapper.setSendStatus(CommentDTOWrapper.SendStatus.PROCESSING);
                    // Attachment comments redo the whole upload with the stored file path and the
                    // placeholder id. That id came from an int, so intValue keeps it whole, and
                    // being non-zero it creates no new placeholder. Text comments go straight to a
                    // new add request.
                    if (wrapper.getCommentDTO().getAttachments() != null && wrapper.getCommentDTO().getAttachments().size() > 0) {
                        upload(wrapper.getCommentDTO().getAttachments().get(0).getContentType(), wrapper.getCommentDTO().getAttachments().get(0).getContentUrl(), wrapper.getCommentDTO().getId().intValue());
                    } else {
                        CommentRequestManager.addCommentRequest(mContext, mOwnToken, mSendParentIds.get(wrapper.getCommentDTO().getId()), wrapper.getCommentDTO().getContent(),
                                wrapper.getCommentDTO().getContentType(), null, wrapper.getCommentDTO().getId(), CommentPresent.this);
                    }

                } else if (item.id == 1) {
                    mCommentDTOWrappers.remove(wrapper);
                }
                mView.notifyDataSetChanged();
            }
        });
        bottomDialog.show();
    }
}
