/*
 * Typed wrapper over one private SharedPreferences file, with one getter and setter per key. Every
 * setter commits synchronously, so the value is on disk when the call returns and the calling
 * thread waits for the write. Object values such as profiles, wifi entries and shop types are
 * stored as JSON strings through one shared Gson instance. Several URL getters fall back to a path
 * appended to the api_base_url string resource, which is why the Context is kept.
 */
package com.talrobex.aps;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrobex.aps.shop.dto.ShopTypeListDto;
import com.talrobex.aps.user.dto.UserProfileDto;
import com.talrobex.aps.wifi.dto.WifiInfoDto;

public class MyPreferences {

	/**
	 * getShortcuts always returns exactly this many slots, whatever setShortcuts last wrote.
	 */
	public static final int SHORTCUT_NUM = 8;

	private SharedPreferences mPrefs;
	private Gson mGson;
	private Context mContext;
	
	public String getHomeImagePath(){
		return mPrefs.getString("homeImagePath", "");
	}
	public void setHomeImagePath(String homeImagePath){
		mPrefs.edit().putString("homeImagePath", homeImagePath).commit();
	}
	public String getSplashImagePath(){
		return mPrefs.getString("splashImagePath", "");
	}
	public void setSplashImagePath(String splashImagePath){
		mPrefs.edit().putString("splashImagePath", splashImagePath).commit();
	}
	public boolean getScreen(){
		return mPrefs.getBoolean("screen", false);
	}
	public void setScreen(boolean screen){
		mPrefs.edit().putBoolean("screen", screen).commit();
	}
	public String getScreenSize(){
		return mPrefs.getString("screenSize", "size3");
	}
	public void setScreenSize(String screenSize){
		mPrefs.edit().putString("screenSize", screenSize).commit();
	}
	public int getScreenWidth(){
		return mPrefs.getInt("screenWidth", 1080);
	}
	public void setScreenWidth(int screenWidth){
		mPrefs.edit().putInt("screenWidth", screenWidth).commit();
	}
	public int getScreenHeight(){
		return mPrefs.getInt("screenHeight", 1920);
	}
	public void setScreenHeight(int screenHeight){
		mPrefs.edit().putInt("screenHeight", screenHeight).commit();
	}
	
	/**
	 * The file name is the fully qualified class name, so renaming the class leaves all saved
	 * values behind.
	 */
	public MyPreferences(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(MyPreferences.class.getName(), Context.MODE_PRIVATE);
		mGson = new Gson();
	}

	public int[] getShortcuts() {
		int[] shortcuts = new int[SHORTCUT_NUM];
		for (int i = 0; i < shortcuts.length; i++) {
			// An unset slot i defaults to i, so a fresh install gives 0..7 in order; with only
			// shortcut0 stored as 5 the result is {5,1,2,3,4,5,6,7}.
			shortcuts[i] = mPrefs.getInt("shortcut" + i, i);
		}
		return shortcuts;
	}

	/**
	 * Writes keys shortcut0 to shortcut(n-1) in one editor and one commit. A shorter array leaves
	 * the higher slots at their old values. A longer one stores keys that getShortcuts never
	 * reads. A null element throws while unboxing, before anything is committed.
	 */
	public void setShortcuts(Integer[] shortcuts) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (int i = 0; i < shortcuts.length; i++) {
			editor.putInt("shortcut" + i, shortcuts[i]);
		}
		editor.commit();
	}
	
	public String getHomePicture(){
		return mPrefs.getString("homePicture", "");
	}
	public void setHomePicture(String homePicture){
		mPrefs.edit().putString("homePicture", homePicture).commit();
	}
	
	public String getDeviceToken() {
		return mPrefs.getString("deviceToken", "");
	}

	public void setDeviceToken(String deviceToken) {
		mPrefs.edit().putString("deviceToken", deviceToken).commit();
	}

	public String getUserId(){
		return mPrefs.getString("userId", "");
	}
	public void setUserId(String userId){
		mPrefs.edit().putString("userId", userId).commit();
	}
	
	public String getPassword(){
		return mPrefs.getString("password", "");
	}
	public void setPassword(String password){
		mPrefs.edit().putString("password", password).commit();
	}
	
	public String getSessionId(){
		return mPrefs.getString("sessionId", "");
	}
	public void setSessionId(String sessionId){
		mPrefs.edit().putString("sessionId", sessionId).commit();
	}
	
	public UserProfileDto getProfileByUserId(String userId){
		// The key ends with the user id, so each user has a separate profile. With no entry, "{}"
		// parses to a DTO whose fields hold their defaults rather than to null.
		String profileJson = mPrefs.getString("profileJson"+userId, "{}");
		return mGson.fromJson(profileJson, UserProfileDto.class);
	}
	public void setProfileByUserId(String userId, UserProfileDto profileDto){
		// Gson turns a null profile into the string "null", which the getter reads back as null.
		String profileJson = mGson.toJson(profileDto);
		mPrefs.edit().putString("profileJson"+userId, profileJson).commit();
	}
	
	public boolean isPushEnable(){
		// The three push flags default to true, so notifications, sound and vibration stay on
		// until they are turned off.
		return mPrefs.getBoolean("pushEnable", true);
	}
	public void setPushEnable(boolean pushEnable){
		mPrefs.edit().putBoolean("pushEnable", pushEnable).commit();
	}
	
	public boolean hasPushSound(){
		return mPrefs.getBoolean("pushSound", true);
	}
	public void setPushSound(boolean pushSound){
		mPrefs.edit().putBoolean("pushSound", pushSound).commit();
	}
	
	public boolean hasPushVibrate(){
		return mPrefs.getBoolean("pushVibrate", true);
	}
	public void setPushVibrate(boolean pushVibrate){
		mPrefs.edit().putBoolean("pushVibrate", pushVibrate).commit();
	}
	
	public long getDownloadId(){
		// Returns 0 when no download id has been stored.
		return mPrefs.getLong("downloadId", 0);
	}
	public void setDownloadId(long downloadId){
		mPrefs.edit().putLong("downloadId", downloadId).commit();
	} 
	
	public String getCustomsUrl(){
		// The default URL is rebuilt from the resource on each call; once setCustomsUrl stores a
		// value, the stored value wins. The other URL getters with resource defaults work the same
		// way.
		return mPrefs.getString("customsUrl", mContext.getString(R.string.api_base_url) + "/hgh_app/aps/airserviceMobile/customsNote.html");
	}
	
	public void setCustomsUrl(String customsUrl){
		mPrefs.edit().putString("customsUrl", customsUrl).commit();
	}
	
	public String getBorderUrl(){
		return mPrefs.getString("borderUrl", mContext.getString(R.string.api_base_url) + "/hgh_app/aps/airserviceMobile/borderNote.html");
	}
	
	public void setBorderUrl(String borderUrl){
		mPrefs.edit().putString("borderUrl", borderUrl).commit();
	}
	
	public String getLegalUrl(){
		return mPrefs.getString("legalUrl", mContext.getString(R.string.api_base_url) + "/hgh_app/aps/system/legalDisclaimer.html");
	}
	
	public void setLegalUrl(String legalUrl){
		mPrefs.edit().putString("legalUrl", legalUrl).commit();
	}
	
	public String getAdviceUrl(){
		return mPrefs.getString("adviceUrl", mContext.getString(R.string.api_base_url) + "/hgh_app/aps/system/advice.html");
	}
	
	public void setAdviceUrl(String adviceUrl){
		mPrefs.edit().putString("adviceUrl", adviceUrl).commit();
	}

	
	/**
	 * Unlike the URLs above, this key and the next two default to an empty string, so callers get
	 * "" until a value is saved.
	 */
	public String getGsxfwqznUrl(){
		return mPrefs.getString("gsxfwqznUrl", "");
	}
	
	public void setGsxfwqznUrl(String gsxfwqznUrl){
		mPrefs.edit().putString("gsxfwqznUrl", gsxfwqznUrl).commit();
	}
	
	public String getLostAndFoundUrl(){
		return mPrefs.getString("lostAndFoundUrl", "");
	}
	
	public void setLostAndFoundUrl(String lostAndFoundUrl){
		mPrefs.edit().putString("lostAndFoundUrl", lostAndFoundUrl).commit();
	}
	
	public String getTaxiUrl(){
		return mPrefs.getString("taxiUrl", "");
	}
	
	public void setTaxiUrl(String taxiUrl){
		mPrefs.edit().putString("taxiUrl", taxiUrl).commit();
	}
	
	public String getShaWifiUrl(){
		return mPrefs.getString("shaWifiUrl", mContext.getString(R.string.api_base_url) + "/hgh_app/aps/airserviceMobile/wifi.html");
	}
	
	public void setShaWifiUrl(String shaWifiUrl){
		mPrefs.edit().putString("shaWifiUrl", shaWifiUrl).commit();
	}
	
	public String getPvgWifiUrl(){
		return mPrefs.getString("pvgWifiUrl", mContext.getString(R.string.api_base_url) + "/hgh_app/aps/airserviceMobile/wifi.html");
	}
	
	public void setPvgWifiUrl(String pvgWifiUrl){
		mPrefs.edit().putString("pvgWifiUrl", pvgWifiUrl).commit();
	}
	
	public boolean hasNewMsg(){
		return mPrefs.getBoolean("hasNewMsg", false);
	}
	public void setNewMsg(boolean hasNewMsg){
		mPrefs.edit().putBoolean("hasNewMsg", hasNewMsg).commit();
	}
	
	public WifiInfoDto.WifiInfo[] getWifiInfos(){
		// The "null" default parses to a null array, so callers must check for null before
		// setWifiInfos has ever run; getShopTypes behaves the same way.
		return mGson.fromJson(mPrefs.getString("wifiInfos", "null"), WifiInfoDto.WifiInfo[].class);
	}
	public void setWifiInfos(WifiInfoDto.WifiInfo[] wifiInfos){
		mPrefs.edit().putString("wifiInfos", mGson.toJson(wifiInfos)).commit();
	}
	
	public ShopTypeListDto.ShopType[] getShopTypes(){
		return mGson.fromJson(mPrefs.getString("shopTypes", "null"), ShopTypeListDto.ShopType[].class);
	}
	
	public void setShopTypes(ShopTypeListDto.ShopType[] shopTypes){
		mPrefs.edit().putString("shopTypes", mGson.toJson(shopTypes)).commit();
	}
	
	/**
	 * The four flight-flow strings are independent keys, each defaulting to an empty string.
	 */
	public String getFlightFlowInOri(){
		return mPrefs.getString("flightFlowInOri", "");
	}
	public void setFlightFlowInOri(String flightFlowInOri){
		mPrefs.edit().putString("flightFlowInOri", flightFlowInOri).commit();
	}
	public String getFlightFlowOutOri(){
		return mPrefs.getString("flightFlowOutOri", "");
	}
	public void setFlightFlowOutOri(String flightFlowOutOri){
		mPrefs.edit().putString("flightFlowOutOri", flightFlowOutOri).commit();
	}
	public String getFlightFlowInDes(){
		return mPrefs.getString("flightFlowInDes", "");
	}
	public void setFlightFlowInDes(String flightFlowInDes){
		mPrefs.edit().putString("flightFlowInDes", flightFlowInDes).commit();
	}
	public String getFlightFlowOutDes(){
		return mPrefs.getString("flightFlowOutDes", "");
	}
	public void setFlightFlowOutDes(String flightFlowOutDes){
		mPrefs.edit().putString("flightFlowOutDes", flightFlowOutDes).commit();
	}
	
}
