/*
 * Carries the id of the post to share, set through its single setter.
 */
package com.taltevo.rest.share;

public class PostShareData {
    private Long postId;

    public void setPostId(Long postId) {
        this.postId = postId;
    }
}
