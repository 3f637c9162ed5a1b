/*
 * Builds the top bar of the desktop window: six icon menu items that switch the cards of the
 * shared ContentArea, and an info panel with the license holder, the base currency and an about
 * icon carrying a tooltip. A click on an item calls setView. setView moves the enlarged highlight
 * from the previous item to the new one, then asks the ContentArea to show the matching card. The
 * selected key lives in a static field, so a new instance highlights the view chosen earlier. On a
 * GUI rebuild, refresh reloads only the texts from the current resource bundle, without recreating
 * components.
 */
package com.solrero.finance.gui.desktop.layout;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.domains.CurrencyDomain;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.desktop.ConfigLoader;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.components.TopNavMenuImgComp;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.license.LicenseController;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;

@SuppressWarnings("serial")
public class TopNavigation extends Panel implements View, GuiRebuildListener {

    /**
     * Receives every view switch from setView. It must not be null, since setView calls it
     * unconditionally.
     */
    private ContentArea contentArea = null; // link to content pane
    private ResourceBundle bundle = null; // bundle with language resources
    private LicenseController licenseController = null; // license controller, provides license type and license holder

    // icon size
    private static int iconSize = 50;
    /**
     * Menu icons start at iconSize pixels square and get maxIconSize as their maximum size, except
     * where a width is widened below.
     */
    private static int maxIconSize = 70;

    // Currently selected view
    private static String selectedView = ContentArea.ACCOUNTS_VIEW;

    // Menu items
    private TopNavMenuImgComp accounts;
    private TopNavMenuImgComp transactions;
    private TopNavMenuImgComp categories;
    private TopNavMenuImgComp payees;
    private TopNavMenuImgComp exchangeRates;
    private TopNavMenuImgComp setup;

    // License information components
    private Label userName;
    /**
     * Kept as fields, unlike the other info labels, because refresh changes their text.
     */
    private Label baseCurrency;

    // Map of buttons
    private Map<String, TopNavMenuImgComp> menuItems = new HashMap<String, TopNavMenuImgComp>();
    
    private static final Font INFO_FONT = Fonts.STANDARD_FONT_13_BOLD;
    private static final Color PRODUCT_INFO_COLOR = new Color(128,0,64);

    public TopNavigation(ContentArea contentArea) {
        super();
        this.contentArea = contentArea;
        setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, null, null, null, null));
        // Seven columns. Four fixed 90-pixel columns hold accounts through payees. Then come a
        // 30-pixel gap, the exchange-rate column, another 30-pixel gap, setup, and a growing last
        // column for the info panel. Other columns are 20 pixels apart, and the single row is
        // fixed at 90 pixels.
        setLayout(new MigLayout("gapx 20", "[90:90:90][90:90:90][90:90:90][90:90:90]30[90:90:90]30[90:90:90][grow]", "[90:90:90]"));
        // Must be set before initComponents, which reads the license type and holder to choose the
        // user-name text.
        licenseController = LicenseController.getInstance(Main.getUserConfig());
        initComponents();
    }

    /**
     * Builds all child components from scratch. removeAll runs first so a repeated call does not
     * stack a second set, and the menuItems entries are simply overwritten with the new items. It
     * ends by enlarging the item of the static selectedView, so the highlight carries over to a
     * new instance.
     */
    private void initComponents() {
        removeAll();
        bundle = Main.getUserConfig().getResourceBundle();
        // Scale factor 2 on a Retina display, otherwise 1, passed to each image component along
        // with its logical size.
        int scale = Application.isRetina()? 2: 1;
        
        //load menu images
        BufferedImage accountsIcon = null;
        BufferedImage transactionsIcon = null;
        BufferedImage categoriesIcon = null;
        BufferedImage payeesIcon = null;
        BufferedImage exchangeRateIcon = null;
        BufferedImage setupIcon = null;
        BufferedImage aboutIcon = null;
        // All icons load in one try block. An IOException on one leaves it and every later icon
        // null; the error is only printed and building continues.
        try {
            accountsIcon = ImageIO.read(ImageResourceLoader.class.getResource("accounts_icon.png"));
            transactionsIcon = ImageIO.read(ImageResourceLoader.class.getResource("transactions_icon.png"));
            categoriesIcon = ImageIO.read(ImageResourceLoader.class.getResource("categories_icon.png"));
            payeesIcon = ImageIO.read(ImageResourceLoader.class.getResource("payees_icon.png"));
            exchangeRateIcon = ImageIO.read(ImageResourceLoader.class.getResource("exch_rate_icon.png"));
            setupIcon = ImageIO.read(ImageResourceLoader.class.getResource("setup_icon.png"));
            aboutIcon = ImageIO.read(ImageResourceLoader.class.getResource("about_icon.png"));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Accounts
        accounts = new TopNavMenuImgComp(bundle.getString("TopNavigation.accounts"), accountsIcon, iconSize, iconSize, scale);
        accounts.setMaxSize(maxIconSize, maxIconSize);
        accounts.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setView(ContentArea.ACCOUNTS_VIEW);
            }
        });
        // Each menu item takes a fixed cell in row 0, columns 0 to 5 in menu order, and its click
        // handler calls setView with the matching ContentArea key.
        add(accounts, "cell 0 0,alignx center,aligny center");

        // Transactions
        transactions = new TopNavMenuImgComp(bundle.getString("TopNavigation.transactions"), transactionsIcon, iconSize, iconSize, scale);
        transactions.setMaxSize(maxIconSize, maxIconSize);
        transactions.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setView(ContentArea.TRANSACTIONS_VIEW);
            }
        });
        add(transactions, "cell 1 0,alignx center,aligny center");

        // Categories
        categories = new TopNavMenuImgComp(bundle.getString("TopNavigation.categories"), categoriesIcon, iconSize, iconSize, scale);
        categories.setMaxSize(maxIconSize, maxIconSize);
        categories.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setView(ContentArea.CATEGORY_VIEW);
            }
        });
        add(categories, "cell 2 0,alignx center,aligny center");

        // Payees
        payees = new TopNavMenuImgComp(bundle.getString("TopNavigation.payees"), payeesIcon, iconSize, iconSize, scale);
        payees.setMaxSize(maxIconSize, maxIconSize);
        payees.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setView(ContentArea.PAYEES_VIEW);
            }
        });
        add(payees, "cell 3 0,alignx center,aligny center");
        
        // Exchange rates
        exchangeRates = new TopNavMenuImgComp(bundle.getString("TopNavigation.exchangeRates"), exchangeRateIcon, iconSize + 15, iconSize, scale);
        // The exchange-rate icon is 15 pixels wider than the others: 65 by 50 at start and 85 by
        // 70 at most.
        exchangeRates.setMaxSize(maxIconSize + 15, maxIconSize);
        exchangeRates.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setView(ContentArea.EXCHANGE_RATE_VIEW);
            }
        });
        add(exchangeRates, "cell 4 0,alignx center,aligny center");

        // Setup
        setup = new TopNavMenuImgComp(bundle.getString("TopNavigation.setup"), setupIcon, iconSize, iconSize, scale);
        setup.setMaxSize(maxIconSize, maxIconSize);
        setup.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                setView(ContentArea.SETUP_VIEW);
            }
        });
        add(setup, "cell 5 0,alignx center,aligny center");

        // Component with information about user
        Panel infoPanel = new Panel( new MigLayout("", "[]10[]", "3[]10[]12[]0"));
        // Placed in the growing last column and pushed to its right edge. Its rows hold the user
        // name, the base currency and the about icon.
        add(infoPanel, "cell 6 0,alignx right,aligny center");

        // Label: Username
        Label userNameLabel = new Label(bundle.getString("TopNavigation.licenseUserNameLabel.text"));
        // On macOS both user-name components are hidden, and hidemode 3 in their cell constraints
        // makes a hidden component take no space in the layout.
        userNameLabel.setVisible(!SystemUtils.IS_OS_MAC);
        userNameLabel.setFont(INFO_FONT);
        infoPanel.add(userNameLabel, "cell 0 0, hidemode 3");

        // User name
        userName = new Label( licenseController.getLicenseType().equals(LicenseController.LicenseType.TRIAL_LICENSE) ? bundle
                .getString("TopNavigation.trialLicense.text") : licenseController.getLicenseType().equals(LicenseController.LicenseType.ACTIVE_LICENSE) ? licenseController.getLicenseHolder() : "");
        // The text depends on the license type. A trial license shows the localized trial text, an
        // active license shows the holder's name, and any other type shows an empty string.
        userName.setVisible(!SystemUtils.IS_OS_MAC);
        userName.setFont(INFO_FONT);
        userName.setForeground(PRODUCT_INFO_COLOR);
        infoPanel.add(userName, "cell 1 0, hidemode 3");

        // Label: Base currency
        Label baseCurrencyLabel = new Label(bundle.getString("TopNavigation.baseCurrencyLabel.text"));
        baseCurrencyLabel.setFont(INFO_FONT);
        infoPanel.add(baseCurrencyLabel, "cell 0 1");

        // Label: Display base currency
        baseCurrency = new Label();
        // Shows the base currency from the user config as CurrencyDomain renders it for the
        // current locale.
        baseCurrency.setText( CurrencyDomain.getDomainItem(Main.getUserConfig().getBaseCurrency(), Main.getUserConfig().getCurrentLocale()).toString());
        baseCurrency.setFont(INFO_FONT);
        baseCurrency.setForeground(PRODUCT_INFO_COLOR);
        infoPanel.add(baseCurrency, "cell 1 1");
        
        // About
        ImageComponent softwareInfoIcon = new ImageComponent(aboutIcon, 23, 23, scale);
        // The version, company and logo details are attached to this icon as its tooltip dialog.
        createSoftwareInfoToolTip(softwareInfoIcon);
        // The 23 by 23 icon and its label share cell 0 2; the label's 10-pixel empty left border
        // keeps the text off the icon.
        infoPanel.add(softwareInfoIcon, "cell 0 2");

        // About - label
        Label softwareInfoIconLabel = new Label(bundle.getString("TopNavigation.softwareInfo.text"));
        softwareInfoIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        softwareInfoIconLabel.setFont(Fonts.STANDARD_FONT_12_BOLD);
        infoPanel.add(softwareInfoIconLabel, "cell 0 2");

        // Map menu elements to constants
        menuItems.put(ContentArea.ACCOUNTS_VIEW, accounts);
        // Maps each ContentArea key to its menu item. setView looks items up here, so every key it
        // receives must be one of these six.
        menuItems.put(ContentArea.TRANSACTIONS_VIEW, transactions);
        menuItems.put(ContentArea.CATEGORY_VIEW, categories);
        menuItems.put(ContentArea.PAYEES_VIEW, payees);
        menuItems.put(ContentArea.EXCHANGE_RATE_VIEW, exchangeRates);
        menuItems.put(ContentArea.SETUP_VIEW, setup);

        // Highlight selected menu item
        menuItems.get(selectedView).scaleUp();
    }

    /**
     * Switches the selected menu item and view. Reselecting the current key skips the scale-down,
     * so that item stays enlarged. A key missing from menuItems throws at newMenuItem.scaleUp,
     * leaving selectedView and the content area unchanged.
     */
    public void setView(String newView) {
        // Scale down old selected menu item
        if ((selectedView != null) && (selectedView.equals(newView) == false)) {
            TopNavMenuImgComp oldMenuItem = menuItems.get(selectedView);
            // The scaling block set when this item was selected is cleared before scaleDown. The
            // new item below is blocked only after its scaleUp, so each scale call runs on an
            // unblocked item.
            oldMenuItem.setBlockScaling(false);
            oldMenuItem.scaleDown();
        }

        // Scale up new selected menu item
        TopNavMenuImgComp newMenuItem = menuItems.get(newView);
        newMenuItem.scaleUp();
        newMenuItem.setBlockScaling(true); // block scaling for selected view

        // Stored before the content area switches. Being static, it survives the re-creation of
        // this bar.
        selectedView = newView;
        contentArea.setView(newView);
    }

    @Override
    public void rebuildGUI() {
        // A rebuild only refreshes texts; components, layout and the selection stay as they are.
        refresh();
    }

    /**
     * Reloads the resource bundle and resets the menu titles, the user-name text and the
     * base-currency text on the existing components, so they follow the current bundle and
     * license.
     */
    public void refresh() {
        bundle = Main.getUserConfig().getResourceBundle();
        accounts.setTitle(bundle.getString("TopNavigation.accounts"));
        transactions.setTitle(bundle.getString("TopNavigation.transactions"));
        categories.setTitle(bundle.getString("TopNavigation.categories"));
        payees.setTitle(bundle.getString("TopNavigation.payees"));
        exchangeRates.setTitle(bundle.getString("TopNavigation.exchangeRates"));
        setup.setTitle(bundle.getString("TopNavigation.setup"));

        // Same choice as in initComponents: trial text, holder name or empty string.
        userName.setText( licenseController.getLicenseType().equals(LicenseController.LicenseType.TRIAL_LICENSE) ? bundle.getString("TopNavigation.trialLicense.text") : licenseController.getLicenseType().equals(LicenseController.LicenseType.ACTIVE_LICENSE) ? licenseController.getLicenseHolder() : "");
        baseCurrency.setText(CurrencyDomain.getDomainItem(Main.getUserConfig().getBaseCurrency(), Main.getUserConfig().getCurrentLocale()).toString());

        // Revalidate first so changed text widths are laid out again, then repaint.
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Create tool tip related to product
     */
    private void createSoftwareInfoToolTip( JComponent component ) {        
        // create tool tip
        JDialog toolTip = ToolTip.createToolTip(component);
        // Five rows: version, company, logo, then the site label and the site text, in a
        // two-column grid with 10-pixel outer margins.
        JPanel panel = new JPanel(new MigLayout("", "10[]15[]10", "10[][]10[]10[][]10"));
        panel.setBackground(ToolTip.TOOL_TIP_BACKGROUND_COLOR);
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        toolTip.add(panel);
        
        // label: version
        final JLabel versionLabel = new JLabel(bundle.getString("TopNavigation.versionLabel.text"));
        versionLabel.setFont(ToolTip.TOOL_TIP_FONT_PLAIN);
        panel.add(versionLabel, "cell 0 0");
        final JLabel versionNumber = new JLabel(ConfigLoader.getShortProductVersion());
        versionNumber.setFont(ToolTip.TOOL_TIP_FONT_BOLD);
        panel.add(versionNumber, "cell 1 0");
        
        // label: company
        final JLabel companyLabel = new JLabel(bundle.getString("TopNavigation.companyInfo.text"));
        companyLabel.setFont(ToolTip.TOOL_TIP_FONT_PLAIN);
        panel.add(companyLabel, "cell 0 1");
        final JLabel companyName = new JLabel("Examplesoft, s.r.o");
        companyName.setFont(ToolTip.TOOL_TIP_FONT_BOLD);
        panel.add(companyName, "cell 1 1");
        
        // logo
        try{
            // The logo is read once. If reading throws IOException, the logo cell is left out and
            // the remaining rows are still added.
            final BufferedImage image = ImageIO.read(ImageResourceLoader.class.getResource("solrero_logo@128.png"));
            Panel imagePanel = new Panel(){
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // Resamples the image on every paint to the panel size times the display
                    // scale, then draws it into the logical size. For the 64 by 64 panel on
                    // Retina, a 128 by 128 image is drawn into 64 by 64 units.
                    int scale = Application.isRetina()? 2: 1;
                    ResampleOp resampleOp = new ResampleOp (this.getWidth() * scale, this.getHeight() * scale);
            		BufferedImage resizedImage = resampleOp.filter(image, null);                    
                    g.drawImage(resizedImage, 0, 0, getWidth(), getHeight(), null);
                }
            };
            imagePanel.setPreferredSize(new Dimension(64, 64));
            // Spans both columns of row 2 and is centered there.
            panel.add(imagePanel, "cell 0 2 2 1, align center");
        } catch ( IOException e ){
            e.printStackTrace();
        }

        // cell: url
        final JLabel urlLabel = new JLabel(bundle.getString("TopNavigation.visitUrlLabel.text"));
        urlLabel.setFont(ToolTip.TOOL_TIP_FONT_PLAIN);
        // The site label and the site text each span both columns, on rows 3 and 4.
        panel.add(urlLabel, "cell 0 3 2 1");
        final JLabel url = new JLabel("www.product-site.example");
        url.setFont(ToolTip.TOOL_TIP_FONT_BOLD);
        panel.add(url, "cell 0 4 2 1");
    }    
}
