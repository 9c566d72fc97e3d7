/*
 * Holds the response of the airport-activity query: the airport code and the activities shown as
 * pager pages. Each Activity defaults every field to an empty string.
 */
package com.talrobex.aps.news.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class ActivitiesDto extends BaseDto {
	
	public static final String PATH = "/hgh_platform/rest/flightDynamic?operate=queryAirportActivity&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&infoType={infoType}&airport={airport}";

    public Activity[] activityList;
    public String airport;
    
    public class Activity {
    	public String icon;
    	public String desc;
    	public String title;
    	public String time;
    	
    	public Activity() {
    		this.icon = "";
    		this.desc = "";
    		this.title = "";
    		this.time = "";
		}
    }
}
