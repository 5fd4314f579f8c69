/*
 * Holds one static Toast reference and an eagerly created instance, and declares no methods.
 */
package com.calvimex.cochat.util;

import android.widget.Toast;

/**
 * Toast统一管理类
 *
 */
public final class ToastUtil {
    public static Toast mToast;
    public final static ToastUtil INSTANCE = new ToastUtil();
}
