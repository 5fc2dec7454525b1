/*
 * Lists up to five shops of one community, parsed from a JSON string passed in the arguments.
 * onCreate parses the list before onCreateView trims it. With five or more shops the list gets a
 * footer that opens SettledEnterpriseActivity for the full shop search. Tapping a shop opens the
 * native detail page when it is flagged NOT_OPEN_IN_BIZ and has a shop number, and otherwise opens
 * its URL through the Router browser route.
 */
package com.taltevo.android.vendor.modual.communitymap.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.activity.SettledEnterpriseActivity;
import com.taltevo.android.vendor.modual.communitymap.activity.ShopDetailActivity;
import com.taltevo.android.vendor.modual.communitymap.adapter.ShopAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.community_map.CommunityMapSearchContentType;
import com.taltevo.rest.community_map.CommunityMapShopDTO;
import com.taltevo.rest.community_map.CommunityMapShopFlag;
import com.taltevo.utils.Action2Router;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ShopFragment extends BaseFragment{

    private ListView mListView;

    private ShopAdapter mAdapter;
    /**
     * Replaced in onCreate by the parsed list, and narrowed in onCreateView to a five-item view
     * when it holds five or more shops.
     */
    private List<CommunityMapShopDTO> mDTOs = new ArrayList<>();

    private String name;
    private Long id;


    /**
     * dtos is the shop list as a JSON string, and the id is stored as a Serializable so a null id
     * survives the round trip.
     */
    public static ShopFragment newInstance(Long communityId,String name, String dtos){
        ShopFragment fragment = new ShopFragment();

        Bundle args = new Bundle();
        args.putSerializable("id",communityId);
        args.putString("name",name);
        args.putString("shops",dtos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        id = (Long) args.getSerializable("id");
        name = args.getString("name");
        String shops = args.getString("shops");
        // The TypeToken keeps the generic element type, so Gson builds CommunityMapShopDTO objects
        // rather than generic maps.
        mDTOs = (List<CommunityMapShopDTO>) GsonHelper.fromJson(shops, new TypeToken<List<CommunityMapShopDTO>>(){}.getType());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise, container, false);

        mListView = (ListView) view.findViewById(R.id.list);
        // E.g. 8 shops show the first 5 plus the footer, exactly 5 show all five plus the footer,
        // and 4 show no footer.
        if (CollectionUtils.isNotEmpty(mDTOs) && mDTOs.size() >= 5){
            // Inflated with no parent, so the layout params are set here as
            // AbsListView.LayoutParams, the type ListView expects for its footers.
            TextView footer = (TextView) inflater.inflate(R.layout.layout_footer_view_more, null, false);
            final int defaultHeight = getResources().getDimensionPixelSize(R.dimen.default_height);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, defaultHeight));
            footer.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    SettledEnterpriseActivity.actionActivity(getContext(),id, name, CommunityMapSearchContentType.SHOP.getCode());
                }
            });
            // The footer is added before setAdapter, which is the order older Android releases
            // require for list footers.
            mListView.addFooterView(footer);
            // subList returns a view of the first five elements that is backed by the parsed list.
            mDTOs = mDTOs.subList(0,5);
        }

        mAdapter = new ShopAdapter(mDTOs, name);
        mListView.setAdapter(mAdapter);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent, which maps the position to the adapter's
                // data.
                CommunityMapShopDTO communityMapShopDTO = (CommunityMapShopDTO) parent.getItemAtPosition(position);
                // The native page opens only when the flag byte equals the NOT_OPEN_IN_BIZ code
                // and shopNo is non-empty, and that shopNo string is then parsed as a long.
                if ((communityMapShopDTO.getShopFlag() != null) && (communityMapShopDTO.getShopFlag().byteValue() ==
                        CommunityMapShopFlag.NOT_OPEN_IN_BIZ.getCode()) && (!Utils.isNullString(communityMapShopDTO.getShopNo()))) {
                    ShopDetailActivity.actionActivity(getContext(), Long.parseLong(communityMapShopDTO.getShopNo()));
                }else {
                    String url = "zl://browser/i";
                    // The shop URL goes in the "url" parameter of the browser route, and an empty
                    // URL makes the tap do nothing.
                    if (!Utils.isNullString(communityMapShopDTO.getAppUserShopUrl())){
                        url = new Action2Router.Route(url)
                                .withParam("url", communityMapShopDTO.getAppUserShopUrl())
                                .build();
                        Router.open(getContext(), url);
                    }

                }
            }
        });

        return view;
    }
}
