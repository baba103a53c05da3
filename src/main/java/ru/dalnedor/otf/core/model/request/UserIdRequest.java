/*
 * The body of the calls that are keyed only by a user id.
 */
package ru.dalnedor.otf.core.model.request;

public class UserIdRequest {
    public final String userId;

    public UserIdRequest(String userId) {
        this.userId = userId;
    }
}
