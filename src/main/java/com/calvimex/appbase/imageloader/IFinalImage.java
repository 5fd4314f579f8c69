/*
 * Callback receiving the resulting FinalImage list together with a compress flag.
 */
package com.calvimex.appbase.imageloader;

import java.util.List;

public interface IFinalImage {

    void whenGetFinalImage(List<FinalImage> images, boolean compress);
}
