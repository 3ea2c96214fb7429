package com.caldeno.user.data.remote;

/**
 * Calls of the loyalty gateway; the app makes none yet.
 */
public interface BNService {
}
