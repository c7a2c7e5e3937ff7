package com.bridania.master.grid;

/**
 * Told by the grid's scroll views when they scroll, with the new and old offsets.
 */
public interface ScrollViewListener {

    void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldX, int oldY);

    void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldX, int oldY);
}
