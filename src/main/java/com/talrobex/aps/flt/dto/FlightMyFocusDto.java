/*
 * Response for one page of the user's followed flights, requested from startIndex, with paging
 * counts. Each flight row holds route, times, status, and check-in, baggage and boarding fields.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightMyFocusDto extends BaseDto {
	public static final String PATH =
		"/hgh_platform/rest/myFocus?operate=queryMyFocusFlight" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&startIndex={startIndex}";
	
	/**
	 * flightList-style rows start null; startIndex, pageCount, pageSize and totalCount are plain
	 * ints, so any count never set reads as 0.
	 */
	public Flight[] focusList;
	public int    startIndex;
	public int    pageCount;
	public int    pageSize;
	public int    totalCount;
	
	public static class Flight {
		public String flightId         = "";
		public String company          = "";
		public String flightNo;
		public String oriAirport       = "";
		public String oriTerminal      = "";
		public String desAirport       = "";
		public String desTerminal      = "";
		public String oriCity          = "";
		public String desCity          = "";
		public String planTakeoffTime  = "";
		public String planLandTime     = "";
		public String flightDate;
		public String checkInOrLuggage = "";
		public String flightStatus     = "";
		public String lastFlightNo     = "";
		public String lastFlightInfo   = "";
		public String checkIn          = "";
		public String luggageTray      = "";
		public String boardGet         = "";
		/**
		 * Rows of this type start marked as focused.
		 */
		public boolean hasFocus        = true;
	}
}
