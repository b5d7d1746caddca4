// Stand-in for com.isseiaoki.simplecropview: told where a cropped picture was saved.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
