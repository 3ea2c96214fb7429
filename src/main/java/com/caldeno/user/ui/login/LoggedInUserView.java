package com.caldeno.user.ui.login;

/**
 * Class exposing authenticated user details to the UI.
 */
class LoggedInUserView {
    private String uuid;
    private String phone;

    /**
     * Either value may be null; verifyCode passes two nulls when no token comes back.
     */
    LoggedInUserView(String uuid, String phone) {
        this.uuid = uuid;
        this.phone = phone;
    }

    String getUuid() {
        return uuid;
    }
    String getPhone() { return phone; }
}
