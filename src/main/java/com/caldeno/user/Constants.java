package com.caldeno.user;

/**
 * Preference keys of the signed-in user's profile.
 */
public class Constants {
    public static final String PREFERENCE_USER_UID = "user_uid";
    public static final String PREFERENCE_USER_NAME = "user_name";
    // Also read back by the literal "user_image".
    public static final String PREFERENCE_USER_IMAGE = "user_image";
    public static final String PREFERENCE_USER_EMAIL = "user_email";
    public static final String PREFERENCE_USER_PHONE = "user_phone";
    public static final String PREFERENCE_USER_MEMBERSHIP = "user_membership";
}
