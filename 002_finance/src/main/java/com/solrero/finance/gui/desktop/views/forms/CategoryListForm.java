/*
 * Shows a dialog with two buttons that open the new-category and new-subcategory forms. Beside
 * them it shows a scrollable tree of the existing categories or, when the CategoryTree has no
 * rows, a note saying none are defined. The CategoryTree is loaded from the ledger in the
 * constructor before initComponents runs, because the layout choice depends on its row count.
 * After a confirmed creation, the button listeners call refresh on this dialog.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.gui.common.models.CategoryTree;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.theme.Colors;
import com.solrero.finance.gui.desktop.theme.Fonts;
import com.solrero.finance.gui.desktop.views.CategoryTreeView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the category list, from which the user can add new categories
 * or subcategories.
 *
 */
public final class CategoryListForm extends BaseDialog {
    
    /**
     * Built once in the constructor; initComponents only reads its rows.
     */
    private CategoryTree categoryTree;
    /**
     * Stays null when the tree has no rows, because it is only created in that branch.
     */
    private CategoryTreeView treeView;
    private Font font = Fonts.BUTTON;
    
    /**
     * Creates new form.
     */
    public CategoryListForm(Window window, Ledger ledger) {
        super(window, null, ledger);
        this.categoryTree = new CategoryTree(ledger, Main.getCommonManager());

        setTitle(bundle.getString("CategoryListForm.title.text"));
        // The dialog gets a fixed size of 450 by 500 rather than a packed size, and is resizable,
        // so the growing tree column follows the window.
        setSize(450, 500);
        setResizable(true);
        
        this.initComponents();
    }

    /** 
     * Overrides super method. */
    @Override
    final protected void initComponents() {
        
        // overrides super method
        this.rootPanel = new BasePanel(new MigLayout(
                "",
                "0[]10[]0",
                "0[grow]0"));
        
        // super.initComponents is not called here. This root panel replaces the inherited one and
        // is added to the dialog's center below. Its two columns hold the buttons (column 0) and
        // the tree or the note (column 1) in a single growing row.
        this.rootPanel.setBorder(
                BorderFactory.createEmptyBorder(20, 15, 15, 15));
        this.add(this.rootPanel, BorderLayout.CENTER);
        
        // button's panel
        BasePanel2 buttonPanel = new BasePanel2(new MigLayout(
                "",
                "0[]",
                "0[35]20[35]0"));
        // Inside the button panel, each button has a 35-pixel-high row, with a 20-pixel gap
        // between the two.
        this.rootPanel.add(buttonPanel, "cell 0 0,grow, alignx left"); 
        
        // new category button
        FormButton newCategoryButton = new FormButton(
                bundle.getString("CategoryListForm.newCategory.text"));
        newCategoryButton.setForeground(Colors.ACTION);
        newCategoryButton.setFont(font);
        newCategoryButton.addActionListener(new NewCategoryListener(this));
        buttonPanel.add(newCategoryButton, "cell 0 0, grow");
        
        // new subcategory button
        FormButton newSubcategoryButton = new FormButton(
                bundle.getString("CategoryListForm.newSubcategory.text"));
        newSubcategoryButton.setForeground(Colors.ACTION);
        newSubcategoryButton.setFont(font);
        newSubcategoryButton.addActionListener(new NewSubcategoryListener(this));
        buttonPanel.add(newSubcategoryButton, "cell 0 1, grow");
        
        // Any row at all switches to the tree view; with zero rows the note label is shown
        // instead.
        if (this.categoryTree.getRows().size() > 0) {
            
            // tree panel
            BasePanel2 treePanel = new BasePanel2(new BorderLayout());
            this.treeView = new CategoryTreeView(this.categoryTree);

            // category tree scroll pane
            JScrollPane scrollPane = new JScrollPane(this.treeView);
            scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            // Colours the viewport, which shows wherever the tree does not fill the scroll pane.
            scrollPane.getViewport().setBackground(new Color(245, 245, 255));

            treePanel.add(scrollPane);
            
            this.rootPanel.add(
                    treePanel, 
                    "cell 1 0,grow, alignx right"); 
            
        } else {
            // no categories were defined
            
            TextLabel noCategoriesDefinedLabel = new TextLabel(
                    bundle.getString("CategoryListForm.noCategoriesDefined.text"));
            noCategoriesDefinedLabel.setFont(Fonts.NOTE);
            noCategoriesDefinedLabel.setForeground(new Color(0, 0, 80));
            // Aligned to the top of the growing row so the note sits level with the first button
            // instead of being centred vertically.
            this.rootPanel.add(
                    noCategoriesDefinedLabel,
                    "cell 1 0, growx, alignx center, aligny top");

        }
        
    }

    /** 
     * Overrides super method. */
    @Override
    protected final void onConfirm() {
        // no operation
    }
    
    /** 
     * Overrides super method. */
    @Override 
    protected final void onCancel() {
        // no operation
    }

}
