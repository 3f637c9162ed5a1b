/*
 * Builds a resizable dialog form with two tabs, each showing the full text of a license resource
 * in a read-only, word-wrapping text area. The constructor reads both resources through
 * getTextArea and titles the tabs from the localized bundle. It opens on the commercial tab when
 * the license controller reports an active license and on the trial tab otherwise. save and cancel
 * are empty overrides, so closing the form changes nothing.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.license.LicenseController;
import com.solrero.finance.gui.desktop.resources.ResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * This GUI shows details of trial and commercial license 
 *
 */

public class
    ShowLicenseWindow
   extends Form
{
    /**
     * These names are relative, so Class.getResourceAsStream resolves them inside the package of
     * ResourceLoader, not the package of this class.
     */
    private static final String TRIAL_LICENSE_FILE_NAME      = "trial_license.txt";
    private static final String COMMERCIAL_LICENSE_FILE_NAME = "commercial_license.txt";

    // ~ Constructor: ==============================
    
    public
        ShowLicenseWindow()
    {
        // Owned by the main window. The bundle used for the tab titles below is inherited, because
        // this class declares no such field.
        super( Main.getMainWindow(), null, Main.getUserConfig() );
        
        setLayout( new BorderLayout() );
        setSize( new Dimension( 500, 600) );
        setResizable( true );
        
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setForeground( new Color( 0, 0, 80 ) );
        tabbedPane.setFont( Fonts.STANDARD_FONT_14 );
        add( tabbedPane, BorderLayout.CENTER );

        JScrollPane trialScrollPane      = new JScrollPane();
             InputStream trialInputStream = ResourceLoader.class.getResourceAsStream( TRIAL_LICENSE_FILE_NAME );
                         trialScrollPane.getViewport().add( getTextArea( trialInputStream ) );
                        
        JScrollPane commercialScrollPane      = new JScrollPane();
               InputStream commercialInputStream = ResourceLoader.class.getResourceAsStream( COMMERCIAL_LICENSE_FILE_NAME );
                           commercialScrollPane.getViewport().add( getTextArea( commercialInputStream ) );
               
        tabbedPane.addTab( bundle.getString( "ShowLicenseWindow.trialTab.text" ), null, trialScrollPane );
        tabbedPane.addTab( bundle.getString( "ShowLicenseWindow.commercialTab.text" ), null, commercialScrollPane );
        
        // Chooses the tab to show first by comparing the controller's license type with
        // ACTIVE_LICENSE. An active license opens on the commercial tab; any other type opens on
        // the trial tab.
        tabbedPane.setSelectedComponent( Main.getLicenseController().getLicenseType().equals( LicenseController.LicenseType.ACTIVE_LICENSE ) 
                                        ? commercialScrollPane 
                                        : trialScrollPane  );
    }
    
    /**
     * Reads the whole stream in 4096-character chunks into a buffer and closes the reader in the
     * finally block. An IOException while reading only prints its stack trace, so the area shows
     * whatever text was read before the failure.
     */
    private JTextArea getTextArea( final InputStream inputStream )
    {
        // No charset is given, so the bytes are decoded with the platform default charset.
        Reader reader = new InputStreamReader( inputStream );
        char[] chars  = new char[ 4096 ];
        int    len    = 0;
        StringBuffer stringBuffer = new StringBuffer();
        try
        {
            // read returns -1 at end of stream, which ends the loop. Each pass appends only the
            // len characters actually filled, not the whole 4096-character array.
            while( (len = reader.read( chars )) > 0 )
            {
                stringBuffer.append( chars , 0 , len  );
            }
        } 
        catch( IOException exc )
        {
            exc.printStackTrace();
        }
        finally
        {
            try
            {
                reader.close();
            } 
            catch( IOException exc )
            {
                exc.printStackTrace();
            }
        }
        JTextArea textArea = new JTextArea();
        textArea.setFont( Fonts.STANDARD_FONT_12 );
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );
        textArea.setEditable( false );
        textArea.setText( stringBuffer.toString() );
        // Moving the caret to the start makes the scroll pane show the top of the text rather than
        // the spot where setText left the caret.
        textArea.setCaretPosition( 0 );
        
        return textArea;
    }

    /* (non-Javadoc)
     * @see com.solrero.finance.gui.desktop.components.Form#save()
     */
    @Override
    protected void
        save()
    {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see com.solrero.finance.gui.desktop.components.Form#cancel()
     */
    @Override
    protected void
        cancel()
    {
        // nothing to do
    }
}
