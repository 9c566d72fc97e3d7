/*
 * Holds only the request path for the myFocus operation, which takes a flightId and a
 * doOrCancelFocus value.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightFocusDto extends BaseDto {
	public static final String PATH =
		"/hgh_platform/rest/myFocus?operate=myFocus" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&flightId={flightId}" +
        "&doOrCancelFocus={doOrCancelFocus}";
}
