/*
 * Response model for a member's coupons, paged from {startIndex}. Its entries reuse
 * ShopIndexDto.Coupon, so ShopCouponAdapter can render them as they are.
 */
package com.talrobex.aps.shop.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class MemberCouponsDto extends BaseDto {
    public static final String PATH = "/hgh_platform/rest/logintoregist?operate=userDiscounts&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&startIndex={startIndex}";

    public int totalCount;
    public int startIndex;
    public int pageSize;
    public int pageCount;

    public ShopIndexDto.Coupon[] discountList;

}
