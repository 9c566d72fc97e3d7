/*
 * Response holding detail entries for a followed flight. Each entry carries a title, two
 * descriptions, a label, camera flags and an interface URL.
 */
package com.talrobex.aps.flt.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class FlightMyFocusDetailDto extends BaseDto {
	public static final String PATH =
		"/hgh_platform/rest/myFocus?operate=queryMyFocusFlightDetail" +
		"&deviceToken={deviceToken}" +
		"&userId={userId}" +
		"&sessionId={sessionId}" +
		"&flightId={flightId}";
	
	public FocusFlightDetail[] myFocusFlightDetailList;
	
	public static class FocusFlightDetail {
		public String index = "";
		public String title = "";
		public String desc  = "";
        public String desc2  = "";
		public String label = "";
		public boolean showCamera;
		public boolean hasCamera;
		public String interfaceUrl = "";
		/**
		 * Child entries use the same type, so the list forms a tree. This field is null on any
		 * node that has none set.
		 */
		public FocusFlightDetail[] sonMyFocusFltDetails;
	}
}
