/*
 * Asks whether to install a newer software version. On confirmation it lets the user pick where to
 * save the installer, then hands that file to UpdateManager to download and run. The pay flag
 * shows an extra notice line. save runs the file chooser and closes the dialog whether or not a
 * file was chosen or the download failed; cancel just closes.
 */
package com.solrero.finance.gui.desktop.dialogs;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.update.UpdateManager;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class UpdateProductOptionDialog extends Form {

    private boolean pay = false;

    public UpdateProductOptionDialog(Window owner, UserConfig userConfig, boolean pay) {
        super(owner, null, userConfig);
        setTitle(bundle.getString("InternationalizationSettings.updateProductTitle.text"));
        // pay has to be set before initComponents, which reads it to decide whether the notice
        // label is visible.
        this.pay = pay;
        initComponents();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
        fieldsPanel.setLayout(new MigLayout("", "[]", "[][][]"));

        Label newVersionInfoLabel = new Label(bundle.getString("InternationalizationSettings.newSoftwareVersion.text"));

        newVersionInfoLabel.setFont(Fonts.STANDARD_FONT_12_BOLD);

        fieldsPanel.add(newVersionInfoLabel, "cell 0 0");

        Label newVersionToBePaidLabel = new Label(bundle.getString("InternationalizationSettings.newSoftwareVersionToBePaid.text"));
        newVersionToBePaidLabel.setVisible(pay);
        newVersionToBePaidLabel.setFont(Fonts.STANDARD_FONT_12_BOLD);
        // With hidemode 3 the hidden notice collapses, so the install question moves up when pay
        // is false.
        fieldsPanel.add(newVersionToBePaidLabel, "cell 0 1, hidemode 3");


        Label installNewVersionLabel = new Label(bundle.getString("InternationalizationSettings.instalNewSoftwareQuestion.text"));


        installNewVersionLabel.setFont(Fonts.STANDARD_FONT_12_BOLD);

        fieldsPanel.add(installNewVersionLabel, "cell 0 2, hidemode 3");

        btnOk.setText(bundle.getString("InternationalizationSettings.installButton.text"));
        btnOk.setFont(Fonts.STANDARD_FONT_12);


        btnCancel.setText(bundle.getString("InternationalizationSettings.notInstallButton.text"));
        btnCancel.setFont(Fonts.STANDARD_FONT_12);

        pack();

    }

    @Override
    protected void save() {
        // The chooser is an open dialog with a custom approve text and no all-files filter, preset
        // to an installer file name in the user's home directory.
        JFileChooser downloadInstallerChooser = new JFileChooser();
        downloadInstallerChooser.setDialogTitle(bundle.getString("InternationalizationSettings.chooseInstallerDirectory"));
        downloadInstallerChooser.setApproveButtonText(bundle.getString("InternationalizationSettings.downloadInstaller.text"));
        downloadInstallerChooser.setAcceptAllFileFilterUsed(false);
        downloadInstallerChooser.setSelectedFile(new File(System.getProperty("user.home"), "homebudgetsoft_setup.exe"));
        int returnVal = downloadInstallerChooser.showOpenDialog(this);

        // Any other result, such as cancelling the chooser, skips the download and goes straight
        // to dispose.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                UpdateManager.getInstance().downloadAndRunInstaller(downloadInstallerChooser.getSelectedFile());
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, bundle.getString("InternationalizationSettings.runUpdaterError.text"));
            }
        }

        dispose();
    }

    @Override
    protected void cancel() {
        dispose();
    }

}
