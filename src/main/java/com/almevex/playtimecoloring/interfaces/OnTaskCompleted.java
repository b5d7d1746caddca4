/*
 * ApiRequestSecure calls exactly one of these per request, on the main thread.
 */
package com.almevex.playtimecoloring.interfaces;

public interface OnTaskCompleted {
    void onTaskCompleted(String result);

    void onTaskFailed();
}
