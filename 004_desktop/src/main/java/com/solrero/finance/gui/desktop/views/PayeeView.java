/*
 * Builds the payee summary panel: a CardLayout center holding a table view and a graph view that
 * share one PayeeViewModel, plus a bottom bar with a cashflow filter, a button that opens the full
 * payee list, year arrows and table/graph toggles. A filter or year change updates the model
 * first, then refresh() updates the year label and both sub-views. The constructor registers this
 * panel for account, payee and transaction events, and each of them calls refresh(). rebuildGUI
 * reruns initComponents, which removes every child and builds it again with strings from the
 * current bundle while keeping the same model.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.PayeeViewModel;
import com.solrero.finance.gui.common.models.PayeeViewModel.Filter;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.events.GuiAccountsListener;
import com.solrero.finance.gui.desktop.events.GuiPayeesListener;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.events.GuiTransactionListener;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.PayeeListForm;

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

/**
 * Displays payee summary as a table or a graph, with a cashflow filter and
 * year navigation.
 */
public class PayeeView extends Panel implements View, GuiTransactionListener, GuiRebuildListener, GuiAccountsListener, GuiPayeesListener {
    
    private PayeeTableView payeeTableView = null;
    private PayeeGraphView payeeGraphView = null;
    /**
     * One model is shared by both sub-views, so filter and year stay the same whichever card is
     * shown.
     */
    private PayeeViewModel payeeViewModel = null;
    private ResourceBundle bundle = null;
   
    /**
     * Rebuilt on each initComponents in the order ALL, EXECUTED, NOT_EXECUTED, which is also the
     * combo order.
     */
    private List<DomainItem<Filter>> filters = null;
    
    /**
     * Kept as a field so refresh() can change its text without rebuilding the panel.
     */
    private Label yearLabel;
    
    /**
     * Card names used both when the cards are added and when they are shown; the two must match.
     */
    private String TABLE_VIEW = "TABLE_VIEW";
    private String GRAPH_VIEW = "GRAPH_VIEW";
    private Color FONT_COLOR = new Color(0, 0, 80);
    
    public Font BUTTON_FONT = Fonts.STANDARD_FONT_15_BOLD;
  
    /**
     * Constructor.
     */
    public PayeeView(){
        super(new BorderLayout());
        
        // Created in the constructor and not in initComponents, so a rebuild keeps the chosen
        // filter and year.
        payeeViewModel = new PayeeViewModel(Main.getUserConfig(), Main.getModelEventAggregator());
        payeeViewModel.setDisplayWholeSummaryTable(GuiConfig.getInstance().DISPLAY_PAYEE_SUMMARY_TABLE);
        // Listeners are registered here once, so rebuildGUI does not register this panel a second
        // time.
        Main.getGuiEventAggregator().addAccountListener(this);
        Main.getGuiEventAggregator().addPayeesListener(this);
        Main.getGuiEventAggregator().addTransactionListener(this);
        
        initComponents();
    }
    
    
    private void initComponents(){
        // Clears the old children so a rebuild replaces them instead of adding a second set.
        removeAll();
        // Read again on every build so the labels come from the current user config.
        bundle = Main.getUserConfig().getResourceBundle();
        
        filters = new ArrayList<>();

        // Sets combo box filters.
        DomainItem<Filter> allCashflow = new DomainItem<>();
        allCashflow.setObject(Filter.ALL);
        allCashflow.setDisplayName(bundle.getString("PayeeView.filterComboBox.allCashflow"));
        filters.add(allCashflow);
        
        DomainItem<Filter> realizedCashflow = new DomainItem<>();
        realizedCashflow.setObject(Filter.EXECUTED);
        realizedCashflow.setDisplayName(bundle.getString("PayeeView.filterComboBox.realizedCashflow"));
        filters.add(realizedCashflow);
        
        DomainItem<Filter> plannedCashflow = new DomainItem<>();
        plannedCashflow.setObject(Filter.NOT_EXECUTED);
        plannedCashflow.setDisplayName(bundle.getString("PayeeView.filterComboBox.plannedCashflow"));
        filters.add(plannedCashflow);
        
        final Panel centerPanel = new Panel(new CardLayout());
        add(centerPanel, BorderLayout.CENTER);
        
        payeeTableView = new PayeeTableView(payeeViewModel);
        centerPanel.add(payeeTableView, TABLE_VIEW);
        
        payeeGraphView = new PayeeGraphView(payeeViewModel);
        centerPanel.add(payeeGraphView, GRAPH_VIEW);
        
        // Three equal columns with push gaps between them and 20 pixels above and below the row.
        final Panel bottomPanel = new Panel(new MigLayout("", "[33.33%]push[33.33%]push[33.33%]", "20[]20"));
        add(bottomPanel, BorderLayout.SOUTH);
        
        // The scale is passed to every ImageComponent below together with its size.
        int scale = Application.isRetina() ? 2 : 1;
        int infoIconSize = 27;
        BufferedImage leftArrowIcon = null;
        BufferedImage rightArrowIcon = null;
        BufferedImage infoIcon = null;
      
        // The icons are read one after another, so after an IOException the failing icon and those
        // after it stay null.
        try {
            leftArrowIcon = ImageIO.read(ImageResourceLoader.class.getResource("left_blue_button.png"));
            rightArrowIcon = ImageIO.read(ImageResourceLoader.class.getResource("right_blue_button.png"));
            infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
        }
        catch(IOException exc){
            exc.printStackTrace();
        }
        
        // Creates bottom buttons.
        final Panel leftButtonsPanel = new Panel(new MigLayout("", "10[]30[]0", "0[35]0"));
        bottomPanel.add(leftButtonsPanel, "cell 0 0, alignx left, aligny center");
        
        final JComboBox filterComboBox = new JComboBox(new DefaultComboBoxModel(filters.toArray()));
        // Set before the listener is added, so showing the model's current filter does not trigger
        // a refresh.
        filterComboBox.setSelectedItem(getFilterDomainItem(payeeViewModel.getFilter()));
        filterComboBox.setFont(Fonts.STANDARD_FONT_13_BOLD);
        filterComboBox.setForeground(Colors.FONT);
        filterComboBox.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A change fires DESELECTED for the old item and SELECTED for the new one; acting
                // only on SELECTED updates the model once per change.
                if(e.getStateChange() == ItemEvent.SELECTED){
                    payeeViewModel.setFilter(((DomainItem<Filter>)filterComboBox.getSelectedItem()).getObject());
                    refresh();
                }
            }
        });
        leftButtonsPanel.add(filterComboBox, "cell 0 0, alignx left, aligny center, grow");
        
        final ImageComponent filterInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, scale);
        ToolTip.createToolTip(filterInfoIcon, bundle.getString("PayeeView.filterInfoIcon.text"));
        leftButtonsPanel.add(filterInfoIcon, "cell 0 0, alignx left, aligny bottom");
        
        final Button allPayeesButton = new Button(bundle.getString("PayeeView.allPayeesButton.text"));
        allPayeesButton.setForeground(Colors.FONT);
        allPayeesButton.setFont(BUTTON_FONT);
        allPayeesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // A new list form is created and initialised on each click.
                final PayeeListForm payeesListForm = new PayeeListForm(Main.getMainWindow(), Main.getUserConfig());
                payeesListForm.init();
            }
        });
        leftButtonsPanel.add(allPayeesButton, "cell 1 0, alignx left, aligny center, grow");
        
        final Panel arrowsPanel = new Panel(new FlowLayout());
        FlowLayout flowLayout = (FlowLayout)arrowsPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(20);
        bottomPanel.add(arrowsPanel, "cell 1 0, alignx center, aligny center");
        
        final ImageComponent leftArrow = new ImageComponent(leftArrowIcon, 50, 50, scale);
        leftArrow.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                // The model moves back one year, then refresh() shows the new year and reloads
                // both views.
                payeeViewModel.subtractYear();
                refresh();
            }
        });
        arrowsPanel.add(leftArrow);
        
        yearLabel = new Label();
        yearLabel.setForeground(FONT_COLOR);
        yearLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
        yearLabel.setFont(Fonts.STANDARD_FONT_18_BOLD);
        // Initial text; refresh() keeps it in step with the model after that.
        yearLabel.setText(payeeViewModel.getYearDisplayName()); 
        arrowsPanel.add(yearLabel);
        
        final ImageComponent rightArrow = new ImageComponent(rightArrowIcon, 50, 50, scale);
        rightArrow.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                payeeViewModel.addYear();
                refresh();
            }
        });
        arrowsPanel.add(rightArrow);
        
        final Panel rightButtonsPanel = new Panel(new MigLayout("", "[]25[]40", "0[40]0"));
        bottomPanel.add(rightButtonsPanel, "cell 2 0, alignx right, aligny center");
        
        // The group keeps the two toggles exclusive, so exactly one card button is on after the
        // selection below.
        final ButtonGroup buttonGroup = new ButtonGroup();
        
        final JToggleButton tableButton = new JToggleButton(bundle.getString("PayeeView.tableView.text"));
        tableButton.setFocusable(false);
        tableButton.setForeground(Colors.FONT);
        tableButton.setFont(BUTTON_FONT);
        buttonGroup.add(tableButton);
        tableButton.setPreferredSize(new Dimension(140, 40));
        tableButton.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED event switches cards; the deselect of the other toggle is
                // ignored.
                if(e.getStateChange() == ItemEvent.SELECTED){
                    final CardLayout cl = (CardLayout)(centerPanel.getLayout());
                    cl.show(centerPanel, TABLE_VIEW);
                }
            }    
        });
        rightButtonsPanel.add(tableButton);
        
        final JToggleButton graphButton = new JToggleButton(bundle.getString("PayeeView.graphView.text"));
        graphButton.setFocusable(false);
        graphButton.setForeground(Colors.FONT);
        graphButton.setFont(BUTTON_FONT);
        buttonGroup.add(graphButton);
        graphButton.setPreferredSize(new Dimension(140, 40));
        graphButton.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED){
                    final CardLayout cl = (CardLayout)(centerPanel.getLayout());
                    cl.show(centerPanel, GRAPH_VIEW);
                }
            }
            
        });
        rightButtonsPanel.add(graphButton);
        
        // Done after both listeners are attached, so the table card is shown and its button
        // appears pressed.
        buttonGroup.setSelected(tableButton.getModel(), true);
    }
    
    
    /**
     * Linear search that compares each item's Filter with equals; returns null when no item
     * matches.
     */
    private DomainItem<Filter> getFilterDomainItem(Filter filter){
        for(DomainItem<Filter> filterDomainItem : filters){
            if(filterDomainItem.getObject().equals(filter)){
                return filterDomainItem;
            }
        }
        return null;
    }
    
    
    @Override
    public void rebuildGUI() {
        initComponents();
    }
    
    
    /**
     * Both sub-views are refreshed even when hidden, so switching cards shows current data.
     */
    public void refresh() {
        yearLabel.setText(payeeViewModel.getYearDisplayName());
        payeeTableView.refresh();
        payeeGraphView.refresh();
    }

    
    public PayeeViewModel getModel() {
        return payeeViewModel;
    }
    
    
    /**
     * Account, payee and transaction changes all lead to the same full refresh.
     */
    @Override
    public void accountsStateChanged() {
        refresh();
    }

    
    @Override
    public void payeesStateChanged() {
        refresh();
    }
    
    
    @Override
    public void transactionsStateChanged() {
        refresh();
    }
    
}
