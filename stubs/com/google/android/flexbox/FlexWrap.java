// Stand-in for flexbox-layout's FlexWrap (the served 3.x is AndroidX only; this app uses the Support Library).
package com.google.android.flexbox;

public @interface FlexWrap {
    /** Items that do not fit start a new line. */
    int WRAP = 1;
}
