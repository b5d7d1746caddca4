// Stand-in for Play Core missing splits: this app is one APK, so no split is ever missing.
package com.google.android.play.core.missingsplits;

import android.content.Context;

public class MissingSplitsManagerFactory {
    public static MissingSplitsManager create(Context context) {
        // Never checks the install, whereas Play Core inspects it and can disable the app.
        return () -> false;
    }
}
