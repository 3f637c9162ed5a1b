package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Ledger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Class acting as a wrapper around JFileChooser in order to apply
 * different settings and even font.
 *
 */
public final class LicenseFileChooser extends JFileChooser {
    
    private ResourceBundle bundle = null;
    
    /**
     * Creates new form.
     */
    public LicenseFileChooser(Ledger ledger) {
        
        // The ledger must be non-null, since every label text comes from its bundle.
        this.bundle = ledger.getResourceBundle();
        
        // dialog title
        this.setDialogTitle(
                bundle.getString("LicenseFileChooser.windowTitle.text"));
        
        // disable all file filter, accept only specific file type
        this.setAcceptAllFileFilterUsed(false);
        
        // file type filter
        this.addChoosableFileFilter(
                new FileNameExtensionFilter(
                        bundle.getString("LicenseFileChooser.fileTypeName"), 
                        "lic"));
        
        // replace the default approve button text
        this.setApproveButtonText(
                bundle.getString("LicenseFileChooser.approveButton.text"));
        
    }
    
    /** 
     * Sets font to all components. */
    @Override
    public void setFont( Font font )
    {
        // Changes only the child components present at the moment of the call. super is not
        // called, so the chooser's own font property is unchanged.
        applyFont(this.getComponents(), font);
    }
    
    private void applyFont(Component[] comps, Font font)
    {
        // Walks the whole component tree depth first, recursing into every container.
        for( int i=0; i<comps.length; i++ )
        {
            if( comps[i] instanceof Container )
            {
                Component[] subComps = 
                        ((Container)comps[i]).getComponents();
                applyFont(subComps, font);
            }

            // subcomponents get the font before their parent container
            try {
                comps[i].setFont(font);
            } catch( Exception ex ) {
                // components that refuse the font are skipped
            }
        }
    }
    
}
