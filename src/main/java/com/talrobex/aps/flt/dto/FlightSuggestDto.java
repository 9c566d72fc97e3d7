/*
 * Response suggesting other flights for a given flightId. It holds two label/value pairs for
 * display and a list of suggested flights, each with times, route, check-in data and an airline
 * phone number.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightSuggestDto extends BaseDto {
    public static final String PATH =
            "/hgh_platform/rest/myFocus?operate=queryMyFocusSuggestFlight" +
                    "&deviceToken={deviceToken}" +
                    "&userId={userId}" +
                    "&sessionId={sessionId}" +
                    "&flightId={flightId}";

    /**
     * The two label/value pairs have no initializer, so each starts null.
     */
    public String label;
    public String value;
    public String label2;
    public String value2;


    public Flight[] suggestFlightsList;

    public static class Flight {
        public String planTakeoffTime     = "";
        public String actualTakeoffTime   = "";
        public String oriTerminal         = "";
        public String planLandTime        = "";
        public String actualLandTime      = "";
        public String flightDate;
        public String flightStatus        = "";
        public String flightNo;
        public String oriCity             = "";
        public String desCity             = "";
        public String oriCityTime         = "";
        public String desCityTime         = "";
        public String desTerminal         = "";
        public String company             = "";
        public String checkIn             = "";
        public String luggageTray         = "";
        public String checkInOrLuggage    = "";
        /**
         * flightId is a long here, while several other flight DTOs hold it as a string that
         * defaults to empty.
         */
        public long   flightId;
        public String companyTel          ="";
    }
}
