/*
 * Builds a location request from a ParamBuilder, posts it to a signed URL and turns the JSON reply
 * into a QHLocation. requestLocation drives the flow: it gathers parameters plus at most one
 * pending extra parameter, posts them with one retry, then passes the reply to parseResponse,
 * whose status code becomes the shared static errorCode. After a null return, callers read
 * errorCode to learn why; 0 means success. scheme, host, path and extraParams are static and
 * shared by all instances, while each instance reuses its own Uri.Builder.
 */
package com.norbelix.mobile.lbs.location;

import android.net.Uri;

import com.norbelix.mobile.lbs.location.util.DebugLog;
import com.norbelix.mobile.lbs.location.util.ParamBuilder;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocation;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络定位信息请求处理类
 */
final class NetworkLocationFetcher
{
	static String scheme = "http";
	static String host = "api.map.example";
	static String path = "local";
	private Uri.Builder uriBuilder = new Uri.Builder();
	/**
	 * Overwritten by every request: 30004 when parameters cannot be built, 20002 when both posts
	 * fail, 30002 for an empty or unparseable reply, otherwise the value parseResponse returns.
	 */
	public static int errorCode = 20000;
	
	/**
	 * Each entry's value is appended as a ready-made query fragment; the key is used only to
	 * remove the entry once a request succeeds. Null means nothing is pending.
	 */
	private static Map<String,String> extraParams;
	
	/* 
	 * 请求网络定位信息
	 */
	public QHLocation requestLocation(ParamBuilder paramBuilder , boolean needAddress , boolean networkOption , boolean wifiEnabled)
	{	
		StringBuilder query = new StringBuilder();
		// A false result stops the request before any network work is done.
		if (!paramBuilder.appendParams(query , needAddress, networkOption, "%2b", wifiEnabled, true)){
			errorCode = 30004;
			return null;
		}
		
		// only the first pending extra parameter is sent with this request
		String extraKey = null;
		if(extraParams!=null){
			Iterator<Map.Entry<String, String>> iter = extraParams.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, String> entry = iter.next();
				extraKey = entry.getKey();
				query.append("&").append(entry.getValue());
				// Only the first entry is taken. Its key is kept so the entry is removed only
				// after a successful parse, which means a failed request sends it again next time.
				break;
			}
		}
		
		String query_str = query.toString();
		
		String response_str = null;
		errorCode = 20000;
		// perform the network request
		uriBuilder.clearQuery();
		uriBuilder.scheme(scheme);
		uriBuilder.encodedAuthority(host);
		uriBuilder.path(path);
		
		String uriStr = uriBuilder.build().toString();
		String requestUrl = null;
		byte[] body = query_str.getBytes();
		// Only the base URL is signed; the body is sent unchanged.
		requestUrl = UrlSigner.defaultSigner.sign(uriStr);
		if(DebugLog.isEnabled()){
			DebugLog.debug("ibeacon == request param ==  " + query_str);
			DebugLog.debug("ibeacon == request url ==  " + requestUrl);
		}
		
		response_str = HttpClient.post(requestUrl , body ,  null);
		
		// One retry; 20002 is set only when both attempts return null.
		if(response_str==null){
			//重连1次
			response_str = HttpClient.post(requestUrl , body , null);
			if(response_str==null){	
				errorCode = 20002;
			} else {				
				if(DebugLog.isEnabled()){
					DebugLog.debug("ibeacon === request  result === " + response_str);
				}	
				errorCode = 0;
			}
		}else{				
			if(DebugLog.isEnabled()){
				DebugLog.debug("ibeacon === request  result === " + response_str);
			}	
			errorCode = 0;
		}

		// A null reply keeps 20002, while an empty reply becomes 30002.
		if (response_str == null || response_str.length()==0){
			if (response_str != null) { errorCode = 30002; }
			return null;
		}
		
		QHLocation ret = new QHLocation("network");
		errorCode = parseResponse(response_str , ret);
		if(DebugLog.isEnabled()){
			DebugLog.debug("location errorCode = " + errorCode);
		}
		if (errorCode != 0){
			return null;
		}
		
		ret.complete();
		if(extraKey!=null&&extraParams!=null){
			// Removal happens only here, after parsing succeeded and complete() ran.
			extraParams.remove(extraKey);
		}
		return ret;
	}
	
	/* 
	 * 对返回的数据进行解析
	 */
	private static int parseResponse(String response_string , QHLocation loc){
		int ret = 0;
		try
		{
			JSONObject jo = (JSONObject)(new JSONTokener(response_string).nextValue());

			// A code of 0 is mapped to 30002 so it cannot be mistaken for success; any other value
			// besides 10000 is returned as it is.
			if (jo.has("code"))
			{
				int errcode = jo.optInt("code");
				if (errcode != 10000) 
				{
					ret = errcode != 0 ? errcode : 30002;
					return ret;
				}
			}
			if (jo.has("status"))
			{
				int errcode = jo.optInt("status");
				if (1 != errcode)
				{
					// Offsets the status, for example status 0 gives 30008 and status 2 gives
					// 30010.
					ret = errcode + 30008; 
					return ret;
				}
			}
			
			try
			{
				// Indoor fields sit in their own try blocks, so a fault there never fails the
				// whole parse.
				if (jo.has("indoor_err"))
				{
					QHLocation.indoorErrorCode = jo.optInt("indoor_err") + 1000;
					if(DebugLog.isEnabled()){
						DebugLog.debug("location errorIndoor = " + QHLocation.indoorErrorCode);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			
			JSONObject location_info = jo.optJSONObject("result");
			if (location_info == null)
			{
				ret = 30001;
				return ret;
			}
			
			int loc_type = location_info.optInt("type");
            int loc_qtype = 5;
            
            // map the server's location type to the SDK's type code
            switch (loc_type)
            {
            case 1:
                loc_qtype = 4;
                break;
            case 0:
                loc_qtype = 3;
                break;
            case 2:
                loc_qtype = 2;
                break;
            default:
            	loc_qtype = 5;
                break;
            }
			loc.setLocationType(loc_qtype);
			
			if (location_info.has("location"))
			{
				JSONArray location = location_info.getJSONArray("location");
				// The array holds latitude at index 0 and longitude at index 1.
				loc.setLongitude(location.getDouble(1));
				loc.setLatitude(location.getDouble(0));
			}

			if (location_info.has("radius"))
			{
				loc.setAccuracy((float)(location_info.getDouble("radius")));
			}
			
			if (location_info.has("country") || location_info.has("city"))
			{
				loc.setAddress(AddressParser.parse(location_info));
			}
			loc.setCoorType(location_info.optString("coor_type","GCJ02"));
			
			try
			{
				if(jo.has("indoor_loc")){
					JSONObject indoorLocInfo = jo.optJSONObject("indoor_loc");
					if(DebugLog.isEnabled()){
						DebugLog.debug("ibeacon ----  indoorLocInfo ==== " + indoorLocInfo.toString());
					}
					if(indoorLocInfo!=null){
						IndoorLocation indoorLoc = IndoorLocation.fromJson(indoorLocInfo);
						if(indoorLoc!=null){
							loc.setIndoorLocation(indoorLoc);
						}
					}
				}else{
					// A missing indoor_loc overwrites any value taken from indoor_err with 1001.
					QHLocation.indoorErrorCode = 1001;
					if(DebugLog.isEnabled()){
						DebugLog.debug("location errorIndoor = " + QHLocation.indoorErrorCode);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try
			{
				if(jo.has("indoor_poi")){
					List<IndoorPoi> list = new ArrayList<IndoorPoi>();
					JSONArray indoorPoiArray = jo.getJSONArray("indoor_poi");
					if(DebugLog.isEnabled()){
						DebugLog.debug("ibeacon indoorPoiArray ======" + indoorPoiArray.toString());
					}
					// Entries that yield null are skipped, but an exception drops the whole list
					// and leaves the POIs unset.
					for(int i = 0 ;i<indoorPoiArray.length(); i++){
						JSONObject indoorPoiInfo = indoorPoiArray.getJSONObject(i);
						if(indoorPoiInfo!=null){
							IndoorPoi poi = IndoorPoi.fromJson(indoorPoiInfo);
							if(poi!=null){
								list.add(poi);
							}
						}
					}
					loc.setIndoorPois(list);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			// Only the first 100 characters are logged. A reply that is not a JSON object, or a
			// malformed location array, also ends up here.
			DebugLog.error("parse error:" + (response_string.length() > 100 ? response_string.substring(0, 100) : response_string));
			ret = 30002; // 数据解析错误
		}
		return ret;
	}
	
}
