/*
 * Response model for the shop search. PATH lists the filters (airport, terminal, floor, type,
 * subtype, name) and the page start as braced placeholders. The four int fields describe the page,
 * and shopInfoList holds the shops.
 */
package com.talrobex.aps.shop.dto;

import com.talrobex.aps.comm.dto.BaseDto;

import java.util.ArrayList;

public class ShopIndexDto extends BaseDto {
    public static final String PATH = "/hgh_platform/rest/business?operate=queryShopList&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&shopName={shopName}&terminal={terminal}&startIndex={startIndex}&directionFloor={directionFloor}&type={type}&subtype={subtype}";

    public int totalCount;
    public int startIndex;
    public int pageSize;
    public int pageCount;

    public ArrayList<Shop> shopInfoList;

    public static class Shop {
        public String shopID;
        public String shopName;
        public String businessType;
        public String location;
        public String address;
        public String tel;
        public String creditCard;
        public String airport;
        public String terminal;
        public String mainTrade;
        public String saleTime;
        public String availableCurrency;
        public String picture;
        public String hasNewDiscount;
        /**
         * Same Coupon type that the member coupon list uses.
         */
        public Coupon[] discountList;
    }
    
    /**
     * Shared by ShopCouponAdapter and MemberCouponsDto, so renaming a field here affects both the
     * shop coupon list and the member coupon list.
     */
    public static class Coupon {
        public String ticketName;
        public String discountDes;
        public String pictureUrl;
    }

}
