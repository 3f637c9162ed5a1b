/*
 * Dialog for editing how a transaction recurs: daily, weekly or monthly repetition with an
 * interval, weekday choices for the weekly case, a begin date, and an end given as never, a count
 * of occurrences, or a date. Every widget takes its starting state from a RecurrenceModel created
 * in the constructor, and small listener classes in the same package write user changes back into
 * that model and ask the form to refresh dependent fields or rebuild itself. Confirming validates
 * the model. On failure the collected errors are stored and the whole content is rebuilt so the
 * error labels appear. On success the dialog is disposed with the confirmed flag set, after which
 * callers read isConfirmed and getRecurrence.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.transaction.bo.Recurrence;
import com.solrero.finance.core.transaction.bo.RecurrenceError;
import com.solrero.finance.core.validation.ValidationException;
import com.solrero.finance.gui.common.transaction.FormMode;
import com.solrero.finance.gui.common.transaction.RecurrenceModel;
import com.solrero.finance.gui.desktop.theme.ThemeColors;
import com.solrero.finance.gui.desktop.widgets.AmountField;
import com.solrero.finance.gui.desktop.widgets.BaseDialog;
import com.solrero.finance.gui.desktop.widgets.CheckBox;
import com.solrero.finance.gui.desktop.widgets.ContentPanel;
import com.solrero.finance.gui.desktop.widgets.DateButton;
import com.solrero.finance.gui.desktop.widgets.FormLabel;
import com.solrero.finance.gui.desktop.widgets.FormPanel;
import com.solrero.finance.gui.desktop.widgets.FormRadioButton;
import com.solrero.finance.gui.desktop.widgets.RecurrenceButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class RecurrenceForm extends BaseDialog {

	/**
	 * Package-private so the listener classes can read and change the recurrence state directly.
	 */
	RecurrenceModel model;
	/**
	 * Set to true only by confirm after a successful validation; its initial value and cancel
	 * leave it false.
	 */
	private boolean confirmed = false;
	/**
	 * Package-private widgets reached by the listeners and refresh methods; initComponents assigns
	 * a new instance to each of them every time it runs.
	 */
	DateButton endDatePicker;
	DateButton beginDatePicker;
	AmountField occurrencesField;
	JComboBox dailyIntervalCombo;
	JComboBox weeklyIntervalCombo;
	JComboBox monthlyIntervalCombo;
	private CheckBox sundayBox;
	private CheckBox mondayBox;
	private CheckBox tuesdayBox;
	private CheckBox wednesdayBox;
	private CheckBox thursdayBox;
	private CheckBox saturdayBox;
	private CheckBox fridayBox;
	/**
	 * Names under which the three interval panels are registered in the card layout and later
	 * passed to show.
	 */
	private String dailyCard = "DAILY";
	private String weeklyCard = "WEEKLY";
	private String monthlyCard = "MONTHLY";
	private FormPanel cardPanel;
	private FormPanel endPanel;
	/**
	 * Each flag is true only while the matching refresh method writes a model value into its
	 * widget, so change events fired during that write can be told apart from user input.
	 */
	boolean updatingOccurrences;
	boolean updatingEndDate;

	public RecurrenceForm(Recurrence recurrence,
			Date beginDate, Window parent, FormMode mode, AppContext appContext) {
		super(parent, null, appContext);

		// The model must exist before initComponents runs, because every widget reads its initial
		// value from it.
		this.model =
				new RecurrenceModel(recurrence, beginDate, mode);
		setTitle(messages.getString("RecurrenceForm.title"));
		initComponents();
	}

	/**
	 * Builds the whole content from the model and the current error set: the repeat-type radios on
	 * the west, the begin and end settings with the buttons on the south, and in the center a card
	 * panel holding one panel per repeat type. rebuild runs it again, which replaces every widget
	 * field.
	 */
	@Override
	protected final void initComponents() {
		this.mainPanel = new ContentPanel(new BorderLayout());
		getContentPane().add(this.mainPanel);
		
		FormPanel repeatPanel = new FormPanel();
		repeatPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.mainPanel.add(repeatPanel, BorderLayout.WEST);
		repeatPanel.setLayout(new MigLayout("", "[]", "[]10[]10[]"));
		
		FormRadioButton dailyRepeatRadioButton = new FormRadioButton(messages.getString("RecurrenceForm.dailyRepeatRadioButton.text"));
		dailyRepeatRadioButton.setSelected(model.isDaily());
		dailyRepeatRadioButton.addItemListener(new DailyRadioListener(this));
		repeatPanel.add(dailyRepeatRadioButton, "cell 0 0");
		
		FormRadioButton weeklyRepeatRadioButton = new FormRadioButton(messages.getString("RecurrenceForm.weeklyRepeatRadioButton.text"));
		weeklyRepeatRadioButton.setSelected(model.isWeekly());
		weeklyRepeatRadioButton.addItemListener(new WeeklyRadioListener(this));
		repeatPanel.add(weeklyRepeatRadioButton, "cell 0 1");
		
		FormRadioButton monthlyRepeatRadioButton = new FormRadioButton(messages.getString("RecurrenceForm.monthlyRepeatRadioButton.text"));
		monthlyRepeatRadioButton.setSelected(model.isMonthly());
		monthlyRepeatRadioButton.addItemListener(new MonthlyRadioListener(this));
		repeatPanel.add(monthlyRepeatRadioButton, "cell 0 2");
		
		// Grouping makes the three choices exclusive, so picking one fires DESELECTED on the old
		// radio and SELECTED on the new one.
		ButtonGroup repeatGroup = new ButtonGroup();
		repeatGroup.add(dailyRepeatRadioButton);
		repeatGroup.add(weeklyRepeatRadioButton);
		repeatGroup.add(monthlyRepeatRadioButton);
		
		this.endPanel = new FormPanel();
		endPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		mainPanel.add(endPanel, BorderLayout.SOUTH);
		endPanel.setLayout(new MigLayout("", "[60:60]15[80:80]50[]15[80:80,grow]10[]", "[]10[20][20][][20]10"));
		
		// The error set comes from the last failed validation; it is empty on first display and is
		// emptied again by each rebuild after this method has used it.
		boolean beginDateAfterEndDateError = errors.contains(RecurrenceError.BEGIN_DATE_AFTER_END_DATE);
		boolean beginDateNotDefinedError = errors.contains(RecurrenceError.BEGIN_DATE_NOT_DEFINED);

		FormLabel beginDateErrorLabel = new FormLabel();
		beginDateErrorLabel.setVisible(beginDateAfterEndDateError || beginDateNotDefinedError);

		// When both begin-date errors are present, the begin-after-end message is the one shown,
		// since the label holds a single text.
		if (beginDateAfterEndDateError) {
			beginDateErrorLabel.setText(messages.getString("RecurrentTransaction.beginDateAfterEndDate"));
		} else if (beginDateNotDefinedError) {
			beginDateErrorLabel
					.setText(messages.getString("RecurrentTransaction.beginDateNotDefined"));
		}
		beginDateErrorLabel.setForeground(ThemeColors.errorColor);
		// hidemode 3 makes the hidden label take no space, so the layout closes up when there is
		// no error.
		endPanel.add(beginDateErrorLabel, "cell 0 0 2 1, hidemode 3");

		FormLabel beginLabel = new FormLabel();
		beginLabel.setText(messages.getString("RecurrenceForm.beginLabel.text"));
		endPanel.add(beginLabel, "cell 0 1,alignx center");
		
		ButtonGroup endDateGroup = new ButtonGroup();
		
		// The three end options share one group, so at most one of never, after N occurrences or
		// by date is selected, starting from the model's end type.
		FormRadioButton neverRadioButton = new FormRadioButton(messages.getString("RecurrenceForm.noEndDateRadioButton.text"), model.isNoEndDate());
		neverRadioButton.addItemListener(new NoEndDateRadioListener(this));
		endDateGroup.add(neverRadioButton);
		endPanel.add(neverRadioButton, "cell 2 1");
		
		beginDatePicker = new DateButton(
				model.getBeginDate(), resources.getLocale(), resources.getDateFormat());
		beginDatePicker.addActionListener(new BeginDateListener(this));
		endPanel.add(beginDatePicker,
 			"cell 1 1,grow");
		
		FormRadioButton occurrencesRadioButton = new FormRadioButton(messages.getString("RecurrenceForm.ocurrencesRadioButton.text"), model.isEndAfterOccurrences());
		occurrencesRadioButton.addItemListener(new OccurrencesRadioListener(this));
		endDateGroup.add(occurrencesRadioButton);
		endPanel.add(occurrencesRadioButton, "cell 2 2");
		
		// The field starts with the model's occurrence count; refreshOccurrences rewrites it later
		// when the model changes.
		occurrencesField = new AmountField(model.getOccurrences());
		occurrencesField.setPreferredSize(new Dimension(50, 0));
		occurrencesField.getDocument().addDocumentListener(
				new OccurrencesDocumentListener(this));
		occurrencesField.addKeyListener(
				new OccurrencesKeyListener(this, endDateGroup, occurrencesRadioButton));
		endPanel.add(occurrencesField,
				"flowx,cell 3 2,alignx left,growy");
		
		FormLabel lblNewLabel = new FormLabel(messages.getString("RecurrenceForm.occurencesLabel.text"));
		endPanel.add(lblNewLabel, "cell 4 2,grow");
		
		FormLabel endDateErrorLabel = new FormLabel();
		// The text is set even when the label is hidden, so only visibility depends on the
		// END_DATE_FAR_IN_FUTURE error.
		endDateErrorLabel.setVisible(errors.contains(RecurrenceError.END_DATE_FAR_IN_FUTURE));
		endDateErrorLabel.setText(messages.getString("RecurrentTransaction.endDateFarInFuture"));
		endDateErrorLabel.setForeground(ThemeColors.errorColor);
		endPanel.add(endDateErrorLabel, "hidemode 3,cell 3 3 2 1");
		
		FormRadioButton endsRadioButton = new FormRadioButton(messages.getString("RecurrenceForm.endDateRadioButton.text"), model.isEndByDate());
		endsRadioButton.addItemListener(new EndDateRadioListener(this));
		endPanel.add(endsRadioButton, "cell 2 4");
		endDateGroup.add(endsRadioButton);

		RecurrenceButton okButton = new RecurrenceButton(
				messages.getString("RecurrenceForm.okButton.text")); //$NON-NLS-1$
		// As the root pane's default button, OK is activated by pressing Enter anywhere in the
		// dialog.
		getRootPane().setDefaultButton(okButton);
		okButton.requestFocus();
		// Both buttons share cell 0 4 and one size group, so they sit side by side with equal
		// width; the ok and cancel tags let MigLayout order them by platform convention.
		endPanel.add(okButton, "tag ok, cell 0 4, sizegroup btn");
		okButton.addActionListener(new OkButtonListener(this));

		RecurrenceButton cancelButton = new RecurrenceButton(
				messages.getString("RecurrenceForm.cancelButton.text")); //$NON-NLS-1$
		endPanel.add(cancelButton, "tag cancel, cell 0 4, sizegroup btn");
		cancelButton.addActionListener(new CancelButtonListener(this));

		endDatePicker = new DateButton(
				model.getEndDate(), resources.getLocale(), resources.getDateFormat());
		endDatePicker.addActionListener(
				new EndDateListener(this));
		// mouse clicks on any part of the end date picker are watched together with the end-date option
		Component[] comps = endDatePicker.getComponents();
		for (int i = 0; i < comps.length; i++) {
			comps[i].addMouseListener(new EndDateMouseListener(this, endDateGroup, endsRadioButton));
		}
		endPanel.add(endDatePicker, "cell 3 4,grow");

		cardPanel = new FormPanel();
		cardPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		mainPanel.add(cardPanel, BorderLayout.CENTER);
		// CardLayout stacks the three interval panels in the same area and shows only one at a
		// time.
		cardPanel.setLayout(new CardLayout(0, 0));

		FormPanel dailyPanel = new FormPanel();
		dailyPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		cardPanel.add(dailyPanel, dailyCard);
		dailyPanel.setLayout(new MigLayout("", "[]15[:100:100,grow]15[]", "[20:20]"));
		
		FormLabel recurEveryDailyLabel = new FormLabel();
		recurEveryDailyLabel.setText(messages.getString("RecurrenceForm.recurEveryLabel.text"));
		dailyPanel.add(recurEveryDailyLabel, "cell 0 0,alignx trailing");
		
		dailyIntervalCombo = new JComboBox(model.getDailyIntervals().toArray());
		// On this non-editable combo, setSelectedItem leaves the current selection, the first
		// item, in place when the model's interval is not among the listed values.
		dailyIntervalCombo.setSelectedItem(model.getInterval());
		dailyIntervalCombo.addItemListener(new DailyIntervalListener(this));
		dailyPanel.add(dailyIntervalCombo, "cell 1 0,grow");
		
		FormLabel dayLabel = new FormLabel();
		dayLabel.setText(messages.getString("RecurrenceForm.dayLabel.text"));
		dailyPanel.add(dayLabel, "cell 2 0");
		
		FormPanel weeklyPanel = new FormPanel();
		cardPanel.add(weeklyPanel, weeklyCard);
		weeklyPanel.setLayout(new BorderLayout(0, 0));
		
		FormPanel weeklyTopPanel = new FormPanel();
		weeklyTopPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		weeklyPanel.add(weeklyTopPanel, BorderLayout.NORTH);
		weeklyTopPanel.setLayout(new MigLayout("", "[][][][]", "[][][]"));
		
		// getWeekdays returns an array indexed by the Calendar day constants, SUNDAY being 1, so
		// index 0 is never read and each box gets its localized day name.
		String[] daysOfWeek = DateFormatSymbols.getInstance(
				resources.getLocale()).getWeekdays();
		sundayBox = new CheckBox(daysOfWeek[Calendar.SUNDAY], model.isSunday());
		sundayBox
				.addItemListener(new SundayCheckListener(this));
		weeklyTopPanel.add(
				sundayBox, "cell 0 1");
		
		FormLabel weekdayErrorLabel = new FormLabel();
		// Shown only when the last validation reported that no weekday was chosen; it spans all
		// four columns above the boxes.
		weekdayErrorLabel.setVisible(errors.contains(RecurrenceError.WEEKDAY_NOT_DEFINED));
		weekdayErrorLabel.setText(messages.getString("RecurrentTransaction.weekdayNotDefined"));
		weekdayErrorLabel.setForeground(ThemeColors.errorColor);
		weeklyTopPanel.add(weekdayErrorLabel, "hidemode 3,cell 0 0 4 1,alignx left");
		
		mondayBox = new CheckBox(daysOfWeek[Calendar.MONDAY], model.isMonday());
		mondayBox.addItemListener(new MondayCheckListener(this));
		weeklyTopPanel.add(
				mondayBox, "cell 1 1");
		
		tuesdayBox = new CheckBox(daysOfWeek[Calendar.TUESDAY], model.isTuesday());
		tuesdayBox.addItemListener(new TuesdayCheckListener(this));
		weeklyTopPanel.add(
				tuesdayBox, "cell 2 1");
		
		wednesdayBox = new CheckBox(daysOfWeek[Calendar.WEDNESDAY], model.isWednesday());
		wednesdayBox.addItemListener(new WednesdayCheckListener(this));
		weeklyTopPanel.add(
				wednesdayBox, "cell 3 1");
		
		thursdayBox = new CheckBox(daysOfWeek[Calendar.THURSDAY], model.isThursday());
		// Thursday's box is wired to WeekdayCheckListener, which sets the model's Thursday flag.
		thursdayBox.addItemListener(new WeekdayCheckListener(this));
		weeklyTopPanel.add(
				thursdayBox, "cell 0 2");
		
		fridayBox = new CheckBox(daysOfWeek[Calendar.FRIDAY], model.isFriday());
		fridayBox.addItemListener(new FridayCheckListener(this));
		weeklyTopPanel.add(
				fridayBox, "cell 1 2");
		
		saturdayBox = new CheckBox(daysOfWeek[Calendar.SATURDAY], model.isSaturday());
		saturdayBox.addItemListener(new SaturdayCheckListener(this));
		weeklyTopPanel.add(
				saturdayBox, "cell 2 2");
		
		FormPanel weeklyCenterPanel = new FormPanel();
		weeklyCenterPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
		weeklyPanel.add(weeklyCenterPanel, BorderLayout.CENTER);
		weeklyCenterPanel.setLayout(new MigLayout("", "[]15[:100:100,grow]15[]",
				"[20:20]"));
		
		FormLabel recurEveryWeeklyLabel = new FormLabel();
		recurEveryWeeklyLabel.setText(messages.getString("RecurrenceForm.recurEveryLabel.text"));
		weeklyCenterPanel.add(recurEveryWeeklyLabel, "cell 0 0");
		
		weeklyIntervalCombo = new JComboBox(model.getWeeklyIntervals().toArray());
		weeklyIntervalCombo.setSelectedItem(model.getInterval());
		weeklyIntervalCombo.addItemListener(new WeeklyIntervalListener(this));
		weeklyCenterPanel.add(weeklyIntervalCombo, "cell 1 0,grow");
		
		FormLabel weekLabel = new FormLabel();
		weekLabel.setText(messages.getString("RecurrenceForm.weekLabel.text"));
		weeklyCenterPanel.add(weekLabel, "cell 2 0");
		
		FormPanel monthlyPanel = new FormPanel();
		monthlyPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		cardPanel.add(monthlyPanel, monthlyCard);
		monthlyPanel.setLayout(new MigLayout("", "[]15[:100:100px,grow]15[]", "[20:20]"));

		// show the card that matches the current recurrence type
		CardLayout cl = (CardLayout) (cardPanel.getLayout());
		// If none of the three types is set, no show call is made and CardLayout keeps its first
		// added card, the daily panel, visible.
		if (model.isDaily()) {
			cl.show(cardPanel, dailyCard);
		} else if (model.isWeekly()) {
			cl.show(cardPanel, weeklyCard);
		} else if (model.isMonthly()) {
			cl.show(cardPanel, monthlyCard);
		}

		FormLabel recurEveryMonthLabel = new FormLabel(messages.getString("RecurrenceForm.recurEveryMonth.text")); //$NON-NLS-1$
		monthlyPanel.add(recurEveryMonthLabel, "cell 0 0");

		monthlyIntervalCombo = new JComboBox(model.getMonthlyIntervals().toArray());
		monthlyIntervalCombo.setSelectedItem(model.getInterval());
		monthlyIntervalCombo
				.addItemListener(new MonthlyIntervalListener(this));
		monthlyPanel.add(monthlyIntervalCombo, "cell 1 0,grow");

		monthlyPanel.add(new FormLabel(messages.getString("RecurrenceForm.monthLabel.text")), "cell 2 0"); //$NON-NLS-1$ //$NON-NLS-2$
		// pack sizes the dialog to the freshly built content before focus is placed on the
		// interval box of the visible card.
		pack();

		if (model.isDaily()) {
			dailyIntervalCombo.requestFocusInWindow();
		} else if (model.isWeekly()) {
			weeklyIntervalCombo.requestFocusInWindow();
		} else if (model.isMonthly()) {
			monthlyIntervalCombo.requestFocusInWindow();
		}
	}

	/**
	 * Replaces the dialog content with a new build, used after a failed confirm and by listeners
	 * when the repeat type changes. The old panel is removed first so only one remains. Errors are
	 * cleared only after initComponents has read them, so the labels appear on this build and
	 * vanish on the next one.
	 */
	@Override
	public final void rebuild() {
		if (mainPanel != null) {
			remove(mainPanel);
		}
		initComponents();
		errors.clear();
	}

	/**
	 * Copies the model's occurrence count into the field, for example after a weekday toggle;
	 * setText fires the field's document listener, which is why the flag brackets the call.
	 */
	final void refreshOccurrences() {
		updatingOccurrences = true;
		occurrencesField.setText(
				model.getOccurrences());
		updatingOccurrences = false;
	}

	/**
	 * Same pattern for the end date: the picker is set from the model while updatingEndDate is
	 * raised, then the flag drops back to false.
	 */
	final void refreshEndDate() {
		updatingEndDate = true;
		endDatePicker.setDate(model.getEndDate());
		updatingEndDate = false;
	}

	/**
	 * Builds the result from the model's current state; it does not consult the confirmed flag.
	 */
	public final Recurrence getRecurrence() {
		return model.buildRecurrence();
	}

	/**
	 * Standalone launcher: it tries the system look and feel, printing and ignoring any failure,
	 * then opens a new-recurrence form with no existing recurrence, no parent window and the
	 * current date as begin date.
	 */
	public static void main(String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		try {
			// Must run first, since the form's app context is taken from it right after.
			InitDataSourceTest.init();
			RecurrenceForm frame =
					new RecurrenceForm(null, new Date(),
					null, FormMode.NEW_RECURRENCE, InitDataSourceTest.getAppContext());
			frame.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A failed validation keeps the dialog open: the exception's errors replace the current set
	 * and the content is rebuilt to show them, while confirmed stays false.
	 */
	@Override
	protected final void confirm() {
		try {
			model.validate();
			confirmed = true;
			dispose();
		} catch (ValidationException e) {
			errors = e.getErrors();
			rebuild();
		}
	}
	
	/**
	 * Closes with confirmed false, so isConfirmed reports the dialog as dismissed.
	 */
	@Override
	protected final void cancel() {
		this.confirmed = false;
		dispose();
	}

	public final boolean isConfirmed() {
		return confirmed;
	}
}
