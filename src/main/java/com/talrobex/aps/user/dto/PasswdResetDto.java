/*
 * Reply of the reset-password call; ApiAsyncTask fills PATH's placeholders and Gson sets the
 * returned sessionId.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class PasswdResetDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/logintoregist?operate=resetPassword&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}&safeAnswer={safeAnswer}&newPassword={newPassword}";

	public String sessionId;
}
