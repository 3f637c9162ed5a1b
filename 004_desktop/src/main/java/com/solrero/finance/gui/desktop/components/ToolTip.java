/*
 * Builds hover tips as separate, borderless, always-on-top, non-focusable JDialogs, wired to a
 * target component by listeners. On mouse enter the target's cursor is set and the dialog is
 * packed and placed just above the pointer, clamped to the screen. It hides on mouse exit or when
 * the component is hidden, and is disposed when anything is removed from the component's parent.
 * With a message, a yellow bevelled label panel fills the dialog; without one, the caller must add
 * the tip's content to the returned dialog.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class ToolTip {

    public static final java.awt.Font TOOL_TIP_FONT_PLAIN = Fonts.STANDARD_FONT_13;
    public static final java.awt.Font TOOL_TIP_FONT_BOLD = Fonts.STANDARD_FONT_13_BOLD;
    /**
     * The pale yellow background of the message panel.
     */
    public static final Color TOOL_TIP_BACKGROUND_COLOR = new Color(255, 247, 187);

    /**
     * Creates a custom tool tip for the specified component
     * without a message label
     */
    public static JDialog createToolTip(final JComponent component) {
        return ToolTip.createToolTip(component, null, Cursor.DEFAULT_CURSOR);
    }

    /**
     * Creates a custom tool tip for the specified component with
     * a label containing the tip text
     */
    public static JDialog createToolTip(final JComponent component, final String message) {
        return ToolTip.createToolTip(component, message, Cursor.DEFAULT_CURSOR);
    }

    /**
     * Creates a custom tool tip for the specified component with
     * a label containing the tip text
     * If the tool tip contains no message then a custom tool
     * tip should be passed in the component
     */
    public static JDialog createToolTip(final JComponent component, final String message, final int cursor) {
        final JDialog dialog = new JDialog();
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.setUndecorated(true);
        dialog.setResizable(false);
        dialog.setModal(false);
        // A non-focusable window state lets the tip appear without taking keyboard focus from the
        // window the user is working in.
        dialog.setFocusableWindowState(false);
        dialog.setAlwaysOnTop(true);
        component.addMouseListener(new MouseAdapter() {
            // Fires on the removal of any child from the parent, not only this component, and
            // disposes the tip.
            private final ContainerAdapter parentListener = new ContainerAdapter() {
                @Override
                public void componentRemoved(ContainerEvent e) {
                    dialog.dispose();
                }
            };

            @Override
            public void mouseEntered(MouseEvent e) {
                component.setCursor(new Cursor(cursor));
                // Removing before adding keeps one registration per parent even though
                // mouseEntered fires on every hover. It also registers on a new parent if the
                // component has moved.
                if (component.getParent() != null) {
                    component.getParent().removeContainerListener(parentListener);
                    component.getParent().addContainerListener(parentListener);
                }

                // Position the tip directly above the mouse pointer
                dialog.pack();
                final int mouseLocationX = e.getXOnScreen();
                final int mouseLocationY = e.getYOnScreen();
                int locationX = mouseLocationX;
                // The tip's bottom edge sits one pixel above the pointer. For example, a pointer
                // at (500, 300) and a 120x30 tip give (500, 269).
                int locationY = mouseLocationY - (int)dialog.getSize().getHeight() - 1;
                // Check components are on screen
                if (locationX + (int)dialog.getSize().getWidth() > MainWindow.getScreenWidth()) {
                    // Shifts the tip left so its right edge meets the screen edge. For example, on
                    // a 1280-wide screen a pointer at x 1200 with a 120-wide tip gives x 1160.
                    locationX = MainWindow.getScreenWidth() - (int)dialog.getSize().getWidth();
                }
                if (locationX < 0) {
                    locationX = 0;
                }
                if (locationY < 0) {
                    // When there is no room above, the tip moves one pixel below the pointer. For
                    // example, pointer y 10 and height 30 give -21, which becomes 11.
                    locationY = mouseLocationY + 1;
                }
                dialog.setLocation(locationX, locationY);
                dialog.setVisible(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                dialog.setVisible(false);
            }
        });

        component.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                // Hiding the component does not fire mouseExited, so this listener hides the tip
                // too.
                dialog.setVisible(false);
            }
        });

        // The label is added to the dialog only now, but the dialog is first packed on hover, so
        // its size includes this content.
        if (message != null) {
            JPanel jPanel = new JPanel(new BorderLayout());
            jPanel.setBackground(TOOL_TIP_BACKGROUND_COLOR);
            jPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            dialog.getContentPane().add(jPanel);

            Panel jPanelBorder = new Panel(new BorderLayout());
            // A 3-pixel empty margin inside the bevel, plus the label's own 2-pixel vertical and
            // 5-pixel horizontal padding, separates the text from the border.
            jPanelBorder.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            jPanel.add(jPanelBorder);

            JLabel jLabel = new JLabel(message);
            jLabel.setFont(ToolTip.TOOL_TIP_FONT_PLAIN);
            jLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
            jPanelBorder.add(jLabel);
        }
        return dialog;
    }
}
