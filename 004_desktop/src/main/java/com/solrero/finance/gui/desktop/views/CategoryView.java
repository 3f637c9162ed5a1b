/*
 * Shows category figures for one year as either a table or a graph, with a bottom bar to pick a
 * cash-flow filter, step through years and switch between the two. Both views share one
 * CategoryViewModel. The combo box and arrow icons change its filter or year, then refresh()
 * updates the year label and redraws both views. The constructor creates the model and registers
 * for budget, account, transaction and category events, and each of these just calls refresh().
 * initComponents() clears and rebuilds every child, so rebuildGUI() replaces the table, graph and
 * label fields with new instances.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.CategoryViewModel;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.events.GuiAccountsListener;
import com.solrero.finance.gui.desktop.events.GuiBudgetListener;
import com.solrero.finance.gui.desktop.events.GuiCategoriesListener;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.events.GuiTransactionListener;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.CategoryListForm;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class CategoryView extends Panel implements View, GuiRebuildListener, GuiBudgetListener, GuiAccountsListener,
        GuiTransactionListener, GuiCategoriesListener {

    /* Views */
    private CategoryTableView categoryTableView = null;
    /**
     * Both views are recreated on each initComponents() call, and refresh() always reaches the
     * ones built last.
     */
    private CategoryGraphView categoryGraphView = null;

    /**
     * Shared by both sub-views and all controls and created once in the constructor, so a rebuild
     * keeps the current filter and year.
     */
    private CategoryViewModel categoryViewModel = null;
    private ResourceBundle bundle = null;
    /**
     * The three combo-box entries, in the order all, executed, not executed. The list is rebuilt
     * with fresh display names on every initComponents(), so the current resource bundle is used.
     */
    private List<DomainItem<CategoryViewModel.Filter>> filters = null;
    /**
     * Assigned partway through initComponents(), so it is still null on the first build until the
     * year controls are created. Nothing built before that point may call refresh().
     */
    private Label yearLabel;

    /* Card names */
    private String TABLE_VIEW = "TABLE_VIEW";
    /**
     * Keys under which the two views are added to the CardLayout panel and later shown by the
     * toggle buttons, so both places must use the same strings.
     */
    private String GRAPH_VIEW = "GRAPH_VIEW";

    /* Colors */
    private Color FONT_COLOR = new Color(0, 0, 80);

    /* Fonts */
    public Font BUTTON_FONT = Fonts.STANDARD_FONT_15_BOLD;

    public CategoryView() {
        super(new BorderLayout());

        // The model must exist before initComponents(), which reads its filter and its year
        // display name.
        categoryViewModel = new CategoryViewModel(Main.getUserConfig(), Main.getModelEventAggregator(),
                GuiConfig.getInstance().DISPLAY_CATEGORY_SUMMARY_TABLE);

        // Listeners
        Main.getGuiEventAggregator().addBudgetListener(this);
        Main.getGuiEventAggregator().addAccountListener(this);
        Main.getGuiEventAggregator().addTransactionListener(this);
        Main.getGuiEventAggregator().addCategoriesListener(this);

        // Listener registration stays in the constructor rather than in initComponents(), so
        // rebuilding does not register this view a second time.
        initComponents();
    }

    private void initComponents() {
        // Clears every child so that a repeated call, as from rebuildGUI(), starts from an empty
        // panel instead of stacking a second layout.
        removeAll();

        // Read anew on each build so labels follow the user config's current resource bundle.
        bundle = Main.getUserConfig().getResourceBundle();

        filters = new ArrayList<>();

        // Each DomainItem pairs a Filter value with its localized label. The combo box holds these
        // items, and its listener reads the Filter back through getObject().
        DomainItem<CategoryViewModel.Filter> allCashflow = new DomainItem();
        allCashflow.setObject(CategoryViewModel.Filter.ALL);
        allCashflow.setDisplayName(bundle.getString("ForecastView.filterComboBox.allCashflow"));
        filters.add(allCashflow);

        DomainItem<CategoryViewModel.Filter> realizedCashflow = new DomainItem();
        realizedCashflow.setObject(CategoryViewModel.Filter.EXECUTED);
        realizedCashflow.setDisplayName(bundle.getString("ForecastView.filterComboBox.realizedCashflow"));
        filters.add(realizedCashflow);

        DomainItem<CategoryViewModel.Filter> plannedCashflow = new DomainItem();
        plannedCashflow.setObject(CategoryViewModel.Filter.NOT_EXECUTED);
        plannedCashflow.setDisplayName(bundle.getString("ForecastView.filterComboBox.plannedCashflow"));
        filters.add(plannedCashflow);

        // -------------------------------------------------------------------------------------------------------------
        // Table View
        // -------------------------------------------------------------------------------------------------------------
        final Panel centerPanel = new Panel(new CardLayout());
        // CardLayout shows the first card added, so the table is visible until a toggle button
        // switches cards.
        add(centerPanel, BorderLayout.CENTER);

        categoryTableView = new CategoryTableView(categoryViewModel);
        centerPanel.add(categoryTableView, TABLE_VIEW);

        // -------------------------------------------------------------------------------------------------------------
        // Graph View
        // -------------------------------------------------------------------------------------------------------------
        categoryGraphView = new CategoryGraphView(categoryViewModel);
        centerPanel.add(categoryGraphView, GRAPH_VIEW);

        // -------------------------------------------------------------------------------------------------------------
        // Bottom panel
        // -------------------------------------------------------------------------------------------------------------
        final Panel bottomPanel = new Panel(new MigLayout("", "[33.33%]push[33.33%]push[33.33%]", "20[]20"));
        // Three equal 33.33% columns separated by push gaps, with 20 pixels above and below the
        // single row. Filter controls go left, year arrows in the centre and view toggles on the
        // right.
        add(bottomPanel, BorderLayout.SOUTH);

        // Icons
        int scale = Application.isRetina() ? 2 : 1;
        // scale is 2 on a retina display and 1 otherwise, and is passed to each ImageComponent
        // along with its size. The info icon is 27 by 27.
        int infoIconSize = 27;
        BufferedImage leftArrowIcon = null;
        BufferedImage rightArrowIcon = null;
        BufferedImage infoIcon = null;

        // If a read throws IOException, the stack trace is printed and any icon not yet read stays
        // null.
        try {
            leftArrowIcon = ImageIO.read(ImageResourceLoader.class.getResource("left_blue_button.png"));
            rightArrowIcon = ImageIO.read(ImageResourceLoader.class.getResource("right_blue_button.png"));
            infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        // Columns are a 10-pixel inset, the combo box with its info icon, a 30-pixel gap, then the
        // categories button. The 35-pixel row has no vertical inset.
        Panel leftButtonsPanel = new Panel(new MigLayout("", "10[]30[]0", "0[35]0"));
        bottomPanel.add(leftButtonsPanel, "cell 0 0, alignx left, aligny center");

        // filter combo box
        final JComboBox filterComboBox = new JComboBox(new DefaultComboBoxModel(filters.toArray()));
        // The initial selection is set before the listener is attached, so building does not call
        // setFilter() or refresh(). Calling refresh() here would fail on the first build because
        // yearLabel is not yet assigned. getFilterDomainItem() maps the model's current filter
        // back to its entry.
        filterComboBox.setSelectedItem(getFilterDomainItem(categoryViewModel.getFilter()));
        filterComboBox.setFont(Fonts.STANDARD_FONT_13_BOLD);
        filterComboBox.setForeground(Colors.FONT);
        filterComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one. Acting only on SELECTED updates the filter and refreshes exactly once per
                // change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    categoryViewModel.setFilter(((DomainItem<CategoryViewModel.Filter>)filterComboBox
                            .getSelectedItem()).getObject());
                    refresh();
                }
            }
        });
        leftButtonsPanel.add(filterComboBox, "cell 0 0, alignx left, aligny center, grow");

        // filter info icon
        ImageComponent filterInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize ,scale);
        ToolTip.createToolTip(filterInfoIcon, bundle.getString("CategoryView.filterInfoIcon.text"));
        leftButtonsPanel.add(filterInfoIcon, "cell 0 0, alignx left, aligny bottom");

        // all categories button
        Button allCategoriesButton = new Button(bundle.getString("CategoryView.allCategoriesButton.text"));
        allCategoriesButton.setForeground(Colors.FONT);
        allCategoriesButton.setFont(BUTTON_FONT);
        allCategoriesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // A new form is created and initialised on every click, with the main window as
                // its owner.
                CategoryListForm categoryListForm = new CategoryListForm(Main.getMainWindow(), Main.getUserConfig());
                categoryListForm.init();
            }
        });
        leftButtonsPanel.add(allCategoriesButton, "cell 1 0, alignx left, aligny center, grow");

        Panel arrowsPanel = new Panel(new FlowLayout());
        // A vertical gap of 0 keeps the arrows level with the bar, and a 20-pixel horizontal gap
        // spaces arrow, label and arrow.
        FlowLayout flowLayout = (FlowLayout) arrowsPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(20);
        bottomPanel.add(arrowsPanel, "cell 1 0, alignx center, aligny center");

        // left arrow
        ImageComponent leftArrow = new ImageComponent(leftArrowIcon, 50, 50, scale);
        leftArrow.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click moves the model back one year, then refresh() updates the label text
                // and both views. The right arrow mirrors this with addYear().
                categoryViewModel.subtractYear();
                refresh();
            }
        });
        arrowsPanel.add(leftArrow);

        // year label
        yearLabel = new Label();
        yearLabel.setForeground(FONT_COLOR);
        yearLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
        yearLabel.setFont(Fonts.STANDARD_FONT_18_BOLD);
        yearLabel.setText(categoryViewModel.getYearDisplayName());
        arrowsPanel.add(yearLabel);

        // right arrow
        ImageComponent rightArrow = new ImageComponent(rightArrowIcon, 50, 50, scale);
        rightArrow.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                categoryViewModel.addYear();
                refresh();
            }
        });
        arrowsPanel.add(rightArrow);

        Panel rightButtonsPanel = new Panel(new MigLayout("", "[]25[]40", "0[40]0"));
        bottomPanel.add(rightButtonsPanel, "cell 2 0, alignx right, aligny center");

        // Grouping makes the two toggles mutually exclusive, so selecting one deselects the other.
        ButtonGroup buttonGroup = new ButtonGroup();

        // table view button
        final JToggleButton tableButton = new JToggleButton(bundle.getString("CategoryView.tableView.text"));
        tableButton.setFocusable(false);
        tableButton.setForeground(Colors.FONT);
        tableButton.setFont(BUTTON_FONT);
        buttonGroup.add(tableButton);
        tableButton.setPreferredSize(new Dimension(140, 40));
        tableButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the newly selected button switches cards, and the other button's DESELECTED
                // event is ignored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    CardLayout cl = (CardLayout) centerPanel.getLayout();
                    cl.show(centerPanel, TABLE_VIEW);
                }
            }
        });
        rightButtonsPanel.add(tableButton);

        // graph view button
        final JToggleButton graphButton = new JToggleButton(bundle.getString("CategoryView.graphView.text"));
        graphButton.setFocusable(false);
        graphButton.setForeground(Colors.FONT);
        graphButton.setFont(BUTTON_FONT);
        buttonGroup.add(graphButton);
        graphButton.setPreferredSize(new Dimension(140, 40));
        graphButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    CardLayout cl = (CardLayout) centerPanel.getLayout();
                    cl.show(centerPanel, GRAPH_VIEW);
                }
            }
        });
        rightButtonsPanel.add(graphButton);

        // Selecting the table button after its listener is attached fires SELECTED, which shows
        // TABLE_VIEW and matches the card CardLayout already displays.
        buttonGroup.setSelected(tableButton.getModel(), true);
    }

    /**
     * Searches filters linearly, comparing the wrapped Filter with equals(). For example, EXECUTED
     * yields the second entry. Returns null when no entry matches.
     */
    private DomainItem<CategoryViewModel.Filter> getFilterDomainItem(CategoryViewModel.Filter filter) {
        for (DomainItem<CategoryViewModel.Filter> domainItem : filters) {
            if (domainItem.getObject().equals(filter)) {
                return domainItem;
            }
        }
        return null;
    }

    @Override
    public void rebuildGUI() {
        // Rebuilds from scratch while keeping the model, so filter and year survive. The combo box
        // and toggles are new, and the table card is shown again.
        initComponents();
    }

    public void refresh() {
        // Reads only fields, so after a rebuild it reaches the newest label and views. It requires
        // initComponents() to have run, since yearLabel and both views are set there.
        yearLabel.setText(categoryViewModel.getYearDisplayName());
        categoryTableView.refresh();
        categoryGraphView.refresh();
    }

    public CategoryViewModel getModel() {
        return categoryViewModel;
    }

    @Override
    public void budgetsStateChanged() {
        // All four model-change callbacks do the same thing: redraw with the current filter and
        // year.
        refresh();
    }

    @Override
    public void accountsStateChanged() {
        refresh();
    }

    @Override
    public void categoriesStateChanged() {
        refresh();
    }

    @Override
    public void transactionsStateChanged() {
        refresh();
    }
}
