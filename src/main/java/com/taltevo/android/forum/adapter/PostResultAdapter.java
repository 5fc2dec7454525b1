/*
 * List adapter for post search results, fed a fixed list of PostDTOs. getView inflates a row only
 * when no recycled view is given and caches a Holder in the row's tag. It then fills poster image,
 * title, content and a creator-and-time line. Subject and content are rendered as HTML through
 * Html.fromHtml.
 */
package com.taltevo.android.forum.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.Post;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostDTO;

import java.util.List;

/**
 * 搜索帖子Adapter
 */
public class PostResultAdapter extends BaseAdapter {
    /**
     * May be null. getCount then returns 0, so ListView never asks for items from the missing
     * list.
     */
    private List<PostDTO> posts;
    private LayoutInflater inflater;

    public PostResultAdapter(Context context, List<PostDTO> posts) {
        this.posts = posts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public PostDTO getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        PostDTO post = getItem(position);
        // Returns 0 when the post or its id is null, so such rows share id 0.
        return post != null && post.getId() != null ? post.getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated without a parent, so the layout's root layout parameters are not applied by
            // the inflater.
            convertView = inflater.inflate(R.layout.list_item_post_search_result, null, false);
        }
        PostDTO post = getItem(position);
        Holder holder = getHolder(convertView);

        // Post.getPoster picks the attachment shown as the poster. Without one, the image view is
        // removed from the layout (GONE).
        AttachmentDTO attach = Post.getPoster(post);
        if (attach != null) {
            holder.imgPoster.setVisibility(View.VISIBLE);
            // The Holder constructor already sets this config, and it is set again on every bind
            // before the image loads.
            holder.imgPoster.setConfig(new NetworkImageView.Config(1));
            RequestManager.applyPortrait(holder.imgPoster, attach.getContentUrl());

        } else {
            holder.imgPoster.setVisibility(View.GONE);
        }

        // A null subject or content is shown as empty text rather than passed to Html.fromHtml.
        if (post.getSubject() == null) {
            holder.tvTitle.setText("");
        } else {
            holder.tvTitle.setText(Html.fromHtml(post.getSubject()));
        }

        if (post.getContent() == null) {
            holder.tvContent.setText("");
        } else {
            holder.tvContent.setText(Html.fromHtml(post.getContent()));
        }

        // The line joins nickname and formatted create time with four spaces. A null nickname
        // appears as the text "null".
        holder.tvDesc.setText(post.getCreatorNickName() + "    " + TimeUtils.format4Post(post.getCreateTime()));

        return convertView;
    }

    /**
     * Inner (non-static) row cache. Its constructor looks up the four views once, so later binds
     * skip findViewById.
     */
    class Holder{
        public NetworkImageView imgPoster;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvDesc;

        public Holder(View view) {
            imgPoster = (NetworkImageView) view.findViewById(R.id.img_poster);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            imgPoster.setConfig(new NetworkImageView.Config(1));
        }
    }

    /**
     * Reuses the Holder stored in the view's tag, or creates one and stores it on first use of
     * that view.
     */
    public Holder getHolder(View convertView) {
        Holder holder = (Holder)convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }
}
