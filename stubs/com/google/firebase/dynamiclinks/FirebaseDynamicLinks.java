// Stand-in for Firebase Dynamic Links: the link of a start is the data of its intent.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Treats any intent data as the link, whereas Firebase resolves only its own links,
        // through its service.
        return new Task<>(intent.getData() == null ? null : new PendingDynamicLinkData(intent.getData()));
    }
}
