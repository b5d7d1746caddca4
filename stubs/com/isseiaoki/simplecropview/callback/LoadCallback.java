// Stand-in for com.isseiaoki.simplecropview: told when a picture has loaded.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
