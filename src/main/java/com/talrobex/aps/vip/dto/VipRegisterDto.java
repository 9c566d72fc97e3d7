package com.talrobex.aps.vip.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class VipRegisterDto extends BaseDto{
	
	public static final String PATH = "/hgh_platform";
	
	public String sessionId;
	
}
