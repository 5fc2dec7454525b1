/*
 * Shows a one-pick list of five post categories, marks the one that matches the content category
 * sent by the caller, and sends the picked category's code back as the activity result before
 * closing. buildIntent writes the launch extras, and onViewCreated reads them back, works out a
 * default code, fills the shared category list and sets up the click handler. The inner adapter
 * draws each row and shows a check mark only where the row's code equals that default code.
 */
package com.taltevo.android.forum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;

import java.util.ArrayList;

public class PostContentCategoryChoosenFragment extends BaseFragment {

    /**
     * Result extra key. The value stored under it is a byte, so the caller must read it back as a
     * byte.
     */
    public static final String KEY_POST_CATEGORY_CODE = "key_post_category_code";
    /**
     * Launch extra key. Its value is a content category id stored as a long.
     */
    private static final String KEY_DEFALT_CONTENT_CATEGORY = "key_post_content_category_default";

    private ListView listView;
    private MyAdapter adapter;

    private byte defaultCode;
    private byte postCategoryCode;
    /**
     * Filled only in onViewCreated. The adapter is given this same list, so any change to it shows
     * in the rows.
     */
    private ArrayList<PostCategory> categories = new ArrayList<PostCategory>();

    /**
     * The fragment's class name goes under "fragmentName" in an intent aimed at FragmentLaunch,
     * together with the default content category id.
     */
    public static Intent buildIntent(Context context, long defaultContentCategory){
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", PostContentCategoryChoosenFragment.class.getName());
        intent.putExtra(KEY_DEFALT_CONTENT_CATEGORY, defaultContentCategory);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_post_content_category, container, false);
        listView = (ListView) layout.findViewById(R.id.list_filter);
        setTitle(getString(R.string.forum_choose_content_category));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing extra gives 1001. An id that fromContentCategory maps to null falls back to
        // TOPIC's code.
        long defaultContentCategoryId = getActivity().getIntent().getLongExtra(KEY_DEFALT_CONTENT_CATEGORY, 1001L);
        PostCategory postCategory = PostCategory.fromContentCategory(defaultContentCategoryId);
        if(postCategory == null){
            defaultCode = PostCategory.TOPIC.getCode();
        }else {
            defaultCode = postCategory.getCode();
        }

        // The list is built in this order, so row positions 0 to 4 map to these five categories in
        // turn.
        categories.add(PostCategory.TOPIC);
        categories.add(PostCategory.USED_AND_RENTAL);
        categories.add(PostCategory.FREE_STUFF);
        categories.add(PostCategory.LOST_AND_FOUND);
        categories.add(PostCategory.URGENT_NOTICE);

        adapter = new MyAdapter(getActivity(), categories);
        // The default is set before the adapter is attached, so the first rows drawn already show
        // the right check.
        adapter.setDefaultCode(defaultCode);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads from the adapter's getItem, and the null check guards
                // against it returning null.
                PostCategory item = (PostCategory) listView.getItemAtPosition(position);
                if (item != null) {
                    PostContentCategoryChoosenFragment.this.postCategoryCode = item.getCode();

                    Intent intent = new Intent();
                    intent.putExtra(KEY_POST_CATEGORY_CODE, postCategoryCode);
                    // The result is set before finish so the caller receives RESULT_OK with the
                    // code. Leaving without tapping a row sets no result here.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }
            }
        });
    }

    protected class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<PostCategory> categories;
        /**
         * Stays TOPIC's code until setDefaultCode is called.
         */
        private byte defaultCode = PostCategory.TOPIC.getCode();

        public MyAdapter(Context context, ArrayList<PostCategory> categories){
            inflater = LayoutInflater.from(context);
            this.categories = categories;
        }

        public void setDefaultCode(byte code) {
            this.defaultCode = code;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public PostCategory getItem(int position) {
            // Returns null when the list is null. Otherwise an out-of-range position throws from
            // ArrayList.get.
            return categories == null ? null : categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when no recycled view is passed in.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_post_filter, parent, false);
            }
            Holder holder = getHolder(convertView);
            PostCategory item = getItem(position);
            holder.tvDisplayName.setText(item.getCategory());
            holder.imgAvatar.setVisibility(View.GONE);
            // A row is checked when its code equals the default. For example, if the default is
            // TOPIC, only the TOPIC row shows the check. The else branch is needed because a
            // recycled view may still show an earlier row's check.
            if(defaultCode == item.getCode()) {
                holder.imgChecked.setVisibility(View.VISIBLE);
            } else {
                holder.imgChecked.setVisibility(View.GONE);
            }
            return convertView;
        }

        public Holder getHolder(View v){
            // The holder is cached in the view's tag, so the three findViewById lookups run once
            // per inflated view instead of on every bind.
            Holder holder = (Holder) v.getTag();
            if(holder == null){
                holder = new Holder(v);
                v.setTag(holder);
            }

            return holder;
        }
        class Holder{
            private TextView tvDisplayName;
            private CircleImageView imgAvatar;
            private ImageView imgChecked;

            public Holder(View v){
                tvDisplayName = (TextView) v.findViewById(R.id.tv_display_name);
                imgAvatar = (CircleImageView) v.findViewById(R.id.img_avatar);
                imgChecked = (ImageView) v.findViewById(R.id.img_checked);
            }
        }
    }
}
