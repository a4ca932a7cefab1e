package com.obdeza.phu_abookn;

/**
 * sub32 only constructs this; its photos are fetched and shown by ImageLoader.
 */
public class ImageDownloader {
}
