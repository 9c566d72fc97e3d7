/*
 * Response for a flight-number query on a date. flightList holds a page of matching flights. The
 * top level also declares every detail field that FlightDetailDto declares, with the same names,
 * types and defaults. The two classes are unrelated types, so neither can be used where the other
 * is expected.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightsByFlightNoDto extends BaseDto {
	/**
	 * Unlike the FlightsByCityDto path, this one takes a flight number instead of origin and
	 * destination airports.
	 */
	public static final String PATH =
		"/hgh_platform/rest/flight?operate=queryByFlightNo" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&flightNo={flightNo}" +
		"&flightDate={flightDate}" +
		"&startIndex={startIndex}";

	public String flightNo;

	/**
	 * flightList starts null, and the paging ints beside it start at 0.
	 */
	public Flight[] flightList;
	public int      startIndex;
	public int      pageCount;
	public int      pageSize;
	public int      totalCount;
	/**
	 * From here down, the fields mirror FlightDetailDto. String fields with an initializer start
	 * empty, while flightDate, pairFlightNo, the two city condition fields and mfdi start null.
	 */
	public String flightId          = "";
	public String company           = "";
	public String oriAirport        = "";
	public String desAirport        = "";
	public String oriCity           = "";
	public String desCity           = "";
	public String oriCityTemp       = "";
	public String desCityTemp       = "";
	public String oriCityWind       = "";
	public String desCityWind       = "";
	public String oriTerminal       = "";
	public String desTerminal       = "";
	public String oriWeatherUrl     = "";
	public String desWeatherUrl     = "";
	public String weatherUpdateTime = "";
	public String airType           = "";
	public String planTakeoffTime   = "";
	public String planLandTime      = "";
	public String forecastTakeoffTime = "";
	public String forecastLandTime    = "";
	public String actualTakeoffTime = "";
	public String actualLandTime    = "";
	public String boardGet          = "";
	public String checkIn           = "";
	public String checkInMsg        = "";
	public String luggageTray       = "";
	public String boardGetBeginTime = "";
	public String checkInBeginTime  = "";
	public String flightDate;
	public String flightStatus      = "";
	public String flightType        = "";
	public String lastFlightNo      = "";
	public String lastFlightStatus  = "";
	public String lastFlightDate    = "";
	public String lastFlightDesTime = "";
    public String oriCityTime        = "";
    public String desCityTime        =  "";
	public String lastFlightInfo    = "";
	public String pairFlightNo;
	public int hasFlyTime;
	public int totalFlyTime;
	public AirportInfo oriAirportInfo;
	public AirportInfo desAirportInfo;
	public String oriCityCondition;
	public String desCityCondition;
	public boolean hasFocus;
	public boolean ciShowCamera;
	public boolean ciHasCamera;
	public boolean bgShowCamera;
	public boolean bgHasCamera;

	public String mfdi;

	/**
	 * Same fields as FlightDetailDto.AirportInfo but a separate nested type, so an instance of one
	 * cannot be assigned to a field of the other.
	 */
	public static class AirportInfo {
		public String airportCode  = "";
		public String airportName  = "";
		public String officeWeb    =  "";
		public String servicePhone =  "";
		public String weibo     = "";
		public String weiboPicUrl = "";
		public String weixin    = "";
		public String weixinPicUrl = "";
	}
	
	/**
	 * Row type for flightList. Unlike FlightsByCityDto.Flight, its forecast times default to empty
	 * strings rather than null.
	 */
	public static class Flight {
		public String flightId           = "";
		public String flightNo;
		public String forecastTakeoffTime = "";
		public String planTakeoffTime    = "";
		public String actualTakeoffTime  = "";
		public String oriTerminal        = "";
		public String forecastLandTime   = "";
		public String planLandTime       = "";
		public String actualLandTime     = "";
		public String flightStatus       = "";
		public String flightDate;
		public String oriCity            = "";
		public String desCity            = "";
        public String oriCityTime        = "";
        public String desCityTime        = "";
		public String desTerminal        = "";
		public String company            = "";
		public String checkIn            = "";
		public String luggageTray        = "";
		public String checkInOrLuggage   = "";
	}
}
