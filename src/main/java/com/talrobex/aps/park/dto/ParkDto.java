/*
 * Carries the parking-condition response for an airport terminal: a tip text and a list of floors,
 * each listing its areas. The braced placeholders in PATH are filled for each request.
 */
package com.talrobex.aps.park.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class ParkDto extends BaseDto {
	public final static String PATH = "/hgh_platform/rest/parkHelp?operate=parkCondition&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";
	public String warmTips; //	温馨提示
	public Floor[] floorList;
	
	public static class Floor {
		public String floor; //	范围名称
		public Area[] areaList;
	}
	
	public static class Area {
		public String area; //	区域
	}
	
}
