/*
 * Holds the response of the airport map query: a list of points of interest, each with a name, x
 * and y coordinates, building id and floor, all kept as strings.
 */
package com.talrobex.aps.map.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class MapDto extends BaseDto {
	public static final String PATH = "/hgh_platform/rest/myFocus?operate=queryAirportMap&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airportSpot={airportSpot}&flightId={flightId}";

	public POI[] myFocusFlightMapList;

	public static class POI {
		public String nameChinese;
		public String xCoord;
		public String yCoord;
		public String idBuild;
		public String floor;
	}
}
