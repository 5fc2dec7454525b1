/*
 * Helpers for launch-pad layout groups. getInstanceConfig turns a group's untyped instance-config
 * map into a typed object by copying its entries into a JSONObject and parsing that with Gson.
 * getInstanceConfigString gives the map's toString or an empty string. notifyUpdateLaunchPad posts
 * a LaunchpadUpdateEvent on the default EventBus.
 */
package com.taltevo.android.modual.launchpad;

import android.content.Context;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.events.launchpad.LaunchpadUpdateEvent;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPadLayoutUtils {
	public static <T> T getInstanceConfig(LaunchPadLayoutGroupDTO layoutGroupDTO, Class<T> clz) {
		T t = null;
		if (layoutGroupDTO != null && layoutGroupDTO.getInstanceConfig() != null && clz != null) {
			try {
				// Assumes the config was deserialised by Gson as a LinkedTreeMap; each entry is
				// copied as-is.
				LinkedTreeMap<String, String> linkedTreeMap = (LinkedTreeMap<String, String>) layoutGroupDTO.getInstanceConfig();
				Iterator it = linkedTreeMap.keySet().iterator();
				JSONObject json = new JSONObject();

				while(it.hasNext()){
					String key = (String) it.next();
					json.put(key, linkedTreeMap.get(key));
				}
				t = GsonHelper.fromJson(json.toString(), clz);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Null when the group, its config or clz is null, or when one of the caught parse
		// exceptions occurs.
		return t;
	}

	public static String getInstanceConfigString(LaunchPadLayoutGroupDTO layoutGroupDTO) {
		if (layoutGroupDTO != null && layoutGroupDTO.getInstanceConfig() != null) {
			return layoutGroupDTO.getInstanceConfig().toString();
		}
		return "";
	}

	public static void notifyUpdateLaunchPad(Context context, String itemGroup, String itemLocation){
		// Posts nothing if either argument is null; the event takes the location first and the
		// group second.
		if(itemGroup != null && itemLocation != null){
			EventBus.getDefault().post(new LaunchpadUpdateEvent(itemLocation, itemGroup));
		}
	}
}
