/*
 * Lets the user pick one price package from a price rule and hands it to the reservation screen.
 * onCreate parses the rule JSON to fill the list and keeps the site JSON as an unparsed string to
 * pass on. A tap serializes the chosen package, launches ReserveFragment with the same site string
 * and price type, and finishes the host activity. actionActivity opens the fragment in its own
 * screen through FragmentLaunch, while newInstance only builds it with the same three arguments.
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
import com.taltevo.android.vendor.modual.resourcereservation.adapter.ChoosePackageAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.SitePricePackageDTO;
import com.taltevo.rest.rentalv2.SitePriceRuleDTO;

import java.util.ArrayList;
import java.util.List;

public class ChoosePackageFragment extends BaseFragment {

    private ListView mListView;

    private ChoosePackageAdapter mAdapter;

    private List<SitePricePackageDTO> mSitePricePackageDTOs = new ArrayList<>();

    /**
     * Kept as raw JSON because it is only passed on to ReserveFragment.
     */
    private String rentalSiteDTO;
    private SitePriceRuleDTO sitePriceRuleDTO;
    private Byte mPriceType;

    /**
     * The bundle keys must match those read in onCreate.
     */
    public static void actionActivity(Context context, String rentalSiteDTO, String sitePriceRuleDTO, Byte priceType) {
        Bundle bundle = new Bundle();
        bundle.putString("rental_site_json", rentalSiteDTO);
        bundle.putString("price_package_json", sitePriceRuleDTO);
        bundle.putSerializable("price_type", priceType);
        FragmentLaunch.launch(context, ChoosePackageFragment.class.getName(), bundle);
    }

    public static ChoosePackageFragment newInstance(String rentalSiteDTO, String sitePriceRuleDTO, Byte priceType) {
        ChoosePackageFragment chooseTimeUnitFragment = new ChoosePackageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rental_site_json", rentalSiteDTO);
        bundle.putString("price_package_json", sitePriceRuleDTO);
        bundle.putSerializable("price_type", priceType);
        chooseTimeUnitFragment.setArguments(bundle);
        return chooseTimeUnitFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories set arguments, so onCreate expects them along with a valid rule JSON.
        Bundle arguments = getArguments();
        rentalSiteDTO = arguments.getString("rental_site_json");
        String priceRuleJson = arguments.getString("price_package_json");
        sitePriceRuleDTO = GsonHelper.fromJson(priceRuleJson, SitePriceRuleDTO.class);
        // The adapter and the click handler share this list, so a clicked position indexes it
        // directly.
        mSitePricePackageDTOs = sitePriceRuleDTO.getPricePackages();
        // Stored as a Serializable because it is a boxed Byte; it is null if the caller passed
        // null.
        mPriceType = (Byte) arguments.getSerializable("price_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_choose_time_unit, container, false);
        // The title falls back to a fixed text when no action bar title was supplied.
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            if (!Utils.isNullString(mActionBarTitle)) {
                setTitle(mActionBarTitle);
            } else {
                setTitle("套餐选择");
            }
        }

        mListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new ChoosePackageAdapter(mSitePricePackageDTOs);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SitePricePackageDTO sitePricePackageDTO = mSitePricePackageDTOs.get(position);
                ReserveFragment.actionActivity(getContext(), rentalSiteDTO, GsonHelper.toJson(sitePricePackageDTO), mPriceType, "");
                // Finishing removes this chooser, so going back does not return to it.
                getActivity().finish();
            }
        });
        return view;
    }
}
