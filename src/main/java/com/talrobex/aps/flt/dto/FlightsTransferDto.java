/*
 * Response for a transfer query. It takes a first flight number and date and a connecting flight
 * number and date, and returns its flights in transFlightList.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightsTransferDto extends BaseDto {
    public static final String PATH =
            "/hgh_platform/rest/flight?operate=queryByTransFlightNo" +
                    "&deviceToken={deviceToken}" +
                    "&userId={userId}" +
                    "&sessionId={sessionId}" +
                    "&flightNo={flightNo}" +
                    "&flightDate={flightDate}" +
                    "&transFlightNo={transFlightNo}" +
                    "&transFlightDate={transFlightDate}";

    public Flight[] transFlightList;

    /**
     * FlightTransferListAdapter renders these rows. flightId is a long, and flightNo and
     * flightDate start null.
     */
    public static class Flight {
        public long   flightId;
        public String flightNo;
        public String planTakeoffTime    = "";
        public String actualTakeoffTime  = "";
        public String oriTerminal        = "";
        public String planLandTime       = "";
        public String actualLandTime     = "";
        public String flightStatus       = "";
        public String flightDate;
        public String oriCity            = "";
        public String desCity            = "";
        public String oriCityTime        =  "";
        public String desCityTime        = "";
        public String desTerminal        = "";
        public String company            = "";
        public String checkIn            = "";
        public String luggageTray        = "";
        /**
         * The adapter splits this value at a colon into a label and a value, and it hides the
         * boarding row when boardGet is empty.
         */
        public String checkInOrLuggage   = "";
        public String boardGet  = "";
    }
}
