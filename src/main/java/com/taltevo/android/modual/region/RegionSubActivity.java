/*
 * Shows the active areas under one city and returns the tapped area's name and id to the caller.
 * The city id arrives as an intent extra, with 0 when it is absent. onPostCreate creates the
 * adapter over regionDTOs before starting the load, so the reply can append to that list and
 * notify the adapter. An empty reply closes the screen with RESULT_CANCELED.
 */
package com.taltevo.android.modual.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.region.adapter.RegionListAdapter;
import com.taltevo.android.rest.region.ListChildRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionDTO;

import java.util.ArrayList;
import java.util.List;

public class RegionSubActivity extends BaseFragmentActivity {

	private ListView listView;
	private List<RegionDTO> regionDTOs = new ArrayList<RegionDTO>();
	private RegionListAdapter adapter;
	private long parentId;

	private RegionHandler handler;

	public static final String KEY_SUB_REGION_NAME = "sub_region_name";
	public static final String KEY_SUB_REGION_ID = "sub_region_id";
	private static final String KEY_PARENT_ID = "key_parent_id";

	public static void request(Activity context, long parentId, int requestCode) {
		Intent intent = new Intent(context, RegionSubActivity.class);
		intent.putExtra(KEY_PARENT_ID, parentId);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_region);
		
		listView = (ListView) findViewById(R.id.list_region);
		parentId = getIntent().getLongExtra(KEY_PARENT_ID, 0);

		prepare();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		adapter = new RegionListAdapter(this, regionDTOs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mOnMildItemClickListener);

		handler.loadCitySub(parentId);
	}

	private void prepare() {
		handler = new RegionHandler(this) {

			@Override
			public void call(Request request) {
				executeRequest(request);
			}

			@Override
			public void cancel(Request request) {

			}

			@Override
			public void requestForResult(OnRequestForResultListener listener, Intent intent, int requestCode) {

			}

			@Override
			public void progressShow() {
				showProgress("");
			}

			@Override
			public void progressHide() {
				hideProgress();
			}

			@Override
			public boolean onError(RestRequestBase request, int errCode, String errDesc) {
				return false;
			}

			@Override
			public void onComplete(RestRequestBase request, RestResponseBase response) {
				if (request.getId() == RegionHandler.REST_ID_LOAD_CITY_SUB) {
					List<RegionDTO> dtos = ((ListChildRequest) request).getRegionDTOs();
					if (null != dtos && dtos.size() > 0) {
						regionDTOs.addAll(dtos);
						adapter.notifyDataSetChanged();
					} else {
						// With no areas under this city, the caller gets RESULT_CANCELED, which
						// RegionActivity treats as a choice of the whole city.
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
			}
		};
	}

	private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {

		@Override
		public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
			RegionDTO dto = (RegionDTO) listView.getItemAtPosition(position);
			if (null != dto) {
				Intent intent = new Intent();
				// These keys match the literals that RegionActivity reads in onActivityResult.
				intent.putExtra(KEY_SUB_REGION_NAME, dto.getName());
				intent.putExtra(KEY_SUB_REGION_ID, dto.getId());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		};

	};

	@Override
	public boolean onOptionsItemMildSelected(MenuItem item) {
		boolean handle = false;
		// The action bar's home button goes through onBackPressed, so it also sets the result
		// there.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handle = true;
		} else {
			handle = super.onOptionsItemMildSelected(item);
		}
		return handle;
	}

	
	@Override
	public void onBackPressed() {
		// Ends with RESULT_OK and no data; given no data, RegionActivity stays open and records no
		// area.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
}
