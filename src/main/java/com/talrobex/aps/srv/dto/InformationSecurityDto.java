/*
 * Response model for the airService checkNote operation; PATH takes only device, user and session
 * values, and each list entry is a title with a content URL.
 */
package com.talrobex.aps.srv.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class InformationSecurityDto extends BaseDto {

    public static final String PATH = "/hgh_platform/rest/airService?operate=checkNote"
            + "&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}";

    public InformationSecurity[] list;

    public static class InformationSecurity {

        public String title;
        public String contentURL;

    }

}
