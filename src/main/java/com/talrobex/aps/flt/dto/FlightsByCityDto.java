/*
 * Response for one page of flights between an origin and a destination airport on a date, starting
 * at startIndex. It holds the paging counts and one row per flight.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightsByCityDto extends BaseDto {
	public static final String PATH =
		"/hgh_platform/rest/flight?operate=queryByCity" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&oriAirport={oriAirport}" +
		"&desAirport={desAirport}" +
		"&flightDate={flightDate}" +
		"&startIndex={startIndex}";
	
	public Flight[] flightList;
	public int      startIndex;
	public int      pageCount;
	public int      pageSize;
	public int      totalCount;
	
	public static class Flight {
		public String flightId           = "";
		public String flightNo;
		/**
		 * forecastTakeoffTime and forecastLandTime have no initializer and start null. This
		 * differs from the other time fields here and from the same fields in
		 * FlightsByFlightNoDto.Flight.
		 */
		public String forecastTakeoffTime;
		public String planTakeoffTime    = "";
		public String actualTakeoffTime  = "";
		public String oriTerminal        = "";
		public String forecastLandTime;
		public String planLandTime       = "";
		public String actualLandTime     = "";
		public String flightStatus       = "";
		public String flightDate;
		public String oriCity            = "";
		public String desCity            = "";
		public String oriCityTime        =  "";
		public String desCityTime        = "";
		public String desTerminal        = "";
		public String company            = "";
		public String checkIn            = "";
		public String luggageTray        = "";
		/**
		 * checkInOrLuggage sits beside separate checkIn and luggageTray fields.
		 */
		public String checkInOrLuggage   = "";
	}
}
