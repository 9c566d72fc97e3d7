/*
 * Holds one page of hotLines results: paging counters plus an array of routes, each giving origin
 * and destination airport codes, airport names and cities.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class HotLinesDto extends BaseDto {
	public static final String PATH = "/hgh_platform/rest/flight?operate=hotLines&deviceToken={deviceToken}&flightDate={flightDate}&startIndex={startIndex}";

	public int startIndex;
	public int pageCount;
	public int pageSize;
	public int totalCount;

	public HotLine[] hotLinesList;

	public static class HotLine {
		public String oriAirportName;
		public String oriAirport;
		public String landCity;
		public String desAirport;
		public String desAirportName;
		public String takeoffCity;
	}
}
