/*
 * Holds a list of airport tips, each a title and a URL, plus their relative REST path.
 */
package com.talrobex.aps.main.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class TipsDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/airportTips?operate=queryAirportTips";
	
	public Tip[] airportTipsList;
	
	public static class Tip {
		public String title;
		public String url;
	}
}
