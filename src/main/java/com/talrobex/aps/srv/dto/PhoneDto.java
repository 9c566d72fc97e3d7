/*
 * Response model for the airService commonPhones operation, queried per airport; each list entry
 * pairs an address with a phone number.
 */
package com.talrobex.aps.srv.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class PhoneDto extends BaseDto {

    public static final String PATH = "/hgh_platform/rest/airService?operate=commonPhones"
            + "&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";

    public PhoneInfo[] list;

    public static class PhoneInfo {

        public String address;
        public String tel;

    }

}
