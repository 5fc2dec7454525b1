/*
 * Lets the user pick one of a site's price rules (time units) and routes to the next step.
 * onCreate parses the site JSON and lists its price rules. A tap copies the rule's rental type
 * onto the site, then chooses the next screen by how many price packages the rule has. A rule with
 * exactly one package goes straight to ReserveFragment with that package. A rule with several goes
 * to ChoosePackageFragment with the whole rule, and a rule with none goes to ReserveFragment with
 * an empty package string. The host activity is then finished.
 */
package com.taltevo.android.vendor.modual.resourcereservation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.ChooseTimeUnitAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.RentalSiteDTO;
import com.taltevo.rest.rentalv2.SitePriceRuleDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChooseTimeUnitFragment extends BaseFragment {

    private ListView mListView;

    private ChooseTimeUnitAdapter mAdapter;

    private RentalSiteDTO rentalSiteDTO;
    private List<SitePriceRuleDTO> mSitePriceRules = new ArrayList<>();

    /**
     * Opens the fragment in its own screen; newInstance only builds it with the same "json"
     * argument.
     */
    public static void actionActivity(Context context, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        FragmentLaunch.launch(context, ChooseTimeUnitFragment.class.getName(), bundle);
    }

    public static ChooseTimeUnitFragment newInstance(String json) {
        ChooseTimeUnitFragment chooseTimeUnitFragment = new ChooseTimeUnitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        chooseTimeUnitFragment.setArguments(bundle);
        return chooseTimeUnitFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String json = arguments.getString("json");
        // The parsed site is kept so the tap handler can change and re-serialize it.
        rentalSiteDTO = GsonHelper.fromJson(json, RentalSiteDTO.class);
        // The adapter and the click handler share this list, so positions map directly.
        mSitePriceRules = rentalSiteDTO.getSitePriceRules();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_choose_time_unit, container, false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            if (!Utils.isNullString(mActionBarTitle)) {
                setTitle(mActionBarTitle);
            } else {
                setTitle("时间单元选择");
            }
        }

        mListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new ChooseTimeUnitAdapter(mSitePriceRules);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SitePriceRuleDTO sitePriceRuleDTO = mSitePriceRules.get(position);
                // Set before serializing so the next screen receives the site with the chosen
                // unit's rental type.
                rentalSiteDTO.setRentalType(sitePriceRuleDTO.getRentalType());
                // Each branch passes the rule's price type, or 0 when it is null. For example, two
                // packages lead to the package chooser, while a null or empty package list falls
                // to the last branch.
                if (CollectionUtils.isNotEmpty(sitePriceRuleDTO.getPricePackages()) && sitePriceRuleDTO.getPricePackages().size() == 1) {
                    ReserveFragment.actionActivity(getContext(), GsonHelper.toJson(rentalSiteDTO), GsonHelper.toJson(sitePriceRuleDTO.getPricePackages().get(0)),
                            sitePriceRuleDTO.getPriceType() != null ? sitePriceRuleDTO.getPriceType() : 0, "");
                } else if (CollectionUtils.isNotEmpty(sitePriceRuleDTO.getPricePackages()) && sitePriceRuleDTO.getPricePackages().size() > 1) {
                    ChoosePackageFragment.actionActivity(getContext(), GsonHelper.toJson(rentalSiteDTO), GsonHelper.toJson(sitePriceRuleDTO), sitePriceRuleDTO.getPriceType() != null ? sitePriceRuleDTO.getPriceType() : 0);
                } else {
                    ReserveFragment.actionActivity(getContext(), GsonHelper.toJson(rentalSiteDTO), "", sitePriceRuleDTO.getPriceType() != null ? sitePriceRuleDTO.getPriceType() : 0, "");
                }
                // Every branch finishes the host activity, so going back skips this chooser.
                getActivity().finish();
            }
        });
        return view;
    }
}
