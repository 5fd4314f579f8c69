// Stand-in for the Baidu Map SDK's Overlay (not served by any registry): an overlay kept by the map.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
