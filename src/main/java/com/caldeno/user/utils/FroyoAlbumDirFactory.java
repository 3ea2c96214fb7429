package com.caldeno.user.utils;

/**
 * Album folder for Froyo and later.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
}
