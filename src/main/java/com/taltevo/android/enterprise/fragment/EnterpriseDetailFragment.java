/*
 * Shows one cached entity's avatar, name and community on a screen started through actionActivity,
 * which packs the entity id and type into the fragment arguments. onCreateView reads both back and
 * looks the entity up in EntityCache; nothing is fetched from the network here.
 */
package com.taltevo.android.enterprise.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;

/**
 * One of the user's companies (or other entities), as the local entity cache has it: avatar,
 * name and community.
 */
public class EnterpriseDetailFragment extends BaseFragment {
    private static final String KEY_ID = "key_id";
    private static final String KEY_ENTITY_TYPE = "key_entity_type";

    /**
     * The id and the type string are both passed to the cache lookup, so both must match what was
     * stored.
     */
    public static void actionActivity(Context context, long id, String entityType) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ID, id);
        bundle.putString(KEY_ENTITY_TYPE, entityType);
        FragmentLaunch.launch(context, EnterpriseDetailFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_detail, container, false);
        // The arguments are read without a null check, so the fragment has to be started with the
        // bundle actionActivity builds, or this throws NullPointerException.
        Entity entity = EntityCache.get(getActivity(), getArguments().getString(KEY_ENTITY_TYPE), getArguments().getLong(KEY_ID));
        // When the cache has no such entity, the inflated layout is returned unfilled and the
        // title is left as it is.
        if (entity != null) {
            setTitle(entity.getDisplayName());
            RequestManager.applyPortrait((CircleImageView) view.findViewById(R.id.img_avatar), entity.getAvatar());
            ((TextView) view.findViewById(R.id.tv_name)).setText(entity.getDisplayName());
            ((TextView) view.findViewById(R.id.tv_community)).setText(entity.getCommunity());
        }
        return view;
    }
}
