/*
 * Holds the airport status returned by the queryDynamic endpoint: weather, delay count, security
 * level, time and taxi info, all as strings. The constructor sets every field to "" so fields
 * missing from a response are not null.
 */
package com.talrobex.aps.news.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class AirportDynDto extends BaseDto {
	
	public static final String PATH = "/hgh_platform/rest/flightDynamic?operate=queryDynamic&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";

	public String temperature;
	public String wind;
	public String condition;
	public String weatherUrl;
	public String delayFlightCount;
	public String security;
	public String time;
	public String taxiInfo;

    public AirportDynDto() {
    	this.temperature = "";
    	this.wind = "";
    	this.condition = "";
    	this.weatherUrl = "";
    	this.delayFlightCount = "";
    	this.security = "";
    	this.time = "";
    	this.taxiInfo = "";
	}
}
