/*
 * Holds the weather for a pair of airports. Every "ori" field has a matching "des" field for the
 * destination, and nowDate is shared by both. There is no constructor, so fields missing from a
 * response stay null rather than empty.
 */
package com.talrobex.aps.news.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class WeatherDto extends BaseDto {
	
	public static final String PATH = "/hgh_platform/rest/weather?&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&oriAirport={oriAirport}&desAirport={desAirport}";

	public String oriAirport;
	public String oriAirportName;
	public String oriCityName;
	public String oriCurrentTemp;
	public String oriLowTemp;
	public String oriHighTemp;
	public String oriWeather;
	public String oriWeatherCode;
	public String oriWind;
	public String oriIcon;
	public String desAirport;
	public String desAirportName;
	public String desCityName;
	public String desCurrentTemp;
	public String desLowTemp;
	public String desHighTemp;
	public String desWeather;
	public String desWeatherCode;
	public String desWind;
	public String desIcon;
	public String nowDate;
    
}
