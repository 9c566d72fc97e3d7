/*
 * Adds no fields to BaseDto; PATH is a URL template with user, pass, ip, mac and bssid
 * placeholders.
 */
package com.talrobex.aps.wifi.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class WifiLoginDto extends BaseDto {
	public static String PATH = "http://192.168.100.120/paw/wifiConnection/userInfo?user={user}&pass={pass}&ip={ip}&mac={mac}&bssid={bssid}";
}
