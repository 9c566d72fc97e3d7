/*
 * Response model for the airService companyPhones operation: PATH holds braced placeholders for
 * device, user, session and company type, and each list entry pairs a company name with a phone
 * number.
 */
package com.talrobex.aps.srv.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class AirlineDto extends BaseDto {

    public static final String PATH = "/hgh_platform/rest/airService?operate=companyPhones"
            + "&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&companyType={companyType}";

    public PhoneInfo[] list;

    public static class PhoneInfo {

        public String companyName;
        public String tel;

    }

}
