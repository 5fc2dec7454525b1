/*
 * Builds and classifies comment wrappers and opens the dialogs for comment actions. wrap and
 * createSendCache both produce a CommentDTOWrapper whose view type comes from getCommentViewType,
 * which looks at the trimmed text and the first attachment. createSendCache also fills in the
 * creator details from the user cache and local preferences, and marks the wrapper PROCESSING so a
 * comment can be shown before the server answers. reportComment and deleteComment each show a
 * one-item dialog whose click opens the report screen or starts the delete request, with the
 * result going to the caller's callback.
 */
package com.taltevo.android.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.comment.entity.CommentDTOWrapper;
import com.taltevo.android.modual.report.ReportActivity;
import com.taltevo.android.modual.report.ReportConstant;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.rest.comment.AttachmentDTO;
import com.taltevo.rest.comment.CommentDTO;
import com.taltevo.rest.comment.ContentType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class CommentUtils {

    /**
     * Returns null for a null DTO rather than an empty wrapper, so callers must check for null.
     * Otherwise the view type is computed once here and stored on the wrapper.
     */
    public static CommentDTOWrapper wrap(CommentDTO commentDTO) {
        CommentDTOWrapper wrap = null;
        if (commentDTO != null) {
            wrap = new CommentDTOWrapper(commentDTO);
            wrap.setCommentViewType(getCommentViewType(commentDTO));
        }
        return wrap;
    }

    /**
     * Creates a local placeholder for a comment being sent; no id is set on the DTO here. The
     * creator avatar, nickname and uid come from the current user. The create time is built with
     * Timestamp.valueOf, so DateUtils.getCurrentTime must return a value in the format that method
     * accepts.
     */
    public static CommentDTOWrapper createSendCache(Context context, String ownerToken, Long parentId, String content, String contentType, List<AttachmentDTO> attachmentDTOList) {

        CommentDTO commentDTO = new CommentDTO();
        commentDTO.setOwnerToken(ownerToken);
        commentDTO.setParentCommentId(parentId);
        commentDTO.setContent(content);
        commentDTO.setContentType(contentType);
        commentDTO.setAttachments(attachmentDTOList);

        commentDTO.setCreatorAvatarUrl(UserCacheSupport.get(context).getAvatarUrl());
        commentDTO.setCreatorNickName(UserCacheSupport.get(context).getNickName());
        commentDTO.setCreateTime(Timestamp.valueOf(DateUtils.getCurrentTime()));
        commentDTO.setCreatorUid(LocalPreferences.getUid(context));

        CommentDTOWrapper wrap = new CommentDTOWrapper(commentDTO);
        // CommentViewHolder checks PROCESSING to ignore clicks and long clicks while the send is
        // in flight.
        wrap.setSendStatus(CommentDTOWrapper.SendStatus.PROCESSING);
        wrap.setCommentViewType(getCommentViewType(commentDTO));

        return wrap;

    }

    /**
     * Without attachments the result is NONE or TXT, depending on the text; otherwise only the
     * first attachment's content type is read. Example: text "hi" with one IMAGE attachment gives
     * TXT_IMG, while blank text with two IMAGE attachments gives UNSUPPORT. A TEXT attachment
     * forces NONE even when there is text, and AUDIO ignores the attachment count.
     */
    private static int getCommentViewType(CommentDTO commentDTO) {
        String content = null;
        // Starts true so that null content counts as empty; text that is only whitespace also
        // counts as empty once trimmed.
        boolean textEmpty = true;
        if (commentDTO.getContent() != null) {
            content = commentDTO.getContent().trim();
            textEmpty = TextUtils.isEmpty(content);
        }

        List<AttachmentDTO> attachmentDTOList = commentDTO.getAttachments();
        int commentViewTypeCode = CommentViewType.UNSUPPORT.getCode();
        //无附件情况
        if (attachmentDTOList == null || attachmentDTOList.size() == 0) {
            commentViewTypeCode = textEmpty ? CommentViewType.NONE.getCode() : CommentViewType.TXT.getCode();
        } else {
            AttachmentDTO attachmentDTO = attachmentDTOList.get(0);
            String attachmentContentType = attachmentDTO.getContentType();
            int size = attachmentDTOList.size();
            // When fromCode returns null, the type falls to UNSUPPORT in the else branch instead
            // of reaching the switch.
            if (ContentType.fromCode(attachmentContentType) != null) {
                switch (ContentType.fromCode(attachmentContentType)) {
                    case TEXT://当附件是text的时候, 我们就默认为没有内容了
                        commentViewTypeCode = CommentViewType.NONE.getCode();
                        break;
                    case IMAGE://如果附件是Image的时候, 只支持一张图片
                        if (textEmpty) {
                            commentViewTypeCode = size == 1 ? CommentViewType.IMG.getCode() : CommentViewType.UNSUPPORT.getCode();
                        } else {
                            commentViewTypeCode = size == 1 ? CommentViewType.TXT_IMG.getCode() : CommentViewType.UNSUPPORT.getCode();
                        }
                        break;
                    case AUDIO:
                        commentViewTypeCode = textEmpty ? CommentViewType.AUDIO.getCode() : CommentViewType.TXT_AUDIO.getCode();
                        break;
                    default:
                        commentViewTypeCode = CommentViewType.UNSUPPORT.getCode();
                }
            } else {
                commentViewTypeCode = CommentViewType.UNSUPPORT.getCode();
            }
        }

        return commentViewTypeCode;
    }

    /**
     * Does nothing for a null wrapper. Otherwise it shows a single-entry dialog whose only item
     * opens ReportActivity as a report feedback, carrying this comment's id.
     */
    public static void reportComment(final Activity context, final CommentDTOWrapper wrap) {
        if (wrap != null) {
            new AlertDialog.Builder(context).setTitle(R.string.dialog_more).setItems(new String[] {context.getString(R.string.menu_report)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportActivity.actionActivity(context, ReportConstant.FEEDBACK_TYPE_REPORT, ReportConstant.TARGET_TYPE_TOPIC, wrap.getCommentDTO().getId().longValue());
                }
            }).create().show();
        }
    }

    /**
     * The bottom dialog has one item, with id 0, and only that id triggers the delete request. The
     * owner token and the caller's callback are passed on unchanged, so this method changes no
     * list state itself.
     */
    public static void deleteComment(final BaseFragmentActivity activity, final Long id, final String ownToken, final RestCallback callback) {
        ArrayList<BottomDialogItem> items = new ArrayList<>();
        items.add(new BottomDialogItem(0, R.string.delete_comment, 1));
        BottomDialog bottomDialog = new BottomDialog(activity, items, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                if (item.id == 0) {
                    CommentRequestManager.deleteCommentRequest(activity, id, ownToken, callback);
                }
            }
        });
        bottomDialog.show();
    }

}
