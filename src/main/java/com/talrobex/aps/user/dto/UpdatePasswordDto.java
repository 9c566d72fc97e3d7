/*
 * Request path for changing a password; the reply carries only the fields inherited from BaseDto.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class UpdatePasswordDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/personalCenter?operate=updatePassword&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}&password={password}&newPassword={newPassword}";
}
