/*
 * Shows a read-only directory path above a list of database names and lets the user pick one. The
 * caller constructs the form and shows it, then checks isConfirmed and reads getSelectedName. The
 * list contents come from the constructor's list at the moment initComponents runs.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.components.FormTextField;
import com.solrero.finance.gui.desktop.theme.Fonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Database file names list is presented to the user to pick the correct
 * one to open. 
 * 
 */
public final class DatabaseNamesListForm extends BaseDialog {
    
    private String directoryPath;
    /**
     * Raw list whose elements fill the JList. getSelectedName casts the chosen element to String,
     * so the elements must be strings for that cast to succeed.
     */
    private List databaseNames;
    private JList nameList;
    /**
     * Set only by onConfirm; onCancel leaves it false.
     */
    private boolean confirmed = false;
    
    /**
     * Creates new form.
     */
    public DatabaseNamesListForm(
            Window window, 
            Ledger ledger,
            String directoryPath, 
            List databaseNames) {
        super(window, null, ledger);
        
        this.setTitle(
                bundle.getString("DatabaseNamesListForm.title"));
        this.directoryPath = directoryPath;
        this.databaseNames = databaseNames;
        
        this.initComponents();
    }
                       
    @Override
    final protected void initComponents() {
        
        super.initComponents();
        
        this.rootPanel.setBorder(new EmptyBorder(20, 20, 0, 20));
        this.contentPanel.setLayout(new MigLayout(
                "",
                "[grow]",
                "[]15[]15[]"));
               
        // form title
        TextLabel directoryPathLabel = new TextLabel(
                bundle.getString("DatabaseNamesListForm.directoryPathLabel"));
        directoryPathLabel.setFont(Fonts.TITLE);
        directoryPathLabel.setForeground(new Color(0, 0, 80));
        contentPanel.add(directoryPathLabel, "cell 0 0, alignx left");
        
        // directory path text field
        FormTextField directoryPathField = new FormTextField(this.directoryPath);
        // Transparent, read-only and borderless, so the path reads like a label while its text can
        // still be selected.
        directoryPathField.setOpaque(false); 
        directoryPathField.setEditable(false);
        directoryPathField.setBorder(null);
        directoryPathField.setFont(Fonts.PATH);
        directoryPathField.setForeground(new Color(0, 0, 80));
        this.contentPanel.add(directoryPathField, "cell 0 1, alignx left");
       
        // database names list
        this.nameList = new JList(this.databaseNames.toArray());
        nameList.setFont(Fonts.LIST);
        // Allows one contiguous range; getSelectedName returns only the value at the lowest
        // selected index.
        nameList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        nameList.setLayoutOrientation(JList.VERTICAL);
        nameList.setVisibleRowCount(-1);
        JScrollPane listScrollPane = new JScrollPane(nameList);
        // A preferred size of 250 by 80 pixels gives pack a fixed list area, with scrolling beyond
        // it.
        listScrollPane.setPreferredSize(new Dimension(250, 80));
        contentPanel.add(listScrollPane, "cell 0 2");
        
        // overrided confirm button text
        this.confirmButton.setText(
                bundle.getString("DatabaseNamesListForm.btnOk"));
        // overrided cancel button text
        this.cancelButton.setText(
                bundle.getString("DatabaseNamesListForm.btnCancel"));
        
        this.pack();
    }
    
    public final String getSelectedName() {
        // Returns null when nothing is selected, so callers must check the result even after a
        // confirm.
        return (String) this.nameList.getSelectedValue();
    }
    
    @Override
    protected final void onConfirm() {
        // set trigger for calling program to see
        this.confirmed = true;
        // The flag is set before dispose, so it is already true when the caller reads it after the
        // dialog closes.
        this.dispose();
    }
    
    @Override
    protected final void onCancel() {
        this.dispose();
    }
    
    public final boolean isConfirmed() {
        return this.confirmed;
    }
    
}
