/*
 * Shows an image above a centred text label as one top navigation item, and animates the image
 * between a minimum and a maximum size as the mouse enters or leaves the panel. Mouse events call
 * scaleUp or scaleDown, which swap the label font, flip the scaledUp flag and start one of two
 * Swing timers while stopping the other. Each timer tick moves the shared width and height fields
 * by 3 pixels, clamps them, and asks for a repaint and relayout. The image component then repaints
 * itself at that size. setMaxSize must be called for any growth to happen, because the maximum
 * starts equal to the initial size.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class TopNavMenuImgComp extends JPanel {


    private JComponent imageComp = null;
    private JLabel fontComp = null;
    private String title = "";
    private Font smallFont = Fonts.STANDARD_FONT_14;
    private Font bigFont = Fonts.STANDARD_FONT_15_BOLD;
    private Color fontColor = new Color(22, 0, 73);
    private BufferedImage originalImage, image;
    /**
     * width and height hold the current animated size that the timers move between the min and max
     * values; scale is the multiple at which the image is resampled before being drawn down.
     */
    private int minWidth, minHeight, maxWidth, maxHeight, width, height, scale;
    /**
     * scaledUp records the direction last requested, so repeated enter or exit events don't
     * restart a timer already moving that way; blockScaling stops both directions and leaves the
     * item at whatever size it has.
     */
    private boolean scaledUp = false;
    private boolean blockScaling = false;

    private Timer scaleDownTimer, scaleUpTimer;

    public TopNavMenuImgComp(String title, final BufferedImage originalImage, int initWidth, int initHeight, int scale) {

        this.title = title;
        this.originalImage = originalImage;
        this.minWidth = initWidth;
        this.minHeight = initHeight;
        // The maximum starts equal to the minimum, so until setMaxSize is called the grow timer
        // clamps back to the initial size and stops on its first tick.
        maxWidth = minWidth;
        maxHeight = minHeight;
        width = minWidth;
        height = minHeight;
        this.scale = scale;


        setLayout(new MigLayout("", "0[]0", "0[]5[]0"));
        setOpaque(false);

        imageComp = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {

                // resample at a multiple of the target size, then draw it down to the current size
                ResampleOp resampleOp = new ResampleOp(width * TopNavMenuImgComp.this.scale, height * TopNavMenuImgComp.this.scale);

                // Example: at 40x40 with scale 2 the original is resampled to 80x80 and then drawn
                // into 40x40. The resample runs on every paint, so each animation tick pays for a
                // full resample of the original.
                image = resampleOp.filter(originalImage, null);

                // The component fixes its own size to the current animated size, so its MigLayout
                // cell follows it on the revalidate that each timer tick requests.
                Dimension size = new Dimension(width, height);
                setPreferredSize(size);
                setMinimumSize(size);
                setMaximumSize(size);
                setSize(size);

                g.drawImage(image, 0, 0, width, height, null);
            }
        };

        // Sets the same fixed size before the first paint, so the first layout already reserves
        // the initial image size.
        Dimension size = new Dimension(width, height);
        imageComp.setPreferredSize(size);
        imageComp.setMinimumSize(size);
        imageComp.setMaximumSize(size);
        imageComp.setSize(size);

        add(imageComp, "cell 0 0,alignx center, aligny top");

        fontComp = new JLabel(title);
        fontComp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        fontComp.setForeground(fontColor);
        fontComp.setFont(smallFont);
        fontComp.setHorizontalAlignment(SwingConstants.CENTER);
        add(fontComp, "cell 0 1,alignx center");

        // With a delay of 0 the timer fires back to back on the event dispatch thread, so growth
        // speed depends on how fast that thread handles ticks. Example: min 40 and max 50 give 43,
        // 46 and 49; then 52 is clamped to 50 and the timer stops itself.
        scaleUpTimer = new Timer(0, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                width += 3;
                height += 3;

                if (width > maxWidth || height > maxHeight) {
                    width = maxWidth;
                    height = maxHeight;
                    ((Timer) evt.getSource()).stop();
                }
                TopNavMenuImgComp.this.repaint();
                TopNavMenuImgComp.this.revalidate();

            }
        });


        // Mirrors the grow timer by shrinking 3 per tick and clamping to the minimum before it
        // stops, so a gap that isn't a multiple of 3 never undershoots.
        scaleDownTimer = new Timer(0, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                width -= 3;
                height -= 3;

                if (width < minWidth || height < minHeight) {
                    width = minWidth;
                    height = minHeight;
                    ((Timer) evt.getSource()).stop();
                }
                TopNavMenuImgComp.this.repaint();
                TopNavMenuImgComp.this.revalidate();
            }
        });


        addMouseListener(new MouseAdapter() {
                             @Override
                             public void mouseEntered(MouseEvent e) {
                                 setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
                                 scaleUp();
                             }

                             @Override
                             public void mouseExited(MouseEvent e) {
                                 setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                                 scaleDown();
                             }
                         }
        );
    }

    /**
     * Only stores the limits; a grow timer that is already running picks up the new maximum on its
     * next tick.
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Stopping the grow timer first keeps the two timers from fighting over width and height, and
     * the shrink resumes from whatever size the item had reached.
     */
    public void scaleDown() {
        if (scaledUp && !blockScaling) {
            scaleUpTimer.stop();
            scaleDownTimer.start();
            fontComp.setFont(smallFont);
            scaledUp = false;
        }
    }

    public void scaleUp() {
        if (!scaledUp && !blockScaling) {
            scaleDownTimer.stop();
            scaleUpTimer.start();
            fontComp.setFont(bigFont);
            scaledUp = true;
        }
    }

    /**
     * While blocked, scaleUp and scaleDown do nothing, so an item blocked while enlarged stays
     * enlarged until it is unblocked and the mouse leaves again.
     */
    public void setBlockScaling(boolean blockScaling) {
        this.blockScaling = blockScaling;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
