/*
 * Response model for the airService showFlow operation; PATH takes the two flight numbers and a
 * flight type, and the reply is one returnUrl.
 */
package com.talrobex.aps.srv.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class TransferDto extends BaseDto {

    public static final String PATH = "/hgh_platform/rest/airService?operate=showFlow"
            + "&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightFromNo={flightFromNo}&flightTransNo={flightTransNo}&flightType={flightType}";

    public String returnUrl;

}
