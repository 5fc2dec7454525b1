/*
 * Wraps a forum PostDTO with two byte codes that tell list and detail views how to lay it out: a
 * content view type from its text and attachments, and an embed view type from its embedded app
 * id. wrap computes both once, so they reflect the DTO at wrapping time, and setPostDTO does not
 * recompute them. getPoster separately picks a cover image from the first attachment.
 */
package com.taltevo.android.forum;

import android.text.TextUtils;

import com.taltevo.rest.app.AppConstants;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostContentType;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.ui.forum.MediaDisplayFlag;

import java.util.ArrayList;
import java.util.List;

public class Post implements AppConstants {

    private PostDTO postDTO;
    /**
     * Holds a PostContentViewType code, and embedViewType holds a PostEmbedViewType code; both
     * stay 0 when a Post is built without wrap.
     */
    private byte contentViewType;
    private byte embedViewType;

    public PostDTO getPostDTO() {
        return postDTO;
    }

    public void setPostDTO(PostDTO postDTO) {
        this.postDTO = postDTO;
    }

    public byte getContentViewType() {
        return contentViewType;
    }

    public void setContentViewType(byte contentViewType) {
        this.contentViewType = contentViewType;
    }

    public byte getEmbedViewType() {
        return embedViewType;
    }

    public void setEmbedViewType(byte embedViewType) {
        this.embedViewType = embedViewType;
    }

    public static Post wrap(PostDTO postDTO) {

        if (null == postDTO) {
            return null;
        }

        Post post = new Post();
        post.postDTO = postDTO;

        // Content that is null, empty or only whitespace counts as having no text;
        // TextUtils.isEmpty treats null as empty, so the null branch always yields true.
        boolean nullOrEmpty;
        if (null == postDTO.getContent()) {
            nullOrEmpty = TextUtils.isEmpty(postDTO.getContent());
        } else {
            nullOrEmpty = TextUtils.isEmpty(postDTO.getContent().trim());
        }

        List<AttachmentDTO> attachments = postDTO.getAttachments();
        // Attachments are ignored, leaving only NONE or TXT, when there are none, when the media
        // display flag equals MediaDisplayFlag.NO, or when the embedded app id is 3, which the
        // embed checks below map to ACTIVITY. Example: text "hi" with two images and flag NO gives
        // TXT.
        if (null == attachments || attachments.size() == 0
                || (postDTO.getMediaDisplayFlag() != null && postDTO.getMediaDisplayFlag() == MediaDisplayFlag.NO.getCode())
                || postDTO.getEmbeddedAppId() != null && postDTO.getEmbeddedAppId() == 3L) { // 不显示
            if (nullOrEmpty) {
                post.contentViewType = PostContentViewType.NONE.getCode();
            } else {
                post.contentViewType = PostContentViewType.TXT.getCode();
            }
        } else {
            // Only the first attachment's content type decides the layout, while the count of all
            // attachments chooses between single and multiple images; for example, no text and
            // three attachments whose first is an image gives IMGS, whatever the other two are.
            AttachmentDTO attachment = attachments.get(0);
            String contentType = attachment.getContentType();
            int attachmentCount =  attachments.size();

            // A content type code that PostContentType does not recognise yields UNSUPPORT, as
            // does any enum value without its own case.
            if (PostContentType.fromCode(contentType) != null) {
                switch (PostContentType.fromCode(contentType)) {
                    case AUDIO:
                        if (nullOrEmpty) {
                            post.contentViewType = PostContentViewType.AUDIO.getCode();
                        } else {
                            post.contentViewType = PostContentViewType.TXT_AUDIO.getCode();
                        }
                        break;
                    case IMAGE:
                        if (nullOrEmpty) {
                            if (attachmentCount == 1) {
                                post.contentViewType = PostContentViewType.IMG.getCode();
                            } else {
                                post.contentViewType = PostContentViewType.IMGS.getCode();
                            }
                        } else {
                            if (attachmentCount == 1) {
                                post.contentViewType = PostContentViewType.TXT_IMG.getCode();
                            } else {
                                post.contentViewType = PostContentViewType.TXT_IMGS.getCode();
                            }
                        }
                        break;
                    // A text attachment gives NONE even when the post has text of its own.
                    case TEXT:
                        post.contentViewType = PostContentViewType.NONE.getCode();
                        break;
                    case VIDEO:
                        if (nullOrEmpty) {
                            post.contentViewType = PostContentViewType.VIDEO.getCode();
                        } else {
                            post.contentViewType = PostContentViewType.TXT_VIDEO.getCode();
                        }
                        break;
                    default:
                        post.contentViewType = PostContentViewType.UNSUPPORT.getCode();
                        break;
                }
            } else {
                post.contentViewType = PostContentViewType.UNSUPPORT.getCode();
            }
        }

        // The embed type is chosen independently of the content type: null and 0 mean no embed,
        // each listed id maps to its own embed view, and any other id, for example 8, becomes
        // UNSUPPORT.
        Long embeddedAppId = postDTO.getEmbeddedAppId();
        if (null == embeddedAppId) {
            post.embedViewType = PostEmbedViewType.NONE.getCode();
        } else {
            if (embeddedAppId.equals(0L)) {
                post.embedViewType = PostEmbedViewType.NONE.getCode();
            } else if (embeddedAppId.equals(3L)) {
                post.embedViewType = PostEmbedViewType.ACTIVITY.getCode();
            } else if (embeddedAppId.equals(7L)) {
                post.embedViewType = PostEmbedViewType.COUPON.getCode();
            } else if (embeddedAppId.equals(14L)) {
                post.embedViewType = PostEmbedViewType.POLL.getCode();
            } else if (embeddedAppId.equals(21L)) {
                post.embedViewType = PostEmbedViewType.LINK.getCode();
            }else if (embeddedAppId.equals(23L)) {
                post.embedViewType = PostEmbedViewType.GROUP_CARD.getCode();
            } else if (embeddedAppId.equals(22L)) { //榜单
                post.embedViewType = PostEmbedViewType.POST_SUMMARY.getCode();
            } else if (embeddedAppId.equals(27L)) { //物业报修
                post.embedViewType = PostEmbedViewType.ORGANIZATION_TASK.getCode();
            }else if (embeddedAppId.equals(28L)) { //二手租房
                post.embedViewType = PostEmbedViewType.USED_AND_RENTAL.getCode();
            }else if (embeddedAppId.equals(29L)) { //二手物品
                post.embedViewType = PostEmbedViewType.FREE_STUFF.getCode();
            }else if (embeddedAppId.equals(30L)) { //失物招领
                post.embedViewType = PostEmbedViewType.LOST_AND_FOUND.getCode();
            }else {
                post.embedViewType = PostEmbedViewType.UNSUPPORT.getCode();
            }
        }
        return post;
    }

    /**
     * Returns null, not an empty list, for a null or empty input; a null element in the input
     * becomes a null entry in the result, because the single-item wrap returns null for it.
     */
    public static List<Post> wrap(List<PostDTO> postDTOList) {
        List<Post> postList = null;
        if (null != postDTOList && postDTOList.size() != 0) {
            postList = new ArrayList<>();
            for (PostDTO postDTO: postDTOList) {
                postList.add(wrap(postDTO));
            }
        }
        return postList;
    }

    // 帖子封面
    public static AttachmentDTO getPoster(PostDTO postDTO) {

        if (null == postDTO) {
            return null;
        }

        // The cover is the first attachment only when its content type equals the IMAGE code; an
        // image in a later position is never used.
        AttachmentDTO poster = null;
        List<AttachmentDTO> attachments = postDTO.getAttachments();
        if (null != attachments && attachments.size() > 0) {
            AttachmentDTO attachment = attachments.get(0);
            if (attachment.getContentType().equals(PostContentType.IMAGE.getCode())) {
                poster = attachment;
            }
        }
        return poster;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Post{");
        sb.append("postDTO=").append(postDTO.toString());
        sb.append(", contentViewType=").append(contentViewType);
        sb.append(", embedViewType=").append(embedViewType);
        sb.append('}');
        return sb.toString();
    }
}
