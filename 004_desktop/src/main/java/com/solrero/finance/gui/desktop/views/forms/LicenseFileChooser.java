/*
 * File chooser restricted to license files with the "lic" extension, with its title, filter name
 * and approve button text taken from the user's resource bundle. setFont walks the chooser's
 * component tree, so a font set on the chooser reaches every nested control.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class represents file chooser used for choosing license files.
 * 
 */
public class LicenseFileChooser extends JFileChooser {

    private ResourceBundle bundle = null;
    private static final String LICENSE_FILE_EXTENSION = "lic";

    /**
     * Constructs license file chooser.
     * 
     * @param owner owner window, not used
     * @param config user configuration which determines application language
     */
    public LicenseFileChooser(Window owner, UserConfig config) {
        this.bundle = config.getResourceBundle();
        setDialogTitle(bundle.getString("LicenseFileChooser.windowTitle.text"));
        // Removing the accept-all filter leaves the license filter as the only choice, so other
        // file types are not listed.
        setAcceptAllFileFilterUsed(false);
        addChoosableFileFilter(
                new FileNameExtensionFilter(bundle.getString("LicenseFileChooser.fileTypeName"),
                                            LICENSE_FILE_EXTENSION));
        setApproveButtonText(bundle.getString("LicenseFileChooser.approveButton.text"));
    }

    @Override
    public void setFont(Font font) {
        Component[] components = this.getComponents();
        setFileChooserFont(components, font);
    }

    private void setFileChooserFont(Component[] components, Font font) {
        // Depth-first: a container's children receive the font before the container itself.
        for (int i = 0; i < components.length; i++) {
            if(components[i] instanceof Container) {
                setFileChooserFont(((Container)components[i]).getComponents(), font);
            }
            try {
                // A component that throws is skipped, so one failure does not stop the rest of the
                // tree from being updated.
                components[i].setFont(font);
            } catch (Exception e) {
            }//do nothing
        }
    }
}
