/*
 * Response model for one shop's goods list. PATH names the request values as braced placeholders,
 * here the session fields and {shopID}, and goodsInfoList holds one Good per item.
 */
package com.talrobex.aps.shop.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class GoodsListDto extends BaseDto {
    public static final String PATH = "/hgh_platform/rest/business?operate=queryGoodsList&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&shopID={shopID}";

    public Good[] goodsInfoList;

    public static class Good {
        public String goodsName;
        public String price;
        public String creditCard;
        public String type;
        public String goodsDetail;
        public String qrCode;
        public String picture;
    }

}
