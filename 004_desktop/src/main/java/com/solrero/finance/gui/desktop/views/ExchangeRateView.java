/*
 * Lets the user pick a base currency and then browse, search and edit its exchange rates in a
 * table. An ExchangeRatesViewModel holds the currency, the quick-search text and the display-all
 * flag. Each control writes into it and then refreshes the ExchangeRatesTable, which is built on
 * that same model. The top strip uses absolute positions, and the centre uses a MigLayout holding
 * the search field, the scrollable table and the checkbox. Right-click menus on the table and its
 * scroll pane call the table's create, update and history actions, and rebuildGUI() reruns
 * initComponents() to replace all components while the model keeps its state.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.ExchangeRatesViewModel;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.CheckBox;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class ExchangeRateView extends Panel implements View, GuiRebuildListener {

    /**
     * Created once in the constructor and kept across rebuilds, so the selected currency and
     * display-all flag persist.
     */
    private ExchangeRatesViewModel exchangeRatesViewModel = null;
    private ResourceBundle bundle = null;

    // -----------------------------------------------------------------------------------------------------------------
    // Components
    // -----------------------------------------------------------------------------------------------------------------
    private JComboBox currencyComboBox = null;
    /**
     * Both component fields are replaced on each initComponents(), and refresh() and the listeners
     * always use the latest ones.
     */
    private ExchangeRatesTable exchangeRatesTable = null;

    // -----------------------------------------------------------------------------------------------------------------
    // Style
    // -----------------------------------------------------------------------------------------------------------------

    // Fonts
    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_13_BOLD;

    // Colors
    private static final Color FONT_COLOR = new Color(0, 0, 80);
    /**
     * Fills the viewport behind the table.
     */
    private static final Color TABLE_BACKGROUND_COLOR = new Color(240, 240, 255);


    public ExchangeRateView() {
        super(new BorderLayout());

        // The display-all flag from GuiConfig seeds the model. initComponents() then reads the
        // currencies, current currency and that flag from the model, so it must exist first.
        exchangeRatesViewModel = new ExchangeRatesViewModel(
                        Main.getUserConfig(),
                        Main.getModelEventAggregator(),
                        GuiConfig.getInstance().DISPLAY_ALL_CURRENCIES);

        initComponents();
    }

    private void initComponents() {
        // Clears all children so rebuildGUI() does not stack a second copy of the layout.
        removeAll();

        bundle = Main.getUserConfig().getResourceBundle();

        // Insets are 25 on top and 35 on the left, bottom and right.
        setBorder(new EmptyBorder(25, 35,35, 35));

        // General
        int imageScale = Application.isRetina() ? 2 : 1;
        // imageScale is 2 on retina and 1 otherwise. It goes to each ImageComponent together with
        // the 26-pixel icon size.
        int infoIconSize = 26;

        // Images
        BufferedImage infoIcon = null;

        // On IOException the stack trace is printed and infoIcon stays null.
        try {
            infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
        }
        catch (IOException exc) {
            exc.printStackTrace();
        }

        // ============================================================================
        // North
        // ============================================================================
        final Panel northPanel = new Panel();
        // With a null layout, every child must be positioned by setBounds(). The preferred height
        // of 100 reserves the strip, and BorderLayout stretches a NORTH component's width
        // regardless of the 0 given here.
        northPanel.setLayout(null);
        northPanel.setPreferredSize(new Dimension(0, 100));
        add(northPanel, BorderLayout.NORTH);

        final Label selectCurrencyLabel = new Label();
        selectCurrencyLabel.setText(bundle.getString("ExchangeRateView.selectCurrencyLabel.text"));
        selectCurrencyLabel.setForeground(FONT_COLOR);
        selectCurrencyLabel.setFont(LABEL_FONT);
        selectCurrencyLabel.setBounds(0,0,300,30);
        northPanel.add(selectCurrencyLabel);

        currencyComboBox = new JComboBox(new DefaultComboBoxModel(exchangeRatesViewModel.getCurrencies().toArray()));
        currencyComboBox.setSelectedItem(exchangeRatesViewModel.getCurrency());
        currencyComboBox.setForeground(FONT_COLOR);
        currencyComboBox.setFont(Fonts.STANDARD_FONT_13_BOLD);
        // The label spans y 0 to 30, and the combo spans y 40 to 70 and x 0 to 200.
        currencyComboBox.setBounds(0,40,200,30);
        northPanel.add(currencyComboBox);

        ImageComponent selectCurrencyInfoImg = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
        ToolTip.createToolTip(selectCurrencyInfoImg, bundle.getString("ExchangeRateView.selectCurrencyInfoImg"));
        // Placed 14 pixels right of the 200-wide combo and 2 pixels below its top, which gives x
        // 214 and y 42.
        selectCurrencyInfoImg.setBounds(214, 42, infoIconSize, infoIconSize);
        northPanel.add(selectCurrencyInfoImg);

        // Attached after the initial setSelectedItem, so building does not trigger setCurrency().
        // Later selections store the chosen DomainItem and call refresh(), which also
        // resynchronizes the combo with the model.
        currencyComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exchangeRatesViewModel.setCurrency((DomainItem) currencyComboBox.getSelectedItem());
                refresh();
            }
        });

        // ============================================================================
        // Center
        // ============================================================================
        final Panel tablesPanel = new Panel();
        // One column with a preferred and maximum width of 750 and no side insets. The rows are a
        // 30-pixel header, the growing table and a 25-pixel checkbox row, separated by gaps of 10
        // and 15.
        tablesPanel.setLayout(new MigLayout("", "0[:750:750]0", "[30]10[grow]15[:25:25]"));
        add(tablesPanel, BorderLayout.CENTER);

        final Label exchangeRatesLabel = new Label();
        exchangeRatesLabel.setForeground(FONT_COLOR);
        exchangeRatesLabel.setFont(LABEL_FONT);
        exchangeRatesLabel.setText(bundle.getString("ExchangeRateView.exchangeRatesLabel.text"));
        tablesPanel.add(exchangeRatesLabel, "cell 0 0,growx,alignx left");

        // quick search
        Label quickSearchLabel = new Label(bundle.getString("ExchangeRateView.quickSearchLabel.text"));
        quickSearchLabel.setFont(LABEL_FONT);
        quickSearchLabel.setForeground(FONT_COLOR);
        quickSearchLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        // Title, search label and search field all share cell 0 0, and alignx right places the
        // search pair at the right end of that row.
        tablesPanel.add(quickSearchLabel,"cell 0 0,alignx right");

        final JTextField quickSearchTextField = new JTextField();
        tablesPanel.add(quickSearchTextField,"cell 0 0,alignx right, growy");

        // Every insert or removal sends the whole current text to the model and refreshes only the
        // table, so the results narrow with each keystroke. changedUpdate reports attribute
        // changes, which a plain text field does not make, so it is left empty.
        quickSearchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                exchangeRatesViewModel.setQuickSearch(quickSearchTextField.getText());
                exchangeRatesTable.refresh();
            }
            @Override
            public void removeUpdate(DocumentEvent event) {
                exchangeRatesViewModel.setQuickSearch(quickSearchTextField.getText());
                exchangeRatesTable.refresh();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });
        quickSearchTextField.setColumns(14);

        // Exchange Rates table
        exchangeRatesTable = new ExchangeRatesTable(exchangeRatesViewModel);
        // Called only after exchangeRatesTable is assigned, because createPopupMenu() compares its
        // argument with that field to decide whether to add Edit and Show history.
        createPopupMenu(exchangeRatesTable);

        final JScrollPane scrollPane = new JScrollPane(exchangeRatesTable);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setBackground(TABLE_BACKGROUND_COLOR);
        scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        // The scroll pane's menu gets only the New item, since the scroll pane is not the table.
        createPopupMenu(scrollPane);
        tablesPanel.add(scrollPane, "cell 0 1,grow");

        // Display all currencies
        final CheckBox displayAllCurrenciesCheckBox = new CheckBox(bundle.getString("ExchangeRateView.displayAllCurrenciesCheckBox.text"));
        displayAllCurrenciesCheckBox.setBorder(new EmptyBorder(0,0,0,0));
        // Set before the item listener is attached, so the initial state causes no model update.
        displayAllCurrenciesCheckBox.setSelected(exchangeRatesViewModel.isDisplayAllCurrencies());
        displayAllCurrenciesCheckBox.setForeground(FONT_COLOR);
        displayAllCurrenciesCheckBox.setFont(Fonts.STANDARD_FONT_12_BOLD);
        displayAllCurrenciesCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // SELECTED and DESELECTED map directly to true and false for the model's
                // display-all flag, and each is followed by a table refresh.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    exchangeRatesViewModel.setDisplayAllCurrencies(true);
                    exchangeRatesTable.refresh();
                }
                else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    exchangeRatesViewModel.setDisplayAllCurrencies(false);
                    exchangeRatesTable.refresh();
                }
            }
        });
        tablesPanel.add(displayAllCurrenciesCheckBox, "cell 0 2");

        ImageComponent displayAllCurrenciesInfoImg = new ImageComponent(
                infoIcon, infoIconSize, infoIconSize, imageScale);
        ToolTip.createToolTip(displayAllCurrenciesInfoImg, bundle.getString("ExchangeRateView.displayAllCurrenciesInfoIcon.text"));
        // Shares cell 0 2 with the checkbox, so the icon sits right after it.
        tablesPanel.add(displayAllCurrenciesInfoImg, "cell 0 2");
    }

    /**
     * Builds a separate popup for each component. Every menu gets New, and only the menu for the
     * table itself also gets Edit and Show history.
     */
    private void createPopupMenu(final Component component)  {
        final JPopupMenu popupMenu = new JPopupMenu();

        final MenuItem newMenuItem = new MenuItem();
        popupMenu.add(newMenuItem);
        newMenuItem.setText(bundle.getString("ExchangeRateView.newMenuItem.text"));
        newMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exchangeRatesTable.createExchangeRate();
            }
        });

        if (component.equals(exchangeRatesTable)) {
            final MenuItem editMenuItem = new MenuItem();
            popupMenu.add(editMenuItem);
            editMenuItem.setText(bundle.getString("ExchangeRateView.editMenuItem.text"));
            editMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    exchangeRatesTable.updateExchangeRate();
                }
            });

            final MenuItem showHistoryMenuItem = new MenuItem();
            popupMenu.add(showHistoryMenuItem);
            showHistoryMenuItem.setText(bundle.getString("ExchangeRateView.showHistoryMenuItem.text"));
            showHistoryMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    exchangeRatesTable.showHistory();
                }
            });
        }

        component.addMouseListener(new MouseAdapter(){
            // The popup trigger arrives on press on some platforms and on release on others, so
            // both handlers check isPopupTrigger() and show the menu at the click point.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(component, e.getX(), e.getY());
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(component, e.getX(), e.getY());
                }
            }
        });
    }

    public void refresh() {
        // Resets the combo to the model's currency before refreshing the table, which keeps the
        // selector and the rows in step.
        currencyComboBox.setSelectedItem(exchangeRatesViewModel.getCurrency());
        exchangeRatesTable.refresh();
    }

    @Override
    public void rebuildGUI() {
        // The model survives, so the rebuilt combo, checkbox and table start from the current
        // currency and display-all setting.
        initComponents();
    }

    public ExchangeRatesViewModel getExchangeRatesViewModel() {
        return exchangeRatesViewModel;
    }

    /**
     * Returns the table from the latest build. A reference taken before rebuildGUI() points to a
     * component no longer shown.
     */
    public ExchangeRatesTable getExchangeRatesTable() {
        return exchangeRatesTable;
    }
}
