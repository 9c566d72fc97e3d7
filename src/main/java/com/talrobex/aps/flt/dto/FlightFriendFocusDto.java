/*
 * Holds only the request path for the myFriendFocus operation. Its placeholders take a flight
 * number and date plus a friend's name and call number.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightFriendFocusDto extends BaseDto{

    public static final String PATH =
            "/hgh_platform/rest/flight?operate=myFriendFocus" +
                    "&deviceToken={deviceToken}" +
                    "&userId={userId}" +
                    "&sessionId={sessionId}" +
                    "&flightNo={flightNo}" +
                    "&flightDate={flightDate}"+
                    "&friendName={friendName}"+
                    "&friendCallNo={friendCallNo}";

}
