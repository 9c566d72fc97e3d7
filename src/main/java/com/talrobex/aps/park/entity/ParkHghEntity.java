/*
 * Stores the same kind of saved parking record as ParkEntity, but in the tbl_hgh_park table. It is
 * keyed by airport only and has no terminal column.
 */
package com.talrobex.aps.park.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbl_hgh_park")
public class ParkHghEntity {
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField
	public Date date;

	@DatabaseField
	public String airport;
	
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
	 * ORMLite uses this no-argument constructor when it reads rows back.
	 */
	public ParkHghEntity() {
		super();
	}
	
	public ParkHghEntity(String airport) {
		super();
		this.airport = airport;
	}
	
}
