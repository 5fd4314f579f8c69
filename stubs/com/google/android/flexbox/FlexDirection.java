// Stand-in for flexbox-layout's FlexDirection (the served 3.x is AndroidX only; this app uses the Support Library).
package com.google.android.flexbox;

public @interface FlexDirection {
    /** Items go left to right, rows top to bottom. */
    int ROW = 0;
}
