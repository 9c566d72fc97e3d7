/*
 * Request path for updating the user's name, ID card and safety question and answer; the reply has
 * only BaseDto's fields.
 */
package com.talrobex.aps.user.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class UpdateProfileDto extends BaseDto {

	public static final String PATH = "/hgh_platform/rest/personalCenter?operate=updateUserInfo&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&phoneNo={phoneNo}&userName={userName}&idCard={idCard}&safeQuestion={safeQuestion}&safeAnswer={safeAnswer}";
}
