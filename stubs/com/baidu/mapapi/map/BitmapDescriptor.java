// Stand-in for the Baidu Map SDK's BitmapDescriptor (not served by any registry): the image of a marker.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
