/*
 * A fixed-size component that paints one image resampled ahead of time, shows a hand cursor while
 * the pointer is over it, and can animate its layout size. Its size is pinned so layouts cannot
 * stretch it.
 */
package com.solrero.finance.gui.desktop.components;

import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.pushingpixels.trident.Timeline;

public class ImageComponent extends JComponent {
    
    private BufferedImage image;
    
    private int width;
    private int height;
    
    /**
     * Image is resampled to the component size times the scale multiplier and drawn at the component size.
     */
    public ImageComponent(BufferedImage image, int width, int height, int scale) {
        // This first assignment is replaced by the resampled copy below; only the resampled image
        // is painted.
        this.image = image;
        this.width = width;
        this.height = height;
        // Scale image
        ResampleOp resampleOp = new ResampleOp(width * scale, height * scale);
        // For example, width 40, height 30 and scale 2 resample the image to 80x60 once here.
        // paintComponent then draws it into 40x30.
        this.image = resampleOp.filter(image, null);
        // Set component size
        Dimension size = new Dimension(this.width, this.height);
        // Setting preferred, minimum, maximum and current size to the same value keeps layout
        // managers from resizing the component.
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setSize(size);
        setLayout(null);
        addMouseListener (new MouseAdapter () {
            public void mouseEntered (MouseEvent e) {
                setCursor (new Cursor (Cursor.HAND_CURSOR));
            }
            
            public void mouseExited (MouseEvent e) {
                setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
            }
        });
    }
    
    /**
     * The method does not register any mouse listener; the caller invokes it. Trident interpolates
     * minimumSize and preferredSize from their current values to newDimension over 1000 ms. The
     * maximum size and the painted width and height are untouched, so the image keeps its original
     * drawn size.
     */
    public void animateOnMouseEnter(Dimension newDimension) {
        Timeline timeline = new Timeline(this);
        timeline.addPropertyToInterpolate("minimumSize", getMinimumSize(), newDimension);
        timeline.addPropertyToInterpolate("preferredSize", getPreferredSize(), newDimension);
        timeline.setDuration(1000);
        timeline.play();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        // Draws into the width and height fixed at construction, whatever size the animation has
        // given the component.
        g.drawImage(image, 0, 0, width, height, null);
    }
}
