/*
 * Stand-in for net.yazeed44.imagepicker (not served by any registry): one picked file.
 */
package net.yazeed44.imagepicker.model;

public class ImageEntry {

    public final String path;
    public final boolean isVideo;

    public ImageEntry(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }
}
