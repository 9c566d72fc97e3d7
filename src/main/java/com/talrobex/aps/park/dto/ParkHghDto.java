/*
 * Carries the parking-condition response keyed by airport alone, since PATH has no terminal
 * placeholder. The body is a tip text plus floors that each list their areas.
 */
package com.talrobex.aps.park.dto;

import com.talrobex.aps.comm.dto.BaseDto;

//车位情况
public class ParkHghDto extends BaseDto {
	public final static String PATH = "/hgh_platform/rest/parkHelp?operate=parkCondition&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";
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
