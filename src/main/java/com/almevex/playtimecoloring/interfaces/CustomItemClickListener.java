/*
 * Called with the tapped item's position, as TabButtonAdapter does.
 */
package com.almevex.playtimecoloring.interfaces;

public interface CustomItemClickListener {
    void onItemClick(int position);
}
