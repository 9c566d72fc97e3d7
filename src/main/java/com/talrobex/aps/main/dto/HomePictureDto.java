/*
 * Holds a home picture and its creation time, plus the relative REST path it is exchanged over.
 */
package com.talrobex.aps.main.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class HomePictureDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/welcome?operate=getWelcomeIndexPicture";
	
	public String createTime;
	public String picture;
}
