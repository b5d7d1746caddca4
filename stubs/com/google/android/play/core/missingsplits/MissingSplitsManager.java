// Stand-in for Play Core missing splits: checks that the install has the splits it needs.
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {
    boolean disableAppIfMissingRequiredSplits();
}
