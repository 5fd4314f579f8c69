// Stands in for the darsh multiple-image-select picker (com.darsh.multipleimageselect): its shared settings.
package com.darsh.multipleimageselect.helpers;

public class Constants {
    /** How many pictures may be selected at once; set from the "limit" extra of AlbumSelectActivity. */
    public static int limit = 9;
}
