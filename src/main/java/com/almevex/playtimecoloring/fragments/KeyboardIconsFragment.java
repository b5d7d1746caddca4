package com.almevex.playtimecoloring.fragments;

import androidx.fragment.app.Fragment;

public class KeyboardIconsFragment extends Fragment {

    // Text art is drawn fully opaque.
    private static final int TEXT_ART_ALPHA = 255;

    public static int getTextArtAlpha() {
        return TEXT_ART_ALPHA;
    }
}
