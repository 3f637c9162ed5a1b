/*
 * A scroll pane that makes both itself and its viewport transparent. The viewport would otherwise
 * paint its own background over the parent's.
 */
package com.solrero.finance.gui.desktop.components;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ScrollPane extends JScrollPane {

    public ScrollPane() {
        super();
        setOpaque(false);
        getViewport().setOpaque(false);
    }

    public ScrollPane(Component component) {
        super(component);
        setOpaque(false);
        getViewport().setOpaque(false);
    }
}
