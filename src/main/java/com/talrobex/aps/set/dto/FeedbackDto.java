/*
 * Carries only the request path for the statisMessages feedback call, whose brace placeholders
 * take identity, contact details, message text and a satisfaction score.
 */
package com.talrobex.aps.set.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FeedbackDto extends BaseDto {

	public final static String PATH = "/hgh_platform/rest/personalCenter?operate=statisMessages"
			+ "&deviceToken={deviceToken}&userId={userId}"
			+ "&sessionId={sessionId}"
			+ "&realName={realName}"
			+ "&email={email}"
			+ "&messages={messages}"
			+ "&satisScore={satisScore}";
}
