/*
 * Shows a block of text full screen, selectable and with links enabled, and gives two buttons that
 * step its size up or down by one pixel. The chosen size is stored in shared preferences and read
 * back each time the screen opens, while the limits come from the layout's own size, from half to
 * double it. The click listener sends both buttons to zoom, which clamps and saves the size before
 * applying it.
 */
package com.taltevo.android.forum.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StringUtils;

public class TextReviewFragment extends BaseFragment {
    private TextView textView;

    private static final String KEY_CONTENT = "key_content";
    /**
     * Preference key for the last size, stored in pixels to match getTextSize and COMPLEX_UNIT_PX.
     */
    private static final String SHARED_PREFERENCE_KEY = "text_review_text_size";
    /**
     * Both bounds are taken from the layout's text size before the saved size is applied, so they
     * do not move with the saved value.
     */
    private float maxSize;
    private float minSize;

    /**
     * Starts the host activity naming this fragment, with the text under KEY_CONTENT; missing
     * content is read as an empty string.
     */
    public static void action(Context context ,String content){
        Intent i = new Intent(context, FragmentLaunch.class);
        i.putExtra("fragmentName", TextReviewFragment.class.getName());
        i.putExtra(KEY_CONTENT, content);
        context.startActivity(i);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String content = getArguments().getString(KEY_CONTENT, "");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.text_review, container, false);
        view.findViewById(R.id.zoom_in).setOnClickListener(mMildClickListener);
        view.findViewById(R.id.zoom_out).setOnClickListener(mMildClickListener);

        textView = (TextView) view.findViewById(R.id.text);
        // Example: a 30 px layout size gives bounds of 15 to 60 px.
        maxSize = textView.getTextSize()*2;
        minSize = textView.getTextSize()/2;
        // With no saved value, the layout size is kept.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SharedPreferenceManager.getFloat(getActivity(), SHARED_PREFERENCE_KEY, textView.getTextSize()));
        textView.setText(StringUtils.transferred(getActivity(), content));
        textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        textView.setTextIsSelectable(true);
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setLinksClickable(true);
        return view;
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()) {
                case R.id.zoom_in:
                    zoom(true);
                    break;
                case R.id.zoom_out:
                    zoom(false);
                    break;
            }
        }
    };

    /**
     * Example: at 59.5 px with a 60 px limit, zooming in gives 60.5, which is clamped to 60. The
     * clamped size is saved first and then applied, so the next open starts at that size.
     */
    private void zoom(boolean zoom){
        float curSize = textView.getTextSize();
        if(zoom){
            curSize+=1;
        }else{
            curSize-=1;
        }

        if(curSize > maxSize){
            curSize = maxSize;
        }else if(curSize < minSize){
            curSize = minSize;
        }

        SharedPreferenceManager.saveFloat(getActivity(), SHARED_PREFERENCE_KEY, curSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curSize);
    }

}
