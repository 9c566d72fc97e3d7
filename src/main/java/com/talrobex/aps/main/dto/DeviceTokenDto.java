/*
 * Holds a device token alongside the relative REST path it belongs to.
 */
package com.talrobex.aps.main.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class DeviceTokenDto extends BaseDto {
	
	public static final String PATH = "/hgh_platform/rest/logintoregist?operate=deviceToken";

	public String deviceToken;
}
