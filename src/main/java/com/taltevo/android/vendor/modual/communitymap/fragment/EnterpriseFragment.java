/*
 * Shows up to five organizations for a named place in a list. The organizations arrive as a JSON
 * string in the arguments and are decoded in onCreate before onCreateView builds the list. With
 * five or more entries, a footer row is added and the list is cut to five; tapping the footer
 * opens SettledEnterpriseActivity for the full set by id and name. Tapping a row opens that
 * organization's detail screen at an apartment chosen by matching building names against the same
 * name.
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
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.activity.OrganizationDetailActivity;
import com.taltevo.android.vendor.modual.communitymap.activity.SettledEnterpriseActivity;
import com.taltevo.android.vendor.modual.communitymap.adapter.SettledEnterpriseAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;
import com.taltevo.rest.community_map.CommunityMapSearchContentType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class EnterpriseFragment extends BaseFragment {

    private SettledEnterpriseAdapter mAdapter;
    private ListView mListView;

    private Long id;
    private String name;
    /**
     * Organizations from the arguments; onCreateView replaces it with a view of its first five
     * entries when it holds five or more.
     */
    private List<CommunityMapOrganizationDTO> mDTOs = new ArrayList<>();

    /**
     * organizations must be a JSON array of CommunityMapOrganizationDTO, because onCreate parses
     * it back with Gson; id and name are passed unchanged to both activities this fragment opens.
     */
    public static EnterpriseFragment newInstance(Long id, String name, String organizations){
        EnterpriseFragment f = new EnterpriseFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("id", id);
        bdl.putString("name", name);
        bdl.putString("organizations", organizations);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bdl = getArguments();
        id = (Long)bdl.getSerializable("id");
        name  = bdl.getString("name");
        // The anonymous TypeToken keeps the generic element type, so Gson returns each entry as a
        // CommunityMapOrganizationDTO rather than a raw map.
        mDTOs  = (List<CommunityMapOrganizationDTO>) GsonHelper.fromJson(bdl.getString("organizations"), new TypeToken<List<CommunityMapOrganizationDTO>>(){}.getType());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise, container, false);
        mListView = (ListView) view.findViewById(R.id.list);

        // Five or more entries get the footer, so exactly five also shows it; for 7 entries the
        // footer is added and the list keeps entries 0 to 4.
        if(CollectionUtils.isNotEmpty(mDTOs) && mDTOs.size()>=5){
            TextView v = (TextView) inflater.inflate(R.layout.layout_footer_view_more, null, false);
            int height = getResources().getDimensionPixelSize(R.dimen.default_height);
            // AbsListView.LayoutParams are used because the footer becomes a ListView child; its
            // height comes from default_height.
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

            v.setOnClickListener(new MildClickListener() {

                @Override
                public void onMildClick(View v) {
                    SettledEnterpriseActivity.actionActivity(getContext(), id, name, CommunityMapSearchContentType.ORGANIZATION.getCode());
                }
            });
            // Added before setAdapter below, which older Android versions require for footer
            // views.
            mListView.addFooterView(v);
            // subList returns a view backed by the parsed list, so the adapter sees only the first
            // five.
            mDTOs = mDTOs.subList(0, 5);
        }

        mAdapter = new SettledEnterpriseAdapter(mDTOs, name);
        mListView.setAdapter(mAdapter);

        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);

        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommunityMapOrganizationDTO communityMapOrganizationDTO = (CommunityMapOrganizationDTO)parent.getItemAtPosition(position);
                if(CollectionUtils.isNotEmpty(communityMapOrganizationDTO.getBuildings())){
                    // Open the organization at the first apartment of the first building whose name or alias contains the searched name
                    List<CommunityMapBuildingDTO> buildingDTOs  = communityMapOrganizationDTO.getBuildings();
                    for(int i = 0, len = buildingDTOs.size(); i<len; i++){
                        CommunityMapBuildingDTO dtoBuilding = buildingDTOs.get(i);
                        // A building matches only when name is non-empty, the building's name or
                        // alias contains it, and it has at least one apartment; e.g. name "Block
                        // B" matches a building aliased "Block B North". If nothing matches, the
                        // tap does nothing.
                        if(!Utils.isNullString(name) && ((!Utils.isNullString(dtoBuilding.getName()) && dtoBuilding.getName().contains(name)) || (!Utils.isNullString(dtoBuilding.getAliasName()) && dtoBuilding.getAliasName().contains(name)))
                                && CollectionUtils.isNotEmpty(dtoBuilding.getApartments())){
                            ApartmentDTO dtoApartment = dtoBuilding.getApartments().get(0);
                            // The detail screen gets the organization id and name plus the
                            // addressId of the chosen apartment; break stops at the first match.
                            OrganizationDetailActivity.actionActivity(getContext(), communityMapOrganizationDTO.getId(), communityMapOrganizationDTO.getName(), dtoApartment.getAddressId());
                            break;
                        }
                    }
                }

            }
        });
        return view;
    }
}
