/*
 * Response model for the shop category tree: each ShopType carries a key, a display name and an
 * optional array of ShopSubType entries.
 */
package com.talrobex.aps.shop.dto;

import com.talrobex.aps.comm.dto.BaseDto;

public class ShopTypeListDto extends BaseDto {
    public static final String PATH = "/hgh_platform/rest/business?operate=queryShopTypeList&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}";

    public ShopType[] shopTypeList;

    public static class ShopType {
        public String shopTypeKey;
        public String shopTypeName;
        public ShopSubType[] shopSubTypeList;
        /**
         * True only when the array is present and non-empty; a null array and a zero-length array
         * both count as no subtypes.
         */
        public boolean hasSubType() {
            return shopSubTypeList != null && shopSubTypeList.length > 0;
        }
    }
    public static class ShopSubType{
        public String shopSubTypeKey;
        public String shopSubTypeName;
    }

}
