/*
 * Carries the VIP registration result's sessionId, plus inherited error text, and the request path
 * template with placeholders.
 */
package com.talrobex.aps.vip.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class VipRegisterDto extends BaseDto{
	
	public static final String PATH = "/hgh_platform/rest/vip?operate=register&account={account}&password={password}&userName={userName}&phoneNo={phoneNo}&bank={bank}&creditcardRank={creditcardRank}";
	
	public String sessionId;
	
}
