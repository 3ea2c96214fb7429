package com.caldeno.user.data.model;

/**
 * The user's picture; the app reads it from the raw user JSON, not from this class.
 */
public class Avatar {
}
