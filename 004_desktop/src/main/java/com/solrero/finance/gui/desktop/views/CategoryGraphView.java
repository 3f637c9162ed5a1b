/*
 * Swing view that charts a CategoryViewModel's income and expense figures on two tabs. The bar tab
 * has a month combo box, an income column and an expense column that each switch through
 * CardLayout between a category list and a subcategory list, and a totals column; every bar is a
 * ChartRow sized from its label's percentage. Clicking a category bar stores it in
 * lastSelectedCategoryChartLabel, which both SubcategoryPanels read, then flips that column to its
 * subcategory card, and the back arrow flips it back. The line tab repaints from the model's daily
 * balances, extreme balances and month count on every paint. Picking a month writes it to the
 * model and rebuilds all bar panels; refresh() also reloads the month list.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.CategoryViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ScrollPane;
import com.solrero.finance.gui.desktop.components.ScrollablePanel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.util.math.Percentage;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class CategoryGraphView extends Panel implements View {

    /**
     * Picks which side of the model a panel reads and which amount color a ChartRow uses; the
     * summary row passes null instead.
     */
    public static enum Type {INCOME, EXPENSE};

    /**
     * Palette cycled by category and subcategory bars; each entry is a {top, bottom} gradient pair
     * for ChartRow. It is static, so every view instance shares it.
     */
    private static List<Color[]> chartsColors = new ArrayList<Color[]>();
    /**
     * These four pairs are also used directly: green and red for the total rows, dark blue for the
     * summary row, brown for every "other" bar.
     */
    private static Color[] rangeGreen = new Color[2];
    private static Color[] rangeDarkBlue = new Color[2];
    private static Color[] rangeRed = new Color[2];
    private static Color[] rangeBrown = new Color[2];
    static {
        // Only dark blue, purple, light blue, yellow, pink and orange are added to chartsColors,
        // in that order, so it holds six pairs. Income bars take them in this order and expense
        // bars in reverse, starting with orange.
        rangeGreen[0] = new Color(0, 200, 0);
        rangeGreen[1] = new Color(0, 110, 0);

        rangeRed[0] = new Color(255, 0, 0);
        rangeRed[1] = new Color(130, 0, 0);

        rangeDarkBlue[0] = new Color(20, 145, 255);
        rangeDarkBlue[1] = new Color(0, 64, 128);
        chartsColors.add(rangeDarkBlue);

        rangeBrown[0] = new Color(255, 162, 0);
        rangeBrown[1] = new Color(161, 102, 0);

        Color[] rangePurple = new Color[2];
        rangePurple[0] = new Color(200, 150, 150);
        rangePurple[1] = new Color(100, 50, 50);
        chartsColors.add(rangePurple);

        Color[] rangeLightBlue = new Color[2];
        rangeLightBlue[0] = new Color(140, 140, 255);
        rangeLightBlue[1] = new Color(0, 0, 220);
        chartsColors.add(rangeLightBlue);

        Color[] rangeYellow = new Color[2];
        rangeYellow[0] = new Color(235, 235, 50);
        rangeYellow[1] = new Color(150, 150, 0);
        chartsColors.add(rangeYellow);

        Color[] rangePink = new Color[2];
        rangePink[0] = new Color(255, 130, 130);
        rangePink[1] = new Color(210, 0, 0);
        chartsColors.add(rangePink);

        Color[] rangeOrange = new Color[2];
        rangeOrange[0] = new Color(255, 200, 0);
        rangeOrange[1] = new Color(180, 140, 0);
        chartsColors.add(rangeOrange);

    }

    /**
     * Assigned once in the constructor and read by every inner panel, so it must be set before any
     * of them is created.
     */
    private CategoryViewModel categoryViewModel = null;
    private ResourceBundle bundle = null;

    private static final Color FONT_COLOR = new Color(0, 0, 80);
    /**
     * POSITIVE_NUMBER_COLOR also colors the positive grid labels of the line chart; negative grid
     * labels there use plain red.
     */
    private static final Color POSITIVE_NUMBER_COLOR = new Color(0, 100, 0);
    private static final Color NEGATIVE_NUMBER_COLOR = new Color(200, 0, 0);
    private static final Font CATEGORY_NAME_FONT = Fonts.STANDARD_FONT_13_BOLD;
    private static final Font TITLE_FONT = Fonts.STANDARD_FONT_15_BOLD;
    private static final Font AMOUNT_FONT = Fonts.STANDARD_FONT_14_BOLD;
    private static final Font TAB_FONT = Fonts.STANDARD_FONT_15;

    /**
     * Each panel is built once and then cleared and rebuilt by its own refresh; each
     * income/expense pair sits as two cards inside incomePanel or expensesPanel.
     */
    private CategoryPanel incomeCategoryPanel;
    private CategoryPanel expensesCategoryPanel;
    private SubcategoryPanel incomeSubcategoryPanel;
    private SubcategoryPanel expensesSubcategoryPanel;

    /**
     * Card names shared by both CardLayout columns.
     */
    private static final String CATEGORY_VIEW = "CATEGORY_VIEW";
    private static final String SUBCATEGORY_VIEW = "SUBCATEGORY_VIEW";

    /**
     * Formats every amount shown in the bar charts, taken from the user config.
     */
    private DecimalFormat decimalFormat = null;

    private JComboBox monthFilterComboBox;
    private Panel incomePanel;
    private Panel expensesPanel;
    private TotalPanel totalPanel;
    /**
     * Category bar last clicked on either side; both subcategory panels build from it. It stays
     * null until the first click.
     */
    private CategoryViewModel.CategoryChartLabel lastSelectedCategoryChartLabel = null;
    private JTabbedPane tabbedPane;
    /**
     * Kept as fields because showCategoryView and showSubcategoryView rewrite their text when the
     * cards switch.
     */
    private Label incomeTitleLabel;
    private Label expensesTitleLabel;

    public CategoryGraphView(CategoryViewModel categoryViewModel) {

        setLayout(new BorderLayout());

        this.categoryViewModel = categoryViewModel;
        // bundle and decimalFormat must be set before any inner panel is created, because those
        // constructors read them at once.
        bundle = Main.getUserConfig().getResourceBundle();
        decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();

        // UIManager defaults are global and only affect tabbed panes created afterwards, so they
        // are set just before the JTabbedPane below.
        UIManager.put("TabbedPane.contentOpaque", false);
        UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 1, 0));

        tabbedPane = new JTabbedPane();
        tabbedPane.setForeground(FONT_COLOR);
        tabbedPane.setFont(TAB_FONT);
        add(tabbedPane, BorderLayout.CENTER);

        // Column spec: 20px edge, three equal 33.33% columns with 25px gaps. Row spec: a 25px row
        // for the combo box, then a title row and the chart row.
        Panel barChartsPanel = new Panel(new MigLayout("", "20[33.33%]25[33.33%]25[33.33%]20", "20[25]20[]20[]0"));
        Panel lineChartsPanel = new LineChartPanel();

        tabbedPane.addTab(bundle.getString("CategoryGraphs.barChartPanel.text"), null, barChartsPanel);
        tabbedPane.addTab(bundle.getString("CategoryGraphs.lineChartPanel.text"), null, lineChartsPanel);

        // The model's current month is selected before the listener is attached, so that first
        // selection does not trigger a rebuild.
        monthFilterComboBox = new JComboBox(new DefaultComboBoxModel(this.categoryViewModel.getMonths().toArray()));
        monthFilterComboBox.setPreferredSize(new Dimension(150, 35));
        monthFilterComboBox.setSelectedItem(this.categoryViewModel.getMonth());
        monthFilterComboBox.setFont(Fonts.STANDARD_FONT_15_BOLD);
        monthFilterComboBox.setForeground(Colors.FONT);
        monthFilterComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; acting only on SELECTED updates the model and rebuilds once per change.
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    CategoryGraphView.this.categoryViewModel.setMonth((DomainItem) monthFilterComboBox.getSelectedItem());
                    refreshGraphs();
                }
            }
        });
        barChartsPanel.add(monthFilterComboBox, "cell 0 0, alignx left");


        incomeTitleLabel = new Label();
        incomeTitleLabel.setFont(TITLE_FONT);
        incomeTitleLabel.setForeground(FONT_COLOR);
        incomeTitleLabel.setText(bundle.getString("CategoryGraphs.incomeByCategory.text"));
        barChartsPanel.add(incomeTitleLabel, "cell 0 1, alignx left");

        expensesTitleLabel = new Label();
        expensesTitleLabel.setFont(TITLE_FONT);
        expensesTitleLabel.setForeground(FONT_COLOR);
        expensesTitleLabel.setText(bundle.getString("CategoryGraphs.expensesByCategory.text"));
        barChartsPanel.add(expensesTitleLabel, "cell 1 1, alignx left");

        Label totalLabel = new Label();
        totalLabel.setFont(TITLE_FONT);
        totalLabel.setForeground(FONT_COLOR);
        totalLabel.setText(bundle.getString("CategoryGraphs.totalTitle.text"));
        barChartsPanel.add(totalLabel, "cell 2 1, alignx left");

        // CardLayout shows the first card added, so each column starts on its CATEGORY_VIEW card.
        incomePanel = new Panel(new CardLayout());
        barChartsPanel.add(incomePanel, "cell 0 2, grow");

        expensesPanel = new Panel(new CardLayout());
        barChartsPanel.add(expensesPanel, "cell 1 2, grow");

        totalPanel = new TotalPanel();
        ScrollPane totalScrollPane = new ScrollPane(totalPanel);
        totalScrollPane.setBorder(BorderFactory.createEmptyBorder());
        barChartsPanel.add(totalScrollPane, "cell 2 2, grow");

        // Category panels fill themselves in their constructors; subcategory panels start with
        // only the back arrow and get rows on their first refresh.
        incomeCategoryPanel = new CategoryPanel(Type.INCOME);
        ScrollPane incomeCategoryScrollPane = new ScrollPane(incomeCategoryPanel);
        incomeCategoryScrollPane.setBorder(BorderFactory.createEmptyBorder());
        incomePanel.add(incomeCategoryScrollPane, CATEGORY_VIEW);

        incomeSubcategoryPanel = new SubcategoryPanel(Type.INCOME);
        ScrollPane incomeSubcategoryScrollPane = new ScrollPane(incomeSubcategoryPanel);
        incomeSubcategoryScrollPane.setBorder(BorderFactory.createEmptyBorder());
        incomePanel.add(incomeSubcategoryScrollPane, SUBCATEGORY_VIEW);

        expensesCategoryPanel = new CategoryPanel(Type.EXPENSE);
        ScrollPane expensesCategoryScrollPane = new ScrollPane(expensesCategoryPanel);
        expensesCategoryScrollPane.setBorder(BorderFactory.createEmptyBorder());
        expensesPanel.add(expensesCategoryScrollPane, CATEGORY_VIEW);

        expensesSubcategoryPanel = new SubcategoryPanel(Type.EXPENSE);
        ScrollPane expensesSubcategoryScrollPane = new ScrollPane(expensesSubcategoryPanel);
        expensesSubcategoryScrollPane.setBorder(BorderFactory.createEmptyBorder());
        expensesPanel.add(expensesSubcategoryScrollPane, SUBCATEGORY_VIEW);


    }

    /**
     * Flips one column back to its category card and restores its title; the other column is
     * untouched. revalidate and repaint make the switch and the new title appear.
     */
    private void showCategoryView(Type type) {
        if(type.equals(Type.INCOME)) {
            incomeTitleLabel.setText(bundle.getString("CategoryGraphs.incomeByCategory.text"));
            CardLayout cl = (CardLayout)(incomePanel.getLayout());
            cl.show(incomePanel, CATEGORY_VIEW);
        } else if(type.equals(Type.EXPENSE)) {
            expensesTitleLabel.setText(bundle.getString("CategoryGraphs.expensesByCategory.text"));
            CardLayout cl = (CardLayout)(expensesPanel.getLayout());
            cl.show(expensesPanel, CATEGORY_VIEW);
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Both subcategory panels are rebuilt, not just the one for type, because both read
     * lastSelectedCategoryChartLabel. The caller must set that field first, as the ChartRow click
     * handler does.
     */
    private void showSubcategoryView(Type type) {
        incomeSubcategoryPanel.refresh();
        expensesSubcategoryPanel.refresh();
        if(type.equals(Type.INCOME)) {
            incomeTitleLabel.setText(bundle.getString("CategoryGraphs.incomeBySubcategory.text"));
            CardLayout cl = (CardLayout)(incomePanel.getLayout());
            cl.show(incomePanel, SUBCATEGORY_VIEW);
        } else if(type.equals(Type.EXPENSE)) {
            expensesTitleLabel.setText(bundle.getString("CategoryGraphs.expensesBySubcategory.text"));
            CardLayout cl = (CardLayout)(expensesPanel.getLayout());
            cl.show(expensesPanel, SUBCATEGORY_VIEW);
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Rebuilds every bar panel from the model's current state; runs after a month change and from
     * refresh.
     */
    private void refreshGraphs() {
        incomeCategoryPanel.refresh();
        expensesCategoryPanel.refresh();
        incomeSubcategoryPanel.refresh();
        expensesSubcategoryPanel.refresh();
        totalPanel.refresh();
    }

    /**
     * Rebuilds the charts, then swaps in a fresh month list and reselects the model's month. The
     * line tab needs no call here because it reads the model each time it paints.
     */
    public void refresh() {
        refreshGraphs();
        monthFilterComboBox.setModel(new DefaultComboBoxModel(categoryViewModel.getMonths().toArray()));
        monthFilterComboBox.setSelectedItem(categoryViewModel.getMonth());
        this.revalidate();
        this.repaint();
    }

    /**
     * Vertical list of one name label and one bar per category of a single type, discarded and
     * rebuilt on every refresh.
     */
    private class CategoryPanel extends ScrollablePanel {

        private Type type;

        public CategoryPanel(Type type) {
            this.type = type;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            setScrollableWidth(ScrollableSizeHint.FIT);
            initCategoryChartElements();
        }

        private void initCategoryChartElements() {
            // The model's labels are copied into a local list before use.
            List<CategoryViewModel.ChartLabel> categoryChartLabels = new ArrayList<CategoryViewModel.ChartLabel>();
            switch(type) {
                case INCOME:
                    categoryChartLabels.addAll(categoryViewModel.getIncomeCategoryChartLabels());
                    break;
                case EXPENSE:
                    categoryChartLabels.addAll(categoryViewModel.getExpensesCategoryChartLabels());
                    break;
            }

            // An empty list shows only a localized "no income" or "no expenses" message instead of
            // bars.
            if(categoryChartLabels.size() < 1) {
                Label noCategoryCashflowLabel = new Label();
                noCategoryCashflowLabel.setFont(TITLE_FONT);
                noCategoryCashflowLabel.setForeground(FONT_COLOR);
                noCategoryCashflowLabel.setText(type.equals(Type.INCOME) ?
                        bundle.getString("CategoryGraphs.noIncome.text") :
                        (type.equals(Type.EXPENSE) ? bundle.getString("CategoryGraphs.noExpenses.text") : "")
                );
                add(noCategoryCashflowLabel);
            } else {

                // Expense bars use a reversed copy of the palette so the two columns start on
                // different colors; the shared static list itself is left in order.
                List<Color[]> reverseChartsColors = new ArrayList<Color[]>(chartsColors);
                Collections.reverse(reverseChartsColors);
                List<Color[]> categoryChartsColors = type.equals(Type.INCOME) ? chartsColors : (type.equals(Type.EXPENSE) ? reverseChartsColors : null);
                int colorIndex = 0;

                for (CategoryViewModel.ChartLabel chartLabel : categoryChartLabels) {
                    // Wraps the palette: with six pairs, the seventh category goes back to index
                    // 0.
                    if (colorIndex > categoryChartsColors.size() - 1) {
                        colorIndex = 0;
                    }
                    Label nameLabel = new Label();
                    nameLabel.setFont(CATEGORY_NAME_FONT);
                    nameLabel.setForeground(FONT_COLOR);
                    // The "other" bucket shows localized text instead of its own name.
                    nameLabel.setText(chartLabel instanceof CategoryViewModel.OtherCategoryChartLabel ? bundle.getString("CategoryGraphs.other.text") : chartLabel.getName());
                    add(nameLabel);
                    add(Box.createVerticalStrut(8));

                    // The "other" bucket is always brown, yet colorIndex still advances for it, so
                    // it uses up a palette slot.
                    Color[] colorRange = chartLabel instanceof CategoryViewModel.OtherCategoryChartLabel ?
                            rangeBrown : categoryChartsColors.get(colorIndex);
                    ChartRow chartRow = new ChartRow(type, chartLabel, colorRange);
                    add(chartRow);
                    add(Box.createVerticalStrut(30));

                    colorIndex++;
                }
            }
        }

        /**
         * Clears every row and rebuilds from the model; revalidate is needed because components
         * were removed and added.
         */
        public void refresh() {
            this.removeAll();
            initCategoryChartElements();
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Bars for the subcategories of lastSelectedCategoryChartLabel, under a back arrow that
     * returns this column to its category card.
     */
    private class SubcategoryPanel extends ScrollablePanel {

        private Type type;
        private Panel chartPanel;
        private JPanel arrowPanel;

        public SubcategoryPanel(Type type) {
            this.type = type;
            setLayout(new BorderLayout());
            setScrollableWidth(ScrollableSizeHint.FIT);
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setAlignment(FlowLayout.LEFT);
            arrowPanel = new Panel(flowLayout);
            arrowPanel.setBorder(new EmptyBorder(0, 0, 20, 0));
            add(arrowPanel, BorderLayout.NORTH);

            // The arrow image is drawn at double scale on retina displays.
            int scale = Application.isRetina() ? 2 : 1;

            BufferedImage backArrowIcon = null;
            try {
                // Loaded next to ImageResourceLoader's class; on IOException the stack trace is
                // printed and the icon stays null.
                backArrowIcon = ImageIO.read(ImageResourceLoader.class.getResource("left_blue_curved_arrow.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ImageComponent backArrow = new ImageComponent(backArrowIcon, 30, 30, scale);
            backArrow.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Switches back the column of this panel's own type.
                    showCategoryView(type);
                }
            });
            backArrow.setCursor(new Cursor(Cursor.HAND_CURSOR));
            arrowPanel.add(backArrow);

            // Rows go into chartPanel rather than into this panel, so refresh can clear them
            // without removing the arrow row.
            chartPanel = new Panel();
            chartPanel.setLayout(new BoxLayout(chartPanel, BoxLayout.Y_AXIS));
            add(chartPanel, BorderLayout.CENTER);
        }

        private void initSubcategoryChartElements() {

            // Asks the model for the subcategories of the last clicked category, on this panel's
            // side.
            List<CategoryViewModel.ChartLabel> subcategoryLabels = new ArrayList<CategoryViewModel.ChartLabel>();
            switch(type) {
                case INCOME:
                    subcategoryLabels.addAll(
                            categoryViewModel.getIncomeSubcategoryChartLabels(lastSelectedCategoryChartLabel));
                    break;
                case EXPENSE:
                    subcategoryLabels.addAll(
                            categoryViewModel.getExpensesSubcategoryChartLabels(lastSelectedCategoryChartLabel));
                    break;
            }

            if(subcategoryLabels.size() < 1) {
                Label noSubcategoryCashflowLabel = new Label();
                noSubcategoryCashflowLabel.setFont(TITLE_FONT);
                noSubcategoryCashflowLabel.setForeground(FONT_COLOR);
                noSubcategoryCashflowLabel.setText(type.equals(Type.INCOME) ?
                        bundle.getString("CategoryGraphs.noIncome.text") :
                        (type.equals(Type.EXPENSE) ? bundle.getString("CategoryGraphs.noExpenses.text") : "")
                );
                chartPanel.add(noSubcategoryCashflowLabel);
            } else {

                List<Color[]> reverseChartsColors = new ArrayList<Color[]>(chartsColors);
                Collections.reverse(reverseChartsColors);
                List<Color[]> subcategoryChartsColors = type.equals(Type.INCOME) ? chartsColors : (type.equals(Type.EXPENSE) ? reverseChartsColors : null);
                int colorIndex = 0;

                for (CategoryViewModel.ChartLabel chartLabel : subcategoryLabels) {
                    if (colorIndex > subcategoryChartsColors.size() - 1) {
                        colorIndex = 0;
                    }
                    // Each row is titled "Category : Subcategory", with the localized "other" text
                    // for the catch-all subcategory.
                    String subcategoryName = chartLabel instanceof CategoryViewModel.OtherSubcategoryChartLabel ? bundle.getString("CategoryGraphs.other.text") : chartLabel.getName();
                    Label nameLabel = new Label();
                    nameLabel.setFont(CATEGORY_NAME_FONT);
                    nameLabel.setForeground(FONT_COLOR);
                    nameLabel.setText(lastSelectedCategoryChartLabel.getName() + " : " + subcategoryName);
                    chartPanel.add(nameLabel);
                    chartPanel.add(Box.createVerticalStrut(8));

                    // Same brown rule for the catch-all subcategory as on the category side;
                    // colorIndex still advances.
                    Color[] colorRange = chartLabel instanceof CategoryViewModel.OtherSubcategoryChartLabel ? rangeBrown : subcategoryChartsColors.get(colorIndex);
                    ChartRow chartRow = new ChartRow(type, chartLabel, colorRange);
                    chartPanel.add(chartRow);
                    chartPanel.add(Box.createVerticalStrut(25));

                    colorIndex++;
                }
            }
        }

        /**
         * Only chartPanel is cleared, so the back arrow stays in place.
         */
        public void refresh() {
            chartPanel.removeAll();
            initSubcategoryChartElements();
            this.revalidate();
            this.repaint();
        }

    }

    /**
     * Three fixed rows, each built from its own model label: total income in green, total expenses
     * in red and the summary in dark blue.
     */
    private class TotalPanel extends ScrollablePanel {

        public TotalPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setScrollableWidth(ScrollableSizeHint.FIT);
            initChartElements();
        }

        private void initChartElements() {
            Label incomeLabel = new Label();
            incomeLabel.setFont(CATEGORY_NAME_FONT);
            incomeLabel.setForeground(FONT_COLOR);
            incomeLabel.setText(bundle.getString("CategoryGraphs.totalIncomeTitle.text"));
            add(incomeLabel);
            add(Box.createVerticalStrut(8));
            ChartRow incomeChartRow = new ChartRow(Type.INCOME, categoryViewModel.getTotalIncomeChartLabel(), rangeGreen);
            add(incomeChartRow);
            add(Box.createVerticalStrut(30));

            Label expensesLabel = new Label();
            expensesLabel.setFont(CATEGORY_NAME_FONT);
            expensesLabel.setForeground(FONT_COLOR);
            expensesLabel.setText(bundle.getString("CategoryGraphs.totalExpensesTitle.text"));
            add(expensesLabel);
            add(Box.createVerticalStrut(8));
            ChartRow expensesChartRow = new ChartRow(Type.EXPENSE, categoryViewModel.getTotalExpensesChartLabel(), rangeRed);
            add(expensesChartRow);
            add(Box.createVerticalStrut(30));

            Label summaryLabel = new Label();
            summaryLabel.setFont(CATEGORY_NAME_FONT);
            summaryLabel.setForeground(FONT_COLOR);
            summaryLabel.setText(bundle.getString("CategoryGraphs.totalCashflowTitle.text"));
            add(summaryLabel);
            add(Box.createVerticalStrut(8));
            // Passes null as type; ChartRow reads type only in its category/subcategory color
            // branch and in the click handler for plain category labels.
            ChartRow summaryChartRow = new ChartRow(null, categoryViewModel.getSummaryChartLabel(), rangeDarkBlue);
            add(summaryChartRow);
            add(Box.createVerticalStrut(30));
        }

        /**
         * Rebuilds all three rows so their amounts and bar widths follow the model's current
         * month.
         */
        public void refresh() {
            this.removeAll();
            initChartElements();
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * One bar and its amount: a gradient-filled label in a column sized as a percentage of the
     * row, then the formatted amount beside it.
     */
    private class ChartRow extends Panel {
        public ChartRow(final Type type, final CategoryViewModel.ChartLabel chartLabel, final Color[] colorRange) {

            // Percentages below 3 are raised to 3 so very small shares still get a visible bar;
            // for example 0.4 becomes 3 while 42 stays 42.
            BigDecimal categoryPerc = chartLabel.getPercentage() < 3 ? new BigDecimal(3) : new BigDecimal(chartLabel.getPercentage());
            // Percentage.percQuotient combines the clamped value with 80. The result is truncated,
            // not rounded, to two decimals before it goes into the layout string.
            BigDecimal widthPerc = new BigDecimal(Percentage.percQuotient(categoryPerc, new BigDecimal(80))).setScale(2, RoundingMode.DOWN);

            // Column 0 holds the bar at widthPerc percent, then a 15px gap and the amount column;
            // the single row is 28px high.
            setLayout(new MigLayout("", "0[" + widthPerc + "%" +"]15[]0", "0[28]0"));
            final Label chartRowLabel = new Label() {

                @Override
                public void paint(Graphics g) {
                    int height = getHeight();
                    int width = getWidth();
                    GradientPaint gradientPaint = new GradientPaint(width/2, 0, colorRange[0], width/2, height, colorRange[1]);
                    if(g instanceof Graphics2D) {
                        Graphics2D graphics2D = (Graphics2D) g;
                        graphics2D.setPaint(gradientPaint);
                        graphics2D.fillRect(0, 0, width, height);
                    }
                    super.paintComponent(g);
                }

            };

            // Exact class comparison: only plain CategoryChartLabel bars get the tooltip and the
            // click-through, while subcategory, total and any subclass labels do not.
            if(chartLabel.getClass().equals(CategoryViewModel.CategoryChartLabel.class)) {
                ToolTip.createToolTip(chartRowLabel, bundle.getString("CategoryGraphs.subcategoriesInfoToolTip.text"));
                chartRowLabel.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // The clicked label is stored before the switch because
                        // showSubcategoryView rebuilds both subcategory panels from this field.
                        lastSelectedCategoryChartLabel = (CategoryViewModel.CategoryChartLabel)chartLabel;
                        showSubcategoryView(type);
                    }
                    public void mouseEntered(MouseEvent evt) {
                        chartRowLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    }

                    public void mouseExited(MouseEvent evt) {
                        chartRowLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
            add(chartRowLabel, "cell 0 0, grow");
            Color foregroundColor = Color.BLACK;
            // Category and subcategory amounts take their color from the side. Totals have fixed
            // colors, the summary is red when negative and green otherwise, zero included, and
            // anything else stays black.
            if(chartLabel instanceof CategoryViewModel.CategoryChartLabel ||
                    chartLabel instanceof CategoryViewModel.SubcategoryChartLabel) {
                foregroundColor = type.equals(Type.INCOME) ? POSITIVE_NUMBER_COLOR :
                        (type.equals(Type.EXPENSE) ? NEGATIVE_NUMBER_COLOR : Color.BLACK);
            } else if(chartLabel instanceof CategoryViewModel.IncomeTotalChartLabel) {
                foregroundColor = POSITIVE_NUMBER_COLOR;
            } else if(chartLabel instanceof CategoryViewModel.ExpensesTotalChartLabel) {
                foregroundColor = NEGATIVE_NUMBER_COLOR;
            } else if(chartLabel instanceof CategoryViewModel.SummaryChartLabel) {
                foregroundColor = chartLabel.getAmount().signum() < 0 ?
                        NEGATIVE_NUMBER_COLOR : POSITIVE_NUMBER_COLOR;
            }
            Label amountLabel = new Label();
            add(amountLabel, "cell 1 0, alignx left");
            amountLabel.setForeground(foregroundColor);
            amountLabel.setText(decimalFormat.format(chartLabel.getAmount()));
            amountLabel.setFont(AMOUNT_FONT);
        }
    }

    /**
     * Line chart of daily balances over the year, recomputed from the model in every
     * paintComponent; the panel keeps no chart data of its own.
     */
    private class LineChartPanel extends Panel {

        /**
         * Zero-based current month from Calendar, read once at construction; that month's label is
         * drawn in a larger bold font.
         */
        private int monthIndex;
        private Font monthFont;
        private Font amountFont;
        private Font currencySymbolFont;
        private Font currentMonthFont;
        /**
         * baseColor draws the axes, grid lines and month ticks; positiveLineColor draws balance
         * segments on or above zero.
         */
        private Color baseColor = new Color(0, 64, 128);
        private Color positiveLineColor = new Color(20, 105, 46);
        private DecimalFormat decimalFormat;

        private LineChartPanel() {

            monthIndex = Calendar.getInstance().get(Calendar.MONTH);
            decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();

            AffineTransform fontTransform = new AffineTransform();
            // Rotation of π/6 (30 degrees) given to both month fonts, so month names are drawn
            // slanted.
            fontTransform.rotate(Math.PI/6);


            amountFont = Fonts.STANDARD_FONT_14_BOLD;
            currencySymbolFont = Fonts.STANDARD_FONT_18_BOLD;
            monthFont = Fonts.STANDARD_FONT_14.deriveFont(fontTransform);
            currentMonthFont = Fonts.STANDARD_FONT_17_BOLD.deriveFont(fontTransform);
        }

        /**
         * Instance initializers run before the constructor body even though they appear after it.
         * graphBorder is the top, bottom and right margin and the smallest left margin; yAxisGap
         * keeps plotted values 20px inside both ends of the y axis.
         */
        int graphBorder = 50;
        int yAxisGap = 20;


        @Override
        public void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            int panelWidth = this.getWidth();
            int panelHeight = this.getHeight();

            FontMetrics fontMetrics = getFontMetrics(amountFont);

            // The left margin must fit the wider of the highest and lowest balance labels plus
            // 20px, but is never under graphBorder; widths 72 and 60 give 92, widths 20 and 25
            // give 50.
            int highestWidth = fontMetrics.stringWidth(decimalFormat.format(categoryViewModel.getHighestBalancePerDay()));
            int lowestWidth = fontMetrics.stringWidth(decimalFormat.format(categoryViewModel.getLowestBalancePerDay()));

            int minLeftGap = (highestWidth >= lowestWidth ? highestWidth : lowestWidth) + 20;
            int leftGraphBorder = minLeftGap < graphBorder ? graphBorder : minLeftGap;

            // For a 600px-high panel: yAxisLength = 600 - 100 - 20 = 480, graphBegin.y = 530,
            // yAxisEnd.y = 50, yMin = 510, yMax = 70 and yGraphLength = 440. Screen y grows
            // downward, so larger amounts get smaller y.
            double xAxisLength = panelWidth - leftGraphBorder - graphBorder;
            double yAxisLength = panelHeight - 2 * graphBorder - 20;
            //This is a "zero" point;
            Point graphBegin = new Point(leftGraphBorder, (int)(yAxisLength + graphBorder));

            Point xAxisEnd = new Point((int)(graphBegin.getX() + xAxisLength), (int) graphBegin.getY());
            Point yAxisEnd = new Point((int)graphBegin.getX(), (int) (graphBegin.getY() - yAxisLength));

            double yMin = graphBegin.getY() - yAxisGap;
            double yMax = yAxisEnd.getY() + yAxisGap;
            double yGraphLength = yAxisLength - 2 * yAxisGap;

            // Span between the highest and lowest daily balance; both the grid spacing and the
            // zero placement are measured against it.
            BigDecimal balancetRange = categoryViewModel.getHighestBalancePerDay().subtract(categoryViewModel.getLowestBalancePerDay());

            // Only the part of the span above zero counts as positive and only the part below zero
            // as negative; if the lowest balance is not negative, the negative part is 0 and yZero
            // lands on yMin.
            BigDecimal positiveBalanceRange = categoryViewModel.getHighestBalancePerDay().signum() > 0 ? categoryViewModel.getHighestBalancePerDay() : new BigDecimal(0);
            BigDecimal negativeBalanceRange = categoryViewModel.getLowestBalancePerDay().signum() < 0 ? categoryViewModel.getLowestBalancePerDay().abs() : new BigDecimal(0);

            double positiveRangePerc = Percentage.percAmount(balancetRange, positiveBalanceRange);
            double negativeRangePerc = Percentage.percAmount(balancetRange, negativeBalanceRange);

            // The y range is split in proportion to those parts: with yGraphLength 440 and a
            // negative share of 25 percent, yNegativeLength is 110, so yZero = 510 - 110 = 400 in
            // the 600px example.
            double yNegativeLength = (yGraphLength / 100) * negativeRangePerc;
            double yPositiveLength = (yGraphLength / 100) * positiveRangePerc;

            double yZero = yMin - yNegativeLength;


            // The background gradient spans the top sixth of the panel, and since this
            // GradientPaint is acyclic the end color fills the rest; the plot rectangle is then
            // painted white over it.
            GradientPaint gradient = new GradientPaint(0, 0, Colors.BACKGROUND_RANGE_START, 0, panelHeight/6, Colors.BACKGROUND_RANGE_END);
            g.setPaint(gradient);
            g.fillRect(0, 0, panelWidth, panelHeight);
            g.setColor(Color.WHITE);
            g.fillRect((int)yAxisEnd.getX(), (int)yAxisEnd.getY(), (int)xAxisLength, (int)yAxisLength);

            // Both axes are drawn with a 3px stroke from the corner point graphBegin.
            int axisWidth = 3;
            g.setColor(baseColor);
            g.setStroke(new BasicStroke(axisWidth));
            g.draw(new Line2D.Double(graphBegin, xAxisEnd));
            g.draw(new Line2D.Double(graphBegin, yAxisEnd));
            g.setFont(currencySymbolFont);

            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // The currency symbol is centered on the y axis, 10px above its top.
            int currencyWidth = g.getFontMetrics(currencySymbolFont).stringWidth(categoryViewModel.getBaseCurrencySymbol());

            g.drawString(categoryViewModel.getBaseCurrencySymbol(), (int)yAxisEnd.getX() - currencyWidth/2, (int)yAxisEnd.getY() - 10);

            g.setFont(amountFont);
            // Grid lines use a 1px stroke; the 3px axis stroke is set again before the month
            // ticks.
            g.setStroke(new BasicStroke(1.0f));

            {
                // Grid: one line at yZero labelled with a formatted zero, then lines every
                // rangePix pixels up to yMax and down to yMin, labelled with multiples of
                // getRange(). A span of 1500 gives a range of 300; when percAmount reports 20 for
                // that, rangePix is 440 / 100 * 20 = 88.
                double y = yZero;
                BigDecimal range = getRange();
                double rangePerc = Percentage.percAmount(balancetRange, range);
                double rangePix = (yGraphLength / 100) * rangePerc;

                g.draw(new Line2D.Double(graphBegin.getX(), y, xAxisEnd.getX(), y));
                String zero = decimalFormat.format(new Integer(0));
                int width = g.getFontMetrics(amountFont).stringWidth(
                        zero);

                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                // Labels are right-aligned 15px left of the y axis; the +5 moves the baseline down
                // so the text sits about centered on its line.
                g.drawString(zero, (int)graphBegin.getX() - width - 15, (int)y + 5);

                // With a step of zero the loops below would never advance y, so lines beyond zero
                // are drawn only when rangePix is positive.
                if(rangePix > 0) {
                    y = yZero - rangePix; //first positive grid line
                    BigDecimal positiveAmount = new BigDecimal(0).add(range);
                    // Positive lines step upward (smaller y), labelled range, 2 x range and so on,
                    // in POSITIVE_NUMBER_COLOR.
                    while (y >= yMax) {
                        g.setColor(baseColor);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

                        g.draw(new Line2D.Double(graphBegin.getX(), y, xAxisEnd.getX(), y));

                        g.setColor(POSITIVE_NUMBER_COLOR);
                        String amountStr = decimalFormat.format(positiveAmount);
                        int positiveFontWidth = g.getFontMetrics(amountFont).stringWidth(amountStr);

                        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                        g.drawString(amountStr, (int)graphBegin.getX() - positiveFontWidth - 15, (int)y + 5);
                        y -= rangePix;
                        positiveAmount = positiveAmount.add(range);
                    }

                    y = yZero + rangePix; //first negative grid line
                    BigDecimal negativeAmount = new BigDecimal(0).subtract(range);
                    // Negative lines mirror this downward until yMin, labelled -range, -2 x range
                    // and so on, in red.
                    while (y <= yMin) {
                        g.setColor(baseColor);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

                        g.draw(new Line2D.Double(graphBegin.getX(), y, xAxisEnd.getX(), y));

                        g.setColor(Color.RED);
                        String amountStr = decimalFormat.format(negativeAmount);
                        int positiveFontWidth = g.getFontMetrics(amountFont).stringWidth(amountStr);

                        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                        g.drawString(amountStr, (int)graphBegin.getX() - positiveFontWidth - 15, (int)y + 5);
                        y += rangePix;
                        negativeAmount = negativeAmount.subtract(range);
                    }
                }
            }

            g.setColor(baseColor);
            g.setStroke(new BasicStroke(axisWidth));
            // The x axis is split into getMonthsCount() equal slots; each gets a 10px tick at its
            // right end and its month name 10px in from its left end, 20px below the axis.
            double xGap = xAxisLength / categoryViewModel.getMonthsCount();
            double xStart = graphBegin.getX();
            g.setFont(monthFont);
            for(int monthPosition = 0; monthPosition < categoryViewModel.getMonthsCount(); monthPosition++) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                g.draw(new Line2D.Double(xStart + xGap, graphBegin.getY() - 10,
                        xStart + xGap, graphBegin.getY()));
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                // Names come from DateFormatSymbols in the user's locale and are indexed by
                // position, so position 0 is January.
                String month = DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[monthPosition];
                // Only the current month's label uses the larger font; the normal font is set
                // again right after each label.
                if(monthPosition == monthIndex) {
                    g.setFont(currentMonthFont);
                }
                g.drawString(month, (int)xStart + 10, (int)graphBegin.getY() + 20);
                g.setFont(monthFont);
                xStart += xGap;
            }

            // A line needs at least two points, so with one or no daily balances no balance line
            // is drawn.
            if(categoryViewModel.getBalancesOnDay().size() > 1) {
                g.setColor(Color.BLACK);
                g.setStroke(new BasicStroke(2.0f));

                // A day key maps to x = graphBegin.x + key * xAxisLength / daysCountPerYear.
                double xWidthPerDay = xAxisLength / categoryViewModel.getDaysCountPerYear();

                int xPrev = (int) graphBegin.getX();
                int yPrev = (int) yZero;
                int newX = (int) graphBegin.getX();
                int newY = (int) yZero;

                for(Map.Entry<Integer, BigDecimal> entry : categoryViewModel.getBalancesOnDay().entrySet()) {
                    // Positive balances rise above yZero in proportion to the highest balance and
                    // negative ones drop below it in proportion to the lowest balance's size, so
                    // the extreme days sit yPositiveLength above and yNegativeLength below yZero.
                    if (entry.getValue().signum() > 0) {
                        double percentage = Percentage.percAmount(
                                categoryViewModel.getHighestBalancePerDay(),
                                entry.getValue());
                        newY = (int) (yZero - (yPositiveLength / 100) * percentage);
                    } else if (entry.getValue().signum() < 0) {
                        double percentage = Percentage.percAmount(
                                categoryViewModel.getLowestBalancePerDay().abs(),
                                entry.getValue().abs());
                        newY = (int) (yZero + (yNegativeLength / 100) * percentage);
                    } else if (entry.getValue().signum() == 0) {
                        newY = (int) yZero;
                    }
                    newX = (int) (graphBegin.getX() + entry.getKey() * xWidthPerDay);

                    // The entry with the first key only sets the starting point; every later entry
                    // draws a segment from the previous point.
                    if (entry.getKey().equals(categoryViewModel.getBalancesOnDay().firstKey())) {
                        xPrev = newX;
                        yPrev = newY;
                        continue;
                    } else {
                        // A segment crossing the zero line is split so each part gets its own color
                        if(yPrev <= yZero) {
                            if(newY <= yZero) {
                                g.setColor(positiveLineColor);
                                g.drawLine(xPrev, yPrev, newX, newY);
                            } else if(newY > yZero) {
                                // The crossing is found by linear interpolation: from (100,200) to
                                // (120,260) with yZero 230, slope is 3 and xOnZeroAxis = 30 / 3 +
                                // 100 = 110, so green runs up to x 110 and red after it.
                                double slope = (double) (newY - yPrev) / (newX - xPrev);
                                int xOnZeroAxis = (int)( ((yZero - yPrev) / slope) + xPrev );

                                g.setColor(positiveLineColor);
                                g.drawLine(xPrev , yPrev, xOnZeroAxis, (int)yZero);

                                g.setColor(Color.RED);
                                g.drawLine(xOnZeroAxis , (int)yZero, newX, newY);
                            }
                        } else if(yPrev > yZero) {
                            // Starting below zero, a segment ending exactly on the zero line stays
                            // red; starting on or above zero, one ending on it stays green.
                            if(newY >= yZero) {
                                g.setColor(Color.RED);
                                g.drawLine(xPrev, yPrev, newX, newY);
                            } else if(newY < yZero) {
                                double slope = (double) (newY - yPrev) / (newX - xPrev);
                                int xOnZeroAxis = (int)( ((yZero - yPrev) / slope) + xPrev );

                                g.setColor(Color.RED);
                                g.drawLine(xPrev , yPrev, xOnZeroAxis, (int)yZero);

                                g.setColor(positiveLineColor);
                                g.drawLine(xOnZeroAxis , (int)yZero, newX, newY);
                            }
                        }
                        // This end point becomes the start of the next segment.
                        xPrev = newX;
                        yPrev = newY;
                    }
                }
            }

        }

        /**
         * Grid step: one fifth of the balance span, rounded down to its leading digit. A span of
         * 1730 gives 346, the loop leaves modulo at 346 mod 100 = 46, and 300 is returned.
         * Dividing by 5 always gives an exact decimal, so divide without a MathContext does not
         * throw.
         */
        private BigDecimal getRange() {
            BigDecimal rangeNotRounded = categoryViewModel.getHighestBalancePerDay()
                    .subtract(categoryViewModel.getLowestBalancePerDay())
                    .divide(new BigDecimal(5));
            BigDecimal divider = new BigDecimal(1);
            BigDecimal modulo = new BigDecimal(0);
            // The divider grows by powers of ten while it does not exceed the value, so modulo
            // ends as the remainder by the largest such power; a span under 5 skips the loop and
            // returns the unrounded value.
            while(rangeNotRounded.compareTo(divider) >= 0) {
                modulo = rangeNotRounded.divideAndRemainder(divider)[1];
                divider = divider.multiply(new BigDecimal(10));
            }
            return rangeNotRounded.subtract(modulo);
        }

    }

}
