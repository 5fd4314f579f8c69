package com.calvimex.appbase.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work that is not tied to a screen.
 */
public class ThreadPoolUtils {
    public static final ExecutorService threadPool = Executors.newCachedThreadPool();
}
