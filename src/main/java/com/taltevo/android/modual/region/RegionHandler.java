/*
 * Builds the region list requests for the screens in this package and reports their replies back
 * to them. Each loader fills a ListRegionCommand limited to active regions of one scope, wraps it
 * in a request class, tags it with one of the REST_ID constants and registers this object as
 * callback before passing it to call. Subclasses supply call, progress display, onError and
 * onComplete. onRestComplete and onRestError forward to the last two, so the request id is how a
 * subclass tells replies apart.
 */
package com.taltevo.android.modual.region;

import android.app.Activity;

import com.taltevo.android.rest.region.ListActiveRegionRequest;
import com.taltevo.android.rest.region.ListChildRequest;
import com.taltevo.android.rest.region.ListRegionByKeywordRequest;
import com.taltevo.android.rest.region.ListRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.ListRegionCommand;
import com.taltevo.rest.region.RegionAdminStatus;
import com.taltevo.rest.region.RegionScope;

public abstract class RegionHandler extends RequestHandler implements RestCallback {

	public static final int REST_ID_LOAD_ALL_CITIES = 1;
	public static final int REST_ID_LOAD_ACTIVE_CITY = 6;
	public static final int REST_ID_LOAD_CITY_SUB = 2;
	public static final int REST_ID_SEARCH = 3;
	public static final int REST_ID_NEARBY_COMMUNITIES = 4;
	public static final int REST_ID_LOAD_COMMUNITIES = 5;

	public RegionHandler(Activity context) {
		super(context);
	}

	/**
	 * Builds the same command as loadActivecities; only the request class and the id differ, and
	 * the id decides which handler the reply reaches.
	 */
	public void loadAllCities() {
		ListRegionCommand cmd = new ListRegionCommand();
		cmd.setScope(RegionScope.CITY.getCode());
		cmd.setStatus(RegionAdminStatus.ACTIVE.getCode());
		ListRequest request = new ListRequest(context, cmd);
		request.setId(REST_ID_LOAD_ALL_CITIES);
		request.setRestCallback(this);
		call(request.call());
	}

	/**
	 * Lists the active areas whose parent is the given city id.
	 */
	public void loadCitySub(long cityId) {
		ListRegionCommand cmd = new ListRegionCommand();
		cmd.setParentId(cityId);
		cmd.setScope(RegionScope.AREA.getCode());
		cmd.setStatus(RegionAdminStatus.ACTIVE.getCode());
		ListChildRequest request = new ListChildRequest(context, cmd);
		request.setId(REST_ID_LOAD_CITY_SUB);
		request.setRestCallback(this);
		call(request.call());
	}
	
	public void loadActivecities() {
		ListRegionCommand cmd = new ListRegionCommand();
		cmd.setScope(RegionScope.CITY.getCode());
		cmd.setStatus(RegionAdminStatus.ACTIVE.getCode());
		ListActiveRegionRequest request = new ListActiveRegionRequest(context, cmd);
		request.setId(REST_ID_LOAD_ACTIVE_CITY);
		request.setRestCallback(this);
		call(request.call());
	}

	public void search(String keyword) {
		ListRegionCommand cmd = new ListRegionCommand();
		cmd.setScope(RegionScope.CITY.getCode());
		cmd.setStatus(RegionAdminStatus.ACTIVE.getCode());
		cmd.setKeyword(keyword);
		ListRegionByKeywordRequest request = new ListRegionByKeywordRequest(context, cmd);
		request.setId(REST_ID_SEARCH);
		request.setRestCallback(this);
		call(request.call());
	}

	/**
	 * Reports every success as handled by returning true.
	 */
	@Override
	public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
		onComplete(request, response);
		return true;
	}

	@Override
	public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
		return onError(request, errCode, errDesc);
	}

	@Override
	public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	}
}
