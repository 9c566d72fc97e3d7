/*
 * Holds the parking-charge response for one airport and terminal: a table of charges by time
 * range, the capacity and space counts per car park, and two texts shown in pop-ups. The braced
 * placeholders in PATH are filled for each request.
 */
package com.talrobex.aps.park.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class ParkChargesDto extends BaseDto {
	public final static String PATH = "/hgh_platform/rest/parkHelp?operate=parkCharge&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";
	public Charge[] chargeList; //	{"timeRange":"时间范围","smallCharge":"多少钱","bigCharge":"多少钱"}
	public Capacity[] capacityList; //	{"locationDesc":"停车位置描述","parkName":"停车场","smallCarCapacity":"...","midCarCapacity":"...","bigCarCapacity":"...","smallCar":"...","midCar":"...","bigCar":"..."}
	public String locationDesc; //	停车位置描述-poi弹框
	public String chargeStandardAndNotice; //	收费标准和注意事项-弹框
	
	public static class Charge {
		public String timeRange; //	时间范围
		public String smallCharge; //	多少钱
		public String bigCharge; //	多少钱
	}
	
	/**
	 * The capacity fields give the total spaces for each car size, and smallCar, midCar and bigCar
	 * give the space counts by size. All of them are kept as strings.
	 */
	public static class Capacity {
		public String locationDesc; //	停车位置描述
		public String parkName; //	停车场
		public String smallCarCapacity; //	小车车位容量
		public String midCarCapacity; //	中车车位容量
		public String bigCarCapacity; //	大车车位容量
		public String smallCar; //	小车车位数
		public String midCar; //	中车车位数
		public String bigCar; //	大车车位数
	}
}
