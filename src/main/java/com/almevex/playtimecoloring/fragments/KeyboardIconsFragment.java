/*
 * Holds no views, only a static alpha value used for text art.
 */
package com.almevex.playtimecoloring.fragments;

import androidx.fragment.app.Fragment;

public class KeyboardIconsFragment extends Fragment {

    // Text art is drawn fully opaque.
    public static int getTextArtAlpha() {
        return 255;
    }
}
