/*
 * Reply that holds the page addresses from the queryHtml5Url operation. PATH carries a
 * {deviceToken} placeholder that the caller must fill in before the request is sent.
 */
package com.talrobex.aps.comm.dto;

public class Html5UrlDto extends BaseDto {

	/**
	 * The addresses of the server-configured HTML5 pages; the request takes only the device token.
	 */
	public static final String PATH = "/hgh_platform/rest/airService?operate=queryHtml5Url&deviceToken={deviceToken}";

	public String customsUrl;
	public String borderUrl;
	public String legalUrl;
	public String adviceUrl;
	public String shaWifiUrl;
	public String pvgWifiUrl;
	public String gsxfwqznUrl;
	public String lostAndFoundUrl;
	public String taxiUrl;
	public String flightFlowInOri;
	public String flightFlowInDes;
	public String flightFlowOutOri;
	public String flightFlowOutDes;
}
