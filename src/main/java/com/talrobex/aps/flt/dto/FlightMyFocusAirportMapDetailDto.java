/*
 * Response listing map points for a flight at an airport spot, each with a building, floor, x and
 * y coordinates and a name.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightMyFocusAirportMapDetailDto extends BaseDto {
	public static final String PATH =
		"/hgh_platform/rest/myFocus?operate=queryAirportMapDetail" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&flightNo={flightNo}" +
		"&airportSpot={airportSpot}";
	
	public String flightNo;
	public FlightMap[] myFocusFlightMapList;
	
	public static class FlightMap {
		public String idBuilding = "";
		public String floor;
		public float xcoord;
		public float ycoord;
		public String nameChinese = "";
		/**
		 * A new point starts with flightType "D" instead of null.
		 */
		public String flightType = "D";
	}
}
