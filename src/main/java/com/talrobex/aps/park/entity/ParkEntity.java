/*
 * Maps one saved parking record to the tbl_park table through ORMLite. The record holds when it
 * was saved, the airport and terminal, a photo URL, and floor, area, number and free-text details
 * as strings.
 */
package com.talrobex.aps.park.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbl_park")
public class ParkEntity {
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField
	public Date date;

	@DatabaseField
	public String airport;
	
	@DatabaseField
	public String terminal;
	
	@DatabaseField
	public String photoUrl;
	
	@DatabaseField
	public String floorStr;
	
	@DatabaseField
	public String areaStr;
	
	@DatabaseField
	public String numberStr;
	
	@DatabaseField
	public String parkingInfo;
	
	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public ParkEntity() {
		super();
	}
	
	public ParkEntity(String airport, String terminal) {
		super();
		this.airport = airport;
		this.terminal = terminal;
	}
}
