/*
 * Picker that offers a first row for the current entity context followed by the active private
 * groups. After a confirm dialog, it returns the choice to the caller as an activity result. The
 * caller starts it through launchForResult. onViewCreated fills the shared list, a click opens the
 * dialog, and confirmShare packs the chosen group into the result intent and closes the activity.
 */
package com.taltevo.android.group.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.contacts.groups.adapter.NCListAdapter;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.dialog.ShareToContactsActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupPrivacy;

import java.io.Serializable;
import java.util.ArrayList;

public class SharePrivateGroupListFragment extends BaseFragment implements Serializable {

    private ListView mListview;
    private NCListAdapter mAdater;
    private ArrayList<GroupDTO> mNCList = new ArrayList<>();

    /**
     * Passes no extra arguments. The caller's onActivityResult receives the outcome under
     * requestCode.
     */
    public static void actionActivityForResult(Fragment fragment, int requestCode) {
        FragmentLaunch.launchForResult(fragment, SharePrivateGroupListFragment.class.getName(), null, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_nc_list, null);
        setTitle(R.string.contacts_choose_group);
        mListview = (ListView) contentView.findViewById(R.id.list_nc);
        mAdater = new NCListAdapter(getActivity(), mNCList);
        mListview.setFastScrollEnabled(true);
        mListview.setAdapter(mAdater);
        mListview.setOnItemClickListener(mOnItemSelectedListener);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    private void loadData() {
        mNCList.clear();
        // The first row is built here rather than read from the cache: it takes the entity
        // context's display name and the default group id from SceneHelper. It always sits at
        // position 0, with the cached private groups after it.
        GroupDTO myself = new GroupDTO();
        myself.setName(EntityHelper.getEntityContextDisplay());
        myself.setId(SceneHelper.getDefaultGroupId());
        mNCList.add(myself);
        mNCList.addAll(GroupCacheSupport.getActiveGroup(getActivity(), GroupPrivacy.PRIVATE));
        // The list never becomes empty, because the built row is always present, so no empty page
        // is handled here.
        mAdater.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener mOnItemSelectedListener = new OnMildItemClickListener() {

        @Override
        public void onMildItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Declared final so that the dialog's confirm listener can use it. Cancel closes the
            // dialog without setting any result.
            final GroupDTO groupDTO = mAdater.getItem(position);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.contacts_send_to)
                    .setMessage(groupDTO.getName())
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmShare(groupDTO);
                        }
                    })
                    .show();
        }
    };

    private void confirmShare(GroupDTO groupDTO) {
        // Wraps the group id with type 2 in a one-element list, stored under the
        // ShareToContactsActivity class name. RESULT_OK is then set and the activity finishes,
        // returning control to the caller. The first row is packed the same way.
        ShareToContactsActivity.ShareContact sc = new ShareToContactsActivity.ShareContact();
        sc.id = groupDTO.getId();
        sc.type = 2;
        ArrayList<ShareToContactsActivity.ShareContact> list = new ArrayList<>();
        list.add(sc);
        Intent intent = new Intent();
        intent.putExtra(ShareToContactsActivity.class.getName(), list);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

}
