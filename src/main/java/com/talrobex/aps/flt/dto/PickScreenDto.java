/*
 * Holds one page of pickScreen results: paging counters plus an array of flights. Most Flight
 * string fields start as empty strings, but flightNo and flightDate start null.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class PickScreenDto extends BaseDto
{
	public static final String PATH = "/hgh_platform/rest/flight?operate=pickScreen&deviceToken={deviceToken}&terminal={terminal}&startIndex={startIndex}";

	public int startIndex;
	public int pageCount;
	public int pageSize;
	public int totalCount;

	public Flight[] flightList;

	public static class Flight
	{
		public String flightId = "";
		public String company = "";
		public String flightNo;
		public String flightDate;
		public String planLandTime = "";
		public String actualLandTime = "";
		public String flightStatus = "";
		public String oriCity = "";
	}
}
