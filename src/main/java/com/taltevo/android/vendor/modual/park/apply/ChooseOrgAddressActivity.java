/*
 * Lists organization addresses that were passed in as JSON, with the current address id handed to
 * the adapter, and returns the tapped address to the caller. The result intent carries "id" and
 * "addressName".
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.park.apply.adapter.OrgAddressAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.organization.OrgAddressDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ChooseOrgAddressActivity extends BaseFragmentActivity {
    private ListView mListView;
    private OrgAddressAdapter mAdapter;

    private List<OrgAddressDTO> mOrgAddressDTOs = new ArrayList<>();

    private Long mAddressId;

    /**
     * The context is cast to Activity to start for a result with request code 100, which the
     * caller has to match in onActivityResult.
     */
    public static void actionActivity(Context context, String json, Long addressId){
        Intent intent = new Intent(context, ChooseOrgAddressActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("addressId", addressId);
        ((Activity)context).startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_org_address);

        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        mAddressId = (Long) intent.getSerializableExtra("addressId");
        // The TypeToken keeps the generic List<OrgAddressDTO> type for Gson, so the elements come
        // back as OrgAddressDTO objects.
        mOrgAddressDTOs = (List<OrgAddressDTO>) GsonHelper.fromJson(json, new TypeToken<List<OrgAddressDTO>>() {}.getType());

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new OrgAddressAdapter(mOrgAddressDTOs, mAddressId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                OrgAddressDTO orgAddressDTO = (OrgAddressDTO) adapterView.getItemAtPosition(position);
                mAddressId = orgAddressDTO.getAddressId();

                // The launching intent is reused as the result, so its "json" and "addressId"
                // extras are sent back along with the new ones.
                Intent intent = getIntent();
                intent.putExtra("id", mAddressId);
                // The name is the building and apartment names joined with no separator, so "B1"
                // and "101" give "B1101".
                intent.putExtra("addressName", orgAddressDTO.getBuildingName() + orgAddressDTO.getApartmentName());
                ChooseOrgAddressActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


}
