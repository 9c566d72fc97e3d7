/*
 * Reply of the profile query; Gson copies the phone number, name, ID card and safety question and
 * answer from the JSON.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class UserProfileDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/personalCenter?operate=queryUserInfo&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}";

	public String phoneNo;
	public String userName;
	public String idCard;
	public String safeQuestion;
	public String safeAnswer;
}
