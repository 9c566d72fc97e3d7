/*
 * Response body for one flight's detail, looked up by flightId. It carries route, terminals,
 * weather, planned, forecast and actual times, check-in and boarding data, the previous flight,
 * and contact info for both airports. Most string fields start as empty strings, so a new instance
 * reads as blank rather than null.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightDetailDto extends BaseDto {
	/**
	 * Each {name} segment is a placeholder for the matching request value.
	 */
	public static final String PATH =
		"/hgh_platform/rest/flight?operate=queryByFlightId" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&flightId={flightId}";
	
	public String flightId      = "";
	public String company       = "";
	/**
	 * flightNo, flightDate, pairFlightNo, mfdi and the two city condition fields have no
	 * initializer and start null.
	 */
	public String flightNo;
	public String oriAirport    = "";
	public String desAirport    = "";
	public String oriCity       = "";
	public String desCity       = "";
	public String oriCityTemp   = "";
	public String desCityTemp   = "";
	public String oriCityWind   = "";
	public String desCityWind   = "";
	public String oriTerminal   = "";
	public String desTerminal   = "";
	public String oriWeatherUrl = "";
	public String desWeatherUrl = "";
	public String weatherUpdateTime =  "";
	public String airType            = "";
	public String planTakeoffTime    = "";
	public String planLandTime       = "";
	public String forecastTakeoffTime = "";
	public String forecastLandTime    =  "";
	public String actualTakeoffTime   =  "";
	public String actualLandTime      =  "";
	public String boardGet            =  "";
	public String checkIn             =  "";
	public String checkInMsg          =  "";
	public String luggageTray         =  "";
	public String boardGetBeginTime   =  "";
	public String checkInBeginTime    =  "";
	public String flightDate;
	public String flightStatus        =  "";
	public String flightType          =  "";
	public String lastFlightNo        =  "";
	public String lastFlightStatus    =  "";
	public String lastFlightDate      =  "";
	public String lastFlightDesTime   =  "";
	public String lastFlightInfo      =  "";
	public String oriCityTime   =  "";
	public String desCityTime   =  "";
	public String pairFlightNo;
	/**
	 * The flight-time counters and the camera flags start at 0 and false.
	 */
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
	 * Contact details for one airport, held once for the origin and once for the destination. Both
	 * references start null.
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
}
