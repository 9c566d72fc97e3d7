/*
 * Describes a welcome picture for one phone type and size. The {phoneType} and {size} placeholders
 * in PATH must be filled in before a request.
 */
package com.talrobex.aps.main.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class SplashImageDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/welcome?operate=getWelcomePicture&phoneType={phoneType}&size={size}";
	
	public String createTime;
	public String phoneType;
	public String picture;
	public String size;
}
