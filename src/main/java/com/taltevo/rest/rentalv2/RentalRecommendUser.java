/*
 * A user name paired with a Long id, both exposed through getters.
 */
package com.taltevo.rest.rentalv2;

public class RentalRecommendUser {
    private String userName;
    private Long id;

    public String getUserName() {
        return userName;
    }

    public Long getId() {
        return id;
    }
}
