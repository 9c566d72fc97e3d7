/*
 * Holds the request path for a check-update call and public fields for the reply. Its brace
 * placeholders take device, user, session, client OS and version name.
 */
package com.talrobex.aps.set.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class CheckUpdateDto extends BaseDto {
	public final static String PATH = "/hgh_platform/rest/personalCenter?operate=checkUpdate&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&clientOs={clientOs}&versionName={versionName}";

	/**
	 * Reply fields are all strings, including forceUpdate and versonNo.
	 */
	public String downloadUrl;
	public String forceUpdate;
	public String releasNotes;
	public String versonNo;

}
