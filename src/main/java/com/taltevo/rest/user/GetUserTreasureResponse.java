/*
 * Groups three UserTreasureDTO values, for coupon, order and point, exposed by getters only, so
 * each is null unless set reflectively.
 */
package com.taltevo.rest.user;

public class GetUserTreasureResponse {
    private UserTreasureDTO coupon;
    private UserTreasureDTO order;
    private UserTreasureDTO point;

    public UserTreasureDTO getCoupon() {
        return coupon;
    }

    public UserTreasureDTO getOrder() {
        return order;
    }

    public UserTreasureDTO getPoint() {
        return point;
    }
}
