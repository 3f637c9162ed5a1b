package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Colors;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel whose background is a vertical gradient from the background range start colour (top)
 * to the background range end colour (bottom).
 */
public class GradientPanel extends JPanel {

    public GradientPanel(LayoutManager layoutManager) {
        super(layoutManager);
    }

    public GradientPanel() {
        super();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.setPaint(new GradientPaint(0, 0, Colors.BACKGROUND_RANGE_START, 0, getHeight(), Colors.BACKGROUND_RANGE_END));
            g2d.fillRect(0, 0, getWidth(), getHeight());
        } finally {
            g2d.dispose();
        }
    }
}
