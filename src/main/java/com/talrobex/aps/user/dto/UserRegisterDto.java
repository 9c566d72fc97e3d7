/*
 * Reply of the registration call, whose PATH sends every profile field along with the password;
 * Gson sets the returned sessionId.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class UserRegisterDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/logintoregist?operate=regist&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}&password={password}&userName={userName}&idCard={idCard}&safeQuestion={safeQuestion}&safeAnswer={safeAnswer}";

	public String sessionId;
}
