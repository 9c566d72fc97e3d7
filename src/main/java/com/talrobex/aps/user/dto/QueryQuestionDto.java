/*
 * Reply of the safety-question query for a phone number; Gson sets safeQuestion from the JSON
 * reply.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class QueryQuestionDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/logintoregist?operate=querySafeQuestion&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}";

	public String safeQuestion;
}
