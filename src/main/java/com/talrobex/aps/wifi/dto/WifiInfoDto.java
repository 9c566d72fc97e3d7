/*
 * Holds wifiDeviceList entries with airport name, SSID, connection URL and terminal, plus a
 * relative PATH template with a deviceToken placeholder.
 */
package com.talrobex.aps.wifi.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class WifiInfoDto extends BaseDto {
	public final static String PATH = "/hgh_platform/rest/wifiDeviceFinding?operate=getLocalWifiInfo&deviceToken={deviceToken}";
	public WifiInfo[] wifiDeviceList;
	
	public static class WifiInfo {
		public String airportName;
		public String ssid;
		public String connectionUrl;
		public String terminal;
	}
}
