/*
 * Reply of the login call; ApiAsyncTask fills PATH from the stored session and the caller's
 * variables, and Gson sets sessionId.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class UserLoginDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/logintoregist?operate=login&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}&password={password}";

	public String sessionId;
}
