package com.caldeno.user.utils;

/**
 * Where camera photos go; one subclass per platform level.
 */
public abstract class AlbumStorageDirFactory {
}
