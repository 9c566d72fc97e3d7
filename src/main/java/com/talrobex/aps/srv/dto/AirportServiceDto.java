/*
 * Response model for the airService airportCommonSense operation, queried per airport; each list
 * entry carries a code, a title, a picture URL and a content URL.
 */
package com.talrobex.aps.srv.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class AirportServiceDto extends BaseDto {

    public static final String PATH = "/hgh_platform/rest/airService?operate=airportCommonSense"
            + "&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";

    public Service[] list;

    public static class Service {

        public String serviceCode;
        public String title;
        public String pictureUrl;
        public String contentURL;

    }

}
