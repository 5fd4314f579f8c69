/*
 * Contract for views that report whether an outer drag may begin.
 */
package com.garsafen.glesacceptableimageview;

public interface DraggableItem {
    public boolean canScale();
}
