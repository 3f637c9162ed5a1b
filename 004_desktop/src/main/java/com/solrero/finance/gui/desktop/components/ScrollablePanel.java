package com.solrero.finance.gui.desktop.components;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Non-opaque panel for a scroll pane whose width can be made to follow the width of the viewport.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    /**
     * How the panel width relates to the viewport width
     */
    public enum ScrollableSizeHint {
        /** Preferred width is kept, a horizontal scroll bar appears when needed */
        NONE,
        /** Width always equals the viewport width, no horizontal scrolling */
        FIT
    }

    private ScrollableSizeHint scrollableWidth = ScrollableSizeHint.NONE;

    public ScrollablePanel() {
        super();
        setOpaque(false);
    }

    public void setScrollableWidth(ScrollableSizeHint scrollableWidth) {
        this.scrollableWidth = scrollableWidth;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int visibleSize = orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
        return Math.max(1, visibleSize / 10);
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        int visibleSize = orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
        return Math.max(1, visibleSize);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return scrollableWidth == ScrollableSizeHint.FIT;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
