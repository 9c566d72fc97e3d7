/*
 * Holds the suggested car park, area and advice text for one flight. These are fetched through
 * PATH, whose placeholders include the flight id along with the user, session and airport.
 */
package com.talrobex.aps.park.dto;

import com.talrobex.aps.comm.dto.BaseDto;

//停车建议
public class ParkSuggestionsDto extends BaseDto {
	public final static String PATH = "/hgh_platform/rest/myFocus?operate=queryParkOptions&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}&flightId={flightId}";
	public String flightTitle; //	航班标题
	public String advisePark; //	建议停车场
	public String adviseArea; //	建议停车区域
	public String adviseInfo; //	建议停车信息
}
