/*
 * Holds the taxi-service response for one airport terminal: an address, a notice and three arrays
 * for reference costs, the day and night fee scale, and company phone numbers. Only the two
 * strings get defaults.
 */
package com.talrobex.aps.news.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class TaxDto extends BaseDto {
	
	public static final String PATH = "/hgh_platform/rest/airService?operate=queryTaxiService&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";

	public String address;
	public String notice;
	public TaxiCost[] taxiCostsList;
	public Charges[] taxiFeescaleList;
	public Tel[] taxiTelList;
	
	/**
	 * The three arrays have no default, so they stay null when a response leaves them out, and
	 * readers must check for null.
	 */
	public TaxDto(){
    	this.address = "";
    	this.notice = "";
	}

    public class TaxiCost {
    	public String refDistance;
    	public String refAmount;
    	public String refAmountNight;
    	public String startEnd;
    	
    	public TaxiCost() {
        	this.refDistance = "";
        	this.refAmount = "";
        	this.refAmountNight = "";
        	this.startEnd = "";
		}
    }
    
    public class Charges {
    	public String distance;
    	public String day;
    	public String night;
    	
    	public Charges() {
        	this.distance = "";
        	this.day = "";
        	this.night = "";
		}
    }
    
    public class Tel {
    	public String taxiCompany;
    	public String tel;
    	
    	public Tel() {
    		this.taxiCompany = "";
    		this.tel = "";
		}
    }
}
