/*
 * Holds the response of the video image query, a title and a list of image URLs; the braced names
 * airport, terminal, value and type in PATH match the keys MntDetailActivity puts into its URL
 * variables.
 */
package com.talrobex.aps.mnt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class MntDto extends BaseDto {

	public String title;
	public ImageURL[] imageList;

	public static final String PATH = "/hgh_platform/rest/videoImage?operate=queryVideoImages&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}&value={value}&type={type}";

	public class ImageURL {
		public String imageUrl = "";
	}

}
