/*
 * Read-only wrapper around a list of UserInfo records for the selectable users.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.user.UserInfo;
import java.util.List;

public class ListSelectUsersResponse {
    private List<UserInfo> users;

    public List<UserInfo> getUsers() {
        return users;
    }
}
