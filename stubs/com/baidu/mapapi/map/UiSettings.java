// Stand-in for the Baidu Map SDK's UiSettings (not served by any registry): which gestures the map view answers.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean scroll = true;
    boolean zoom = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = enabled;
        zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }
}
