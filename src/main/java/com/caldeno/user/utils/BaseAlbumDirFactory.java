package com.caldeno.user.utils;

/**
 * Album folder for platforms before Froyo.
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {
}
