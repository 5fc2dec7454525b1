/*
 * Keeps one content PostView and one embed PostView for a list row or detail page and rebinds them
 * to each post. bindData compares the post's two view-type codes with those last bound and creates
 * fresh views by reflection only for the codes that changed. It then binds the post to whichever
 * views exist.
 */
package com.taltevo.android.forum;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.forum.display.PostView;

/**
 * Builds and binds the content and embed views of one post row or detail page. The views are
 * rebuilt only when the post's view types differ from the ones bound before.
 */
public class PostViewController {

    private final Activity context;
    private final PostHandler handler;
    private final boolean inDetail;
    /**
     * Starts at -1, outside every PostContentViewType code, so the first bind builds the content
     * view.
     */
    private byte contentViewType = -1;
    private byte embedViewType = -1;
    private PostView contentView;
    private PostView embedView;

    public PostViewController(Activity context, PostHandler handler) {
        this(context, handler, false);
    }

    public PostViewController(Activity context, PostHandler handler, boolean inDetail) {
        this.context = context;
        this.handler = handler;
        this.inDetail = inDetail;
    }

    public static int getViewTypeCount() {
        return PostContentViewType.getSize() * PostEmbedViewType.getSize();
    }

    public static int getViewType(Post post) {
        // Packs both codes into one adapter view type: with E embed types, content 4 and embed 2
        // give 4 * E + 2; the result is distinct only while embed codes stay below E.
        return post.getContentViewType() * PostEmbedViewType.getSize() + post.getEmbedViewType();
    }

    /** Returns true when the views were rebuilt, so the caller has to put them on screen again. */
    public boolean bindData(Post post) {
        boolean changed = false;
        if (post.getContentViewType() != contentViewType) {
            contentViewType = post.getContentViewType();
            contentView = create(PostContentViewType.fromCode(contentViewType).getClazz(inDetail));
            changed = true;
        }
        if (post.getEmbedViewType() != embedViewType) {
            embedViewType = post.getEmbedViewType();
            embedView = create(PostEmbedViewType.fromCode(embedViewType).getClazz(inDetail));
            changed = true;
        }
        if (contentView != null) {
            contentView.bindData(post);
        }
        if (embedView != null) {
            embedView.bindData(post);
        }
        return changed;
    }

    public View getContentView() {
        return contentView == null ? null : contentView.getView();
    }

    public View getEmbedView() {
        return embedView == null ? null : embedView.getView();
    }

    private PostView create(Class<? extends PostView> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            // Each PostView class needs a public (Activity, PostHandler, byte) constructor; the
            // byte is 1 in detail and 0 in a list, and any reflection failure is rethrown as
            // IllegalStateException.
            return clazz.getConstructor(Activity.class, PostHandler.class, byte.class)
                    .newInstance(context, handler, (byte) (inDetail ? 1 : 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
