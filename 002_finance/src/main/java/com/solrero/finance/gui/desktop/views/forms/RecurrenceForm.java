package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.exception.ValidationException;
import com.solrero.finance.core.transaction.bo.Recurrence;
import com.solrero.finance.core.transaction.bo.RecurrenceIssue;
import com.solrero.finance.gui.common.models.EditAction;
import com.solrero.finance.gui.common.models.RecurrenceModel;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.DatePicker;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.FormTextField;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.components.WeekdayToggle;
import com.solrero.finance.gui.desktop.theme.Colors;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.text.DateFormatSymbols;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that edits a Recurrence through a RecurrenceModel. The listeners in this package read and
 * write the package-private fields directly and call refresh to rebuild the whole layout.
 */
public class RecurrenceForm extends BaseDialog {

	/**
	 * The data model used for this form's components
	 */
	RecurrenceModel recurrenceModel;
	
	// whether the user confirmed the form by clicking ok
	private boolean confirmed = false;
	
	// date pickers and occurrences field of the footer panel
	DatePicker endDatePicker;
	DatePicker beginDatePicker;
	FormTextField occurrencesField;
	
	// frequency combos of the daily, weekly and monthly cards
	JComboBox dailyDayCombo;
	JComboBox weeklyDayCombo;
	JComboBox monthlyDayCombo;
	
	// toggle buttons to select weekdays on weekly recurrences
    private WeekdayToggle sundayToggle;
    private WeekdayToggle mondayToggle;
    private WeekdayToggle tuesdayToggle;
    private WeekdayToggle wednesdayToggle;
    private WeekdayToggle thursdayToggle;
    private WeekdayToggle saturdayToggle;
    private WeekdayToggle fridayToggle;

    // keeps references to cards identification, used when switching between different recurrence frequencies
    private String dailyCard = "DAILY";
    private String weeklyCard = "WEEKLY";
    private String monthlyCard = "MONTHLY";
	
	// point to BasePanel2s added to layout
    private BasePanel2 recurrenceCards;
    private BasePanel2 footerPanel;
    
    // flags set while occurrencesField and endDatePicker are updated from the model
    boolean updatingOccurrences;
	/**
	 * Listeners can check these flags to tell a change pushed from the model apart from user
	 * input.
	 */
	boolean updatingEndDate;
	
	/**
	 * General constructor, initializes all parameters
	 * 
	 * @param recurrence			the transaction's <code>Recurrence</code>
	 * @param beginDate				the transaction's date
	 * @param parent				the parent window
	 * @param action				<code>enum</code> indicating whether this is a new or an editing
	 * 								of an existing <code>Recurrence</code>
	 * @param ledger				the application's ledger
	 */
	public RecurrenceForm(Recurrence recurrence, Date beginDate, Window parent, 
			EditAction action, Ledger ledger){
		
		// BaseDialog constructor
		super(parent, null, ledger);

		// initialize model
		this.recurrenceModel = new RecurrenceModel(recurrence, beginDate, action);

		// set title
		this.setTitle(this.bundle.getString("RecurrenceForm.title"));

		// build layout components
		this.buildLayout();

	}

	/**
	 * Build and display GUI components
	 */
	@Override
	protected final void buildLayout() {

		// initialize contentPanel top Panel with a BorderLayout
		this.contentPanel = new BasePanel(new BorderLayout());
		// Every build creates a new contentPanel. refresh removes the previous one first so that
		// two panels never stack in the content pane.
		this.getContentPane().add(contentPanel);
		

		// ===================== RADIO BUTTONS ============================

		// add radio buttons panel
		BasePanel2 radioPanel = new BasePanel2();
		radioPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		contentPanel.add(radioPanel, BorderLayout.WEST);

		radioPanel.setLayout(new MigLayout("", "[]", "[]10[]10[]"));

		// Daily radio button
		RadioButton dailyRadio = new RadioButton(bundle.getString("RecurrenceForm.dailyRepeatRadioButton.text"));
		dailyRadio.setSelected(recurrenceModel.isDaily());
		dailyRadio.addItemListener(new DailyRepeatListener(this));
		radioPanel.add(dailyRadio, "cell 0 0");

		// weekly radio button
		RadioButton weeklyRadio = new RadioButton(bundle.getString("RecurrenceForm.weeklyRepeatRadioButton.text"));
		weeklyRadio.setSelected(recurrenceModel.isWeekly());
		weeklyRadio.addItemListener(new WeeklyRepeatListener(this));
		radioPanel.add(weeklyRadio, "cell 0 1");

		// monthly radio button
		RadioButton monthlyRadio = new RadioButton(bundle.getString("RecurrenceForm.monthlyRepeatRadioButton.text"));
		monthlyRadio.setSelected(recurrenceModel.isMonthly());
		monthlyRadio.addItemListener(new MonthlyRepeatListener(this));
		radioPanel.add(monthlyRadio, "cell 0 2");

		// add buttons to a group
		ButtonGroup frequencyGroup = new ButtonGroup();
		frequencyGroup.add(dailyRadio);
		frequencyGroup.add(weeklyRadio);
		frequencyGroup.add(monthlyRadio);


		// =================== FOOTER PANEL ===========================

		footerPanel = new BasePanel2();
		footerPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		contentPanel.add(footerPanel, BorderLayout.SOUTH);
		footerPanel.setLayout(new MigLayout("", 
				"[60:60]15[80:80]50[]15[80:80,grow]10[]", 
				"[]10[20][20][][20]10")); // TODO remove magic numbers

		// ----- small label displaying warnings on dialog -----
		boolean warningBegin = errors.contains(RecurrenceIssue.BEGIN_DATE_AFTER_END_DATE);
		boolean errorBeginNotSet = errors.contains(RecurrenceIssue.BEGIN_DATE_NOT_DEFINED);

		TextLabel warningLabel = new TextLabel();
		warningLabel.setVisible(warningBegin || errorBeginNotSet);
		// When both issues are present, the begin-after-end message wins because only one text
		// fits the label.
		if (warningBegin) {
			warningLabel.setText(bundle.getString("RecurrentTransaction.beginDateAfterEndDate"));
		} else if (errorBeginNotSet) {
			warningLabel.setText(bundle.getString("RecurrentTransaction.beginDateNotDefined"));
		}
		warningLabel.setForeground(Colors.warning);
		// hidemode 3 makes the hidden label take no space, so the footer does not keep an empty
		// row.
		footerPanel.add(warningLabel, "cell 0 0 2 1, hidemode 3");
		
		// ---------- begin label ---------
		TextLabel beginLabel = new TextLabel();
		beginLabel.setText(bundle.getString("RecurrenceForm.beginLabel.text"));
		footerPanel.add(beginLabel, "cell 0 1,alignx center");

		// One group keeps the three end options exclusive: no end, a number of occurrences, or an
		// end date.
		ButtonGroup endRadioGroup = new ButtonGroup();

		// ---------- no end... ---------
		RadioButton noEndDateRadioButton = new RadioButton(
				bundle.getString("RecurrenceForm.noEndDateRadioButton.text"),
				recurrenceModel.isNoEnd());
		noEndDateRadioButton.addItemListener(new NoEndDateListener(this));
		endRadioGroup.add(noEndDateRadioButton);
		footerPanel.add(noEndDateRadioButton, "cell 2 1");

		// -------- begin field ---------
		// add a date picker to select the recurrence's begin date
		this.beginDatePicker = new DatePicker(recurrenceModel.getBeginDate(), config.getLocale(), config.getDateFormat());
		this.beginDatePicker.addActionListener(new BeginDatePickerListener(this));
		footerPanel.add(beginDatePicker, "cell 1 1,grow");

		// ---------- ... or ... ---------
		RadioButton ocurrencesRadioButton = new RadioButton(
				bundle.getString("RecurrenceForm.ocurrencesRadioButton.text"),
				recurrenceModel.isOccurrences());
		ocurrencesRadioButton.addItemListener(new OccurrencesRadioListener(this));
		endRadioGroup.add(ocurrencesRadioButton);
		footerPanel.add(ocurrencesRadioButton, "cell 2 2");

		// ---------- occurrences textfield and label ----------
		this.occurrencesField = new FormTextField(recurrenceModel.getOccurrences());
		this.occurrencesField.setPreferredSize(new Dimension(50,0));
		this.occurrencesField.getDocument().addDocumentListener(new OccurrencesDocumentListener(this));
		// The group and the occurrences radio button are passed so the listener can act on the end
		// option while the user types.
		this.occurrencesField.addKeyListener(new OccurrencesKeyListener(this, endRadioGroup, ocurrencesRadioButton));
		footerPanel.add(this.occurrencesField, "flowx,cell 3 2,alignx left,growy");

		TextLabel occurrencesLabel = new TextLabel(
				bundle.getString("RecurrenceForm.occurencesLabel.text"));
		footerPanel.add(occurrencesLabel, "cell 4 2,grow");

		// ---------- small label displaying warnings on dialog -----
		boolean errorsEndDateInFuture = errors.contains(RecurrenceIssue.END_DATE_FAR_IN_FUTURE);
		
		TextLabel warningEndDateLabel = new TextLabel();
		warningEndDateLabel.setVisible(errorsEndDateInFuture);
		warningEndDateLabel.setText(bundle.getString("RecurrentTransaction.endDateFarInFuture"));
		warningEndDateLabel.setForeground(Colors.warning);
		footerPanel.add(warningEndDateLabel, "hidemode 3,cell 3 3 2 1");
		
		// ---------- ... or ... ---------
		RadioButton endDateRadioButton = new RadioButton(
				bundle.getString("RecurrenceForm.endDateRadioButton.text"),
				recurrenceModel.isEndDate());
		endDateRadioButton.addItemListener(new EndDateRadioListener(this));
		footerPanel.add(endDateRadioButton, "cell 2 4");
		endRadioGroup.add(endDateRadioButton);

		// ------------- ok button --------------
		FormButton okButton = new FormButton(bundle.getString("RecurrenceForm.okButton.text"));
		// Enter anywhere in the dialog triggers OK.
		this.getRootPane().setDefaultButton(okButton); // make ok default button
		okButton.requestFocus();
		footerPanel.add(okButton, "tag ok, cell 0 4, sizegroup btn");
		okButton.addActionListener(new OkButtonListener(this));

		// ------------- cancel button ----------
		FormButton cancelButton = new FormButton(bundle.getString("RecurrenceForm.cancelButton.text"));
		footerPanel.add(cancelButton, "tag cancel, cell 0 4, sizegroup btn");
		cancelButton.addActionListener(new CancelButtonListener(this));

		// -------------- end date field ---------
		// adds a date picker to choose the recurrence's end date
		this.endDatePicker = new DatePicker(recurrenceModel.getEndDate(), config.getLocale(), config.getDateFormat());
		this.endDatePicker.addActionListener(new RecurrenceDatePickerListener(this));
		// add mouse listener to each of endDatePicker's components
		Component[] comp = endDatePicker.getComponents();
		// Mouse events reach the innermost component under the cursor, not the picker container.
		// Each child therefore gets its own listener so that a click anywhere on the picker is
		// seen.
		for (int i = 0; i < comp.length; i++){
			comp[i].addMouseListener(new RecurrenceRadioMouseListener(this, endRadioGroup, endDateRadioButton));
		}
		footerPanel.add(endDatePicker, "cell 3 4,grow");


		// =========== CENTER PANEL ===================

		// ---------- card layout object which receives the different recurrence panels ---------
		this.recurrenceCards = new BasePanel2();
		recurrenceCards.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		contentPanel.add(recurrenceCards, BorderLayout.CENTER);

		// Cards are switched by the name strings dailyCard, weeklyCard and monthlyCard. Those
		// names must match the ones used in add.
		this.recurrenceCards.setLayout(new CardLayout(0, 0));

		// ----------- daily recurrence card definition ------------
		BasePanel2 recurEveryDay = new BasePanel2();
		recurEveryDay.setBorder(new EmptyBorder(10, 10, 0, 10));
		this.recurrenceCards.add(recurEveryDay, dailyCard);

		recurEveryDay.setLayout(new MigLayout("", "[]15[:100:100,grow]15[]", "[20:20]"));	// TODO remove magic numbers

		// ------------ recur every... ------------
		TextLabel recurEveryDayLabel = new TextLabel();
		recurEveryDayLabel.setText(bundle.getString("RecurrenceForm.recurEveryLabel.text"));
		recurEveryDay.add(recurEveryDayLabel, "cell 0 0,alignx trailing");

		this.dailyDayCombo = new JComboBox(recurrenceModel.getDailyValues().toArray());
		// A non-editable JComboBox ignores setSelectedItem for a value not in its list. A value
		// outside getDailyValues leaves the default selection in place.
		this.dailyDayCombo.setSelectedItem(recurrenceModel.getSelectedValue());
		this.dailyDayCombo.addItemListener(new RecurrenceComboListener(this));
		recurEveryDay.add(this.dailyDayCombo, "cell 1 0,grow");

		// ------------- days label -------------
		TextLabel dayLabel = new TextLabel();
		dayLabel.setText(bundle.getString("RecurrenceForm.dayLabel.text"));
		recurEveryDay.add(dayLabel, "cell 2 0");

		// ----------- weekly recurrences panel definition -----------
		BasePanel2 recurEveryWeek = new BasePanel2();
		this.recurrenceCards.add(recurEveryWeek, weeklyCard);
		recurEveryWeek.setLayout(new BorderLayout(0, 0));

		// ----------- weekdays panel -----------
		BasePanel2 weekdaysPanel = new BasePanel2();
		weekdaysPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		recurEveryWeek.add(weekdaysPanel, BorderLayout.NORTH);
		weekdaysPanel.setLayout(new MigLayout("", "[][][][]", "[][][]"));

		// get localized weekdays names list
		String[] weekdays = DateFormatSymbols.getInstance(config.getLocale()).getWeekdays();

		// create weekdays toggles
		this.sundayToggle = new WeekdayToggle(weekdays[1], recurrenceModel.isSunday());
		this.sundayToggle.addItemListener(new RecurrenceToggleListener(this));
		weekdaysPanel.add(sundayToggle, "cell 0 1");

		// ------------- weekdays label for error dialog ---------------
		TextLabel warningSundayLabel = new TextLabel();
		warningSundayLabel.setVisible(errors.contains(RecurrenceIssue.WEEKDAY_NOT_DEFINED));
		warningSundayLabel.setText(bundle.getString("RecurrentTransaction.weekdayNotDefined"));
		warningSundayLabel.setForeground(Colors.warning);
		// The warning spans all four columns of row 0, above the toggles in rows 1 and 2.
		weekdaysPanel.add(warningSundayLabel, "hidemode 3,cell 0 0 4 1,alignx left");

		this.mondayToggle = new WeekdayToggle(weekdays[2], recurrenceModel.isMonday());
		this.mondayToggle.addItemListener(new MondayToggleListener(this));
		weekdaysPanel.add(mondayToggle, "cell 1 1");

		this.tuesdayToggle = new WeekdayToggle(weekdays[3], recurrenceModel.isTuesday());
		this.tuesdayToggle.addItemListener(new TuesdayToggleListener(this));
		weekdaysPanel.add(tuesdayToggle, "cell 2 1");

		this.wednesdayToggle = new WeekdayToggle(weekdays[4], recurrenceModel.isWednesday());
		this.wednesdayToggle.addItemListener(new WednesdayToggleListener(this));
		weekdaysPanel.add(wednesdayToggle, "cell 3 1");

		this.thursdayToggle = new WeekdayToggle(weekdays[5], recurrenceModel.isThursday());
		this.thursdayToggle.addItemListener(new ThursdayToggleListener(this));
		weekdaysPanel.add(thursdayToggle, "cell 0 2");

		this.fridayToggle = new WeekdayToggle(weekdays[6], recurrenceModel.isFriday());
		this.fridayToggle.addItemListener(new FridayToggleListener(this));
		weekdaysPanel.add(fridayToggle, "cell 1 2");

		this.saturdayToggle = new WeekdayToggle(weekdays[7], recurrenceModel.isSaturday());
		this.saturdayToggle.addItemListener(new SaturdayToggleListener(this));
		weekdaysPanel.add(saturdayToggle, "cell 2 2");

		// ----------- weekly recurrence options panel --------------
		BasePanel2 weeklyOptionsPanel = new BasePanel2();
		weeklyOptionsPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
		recurEveryWeek.add(weeklyOptionsPanel, BorderLayout.CENTER);

		weeklyOptionsPanel.setLayout(new MigLayout("", "[]15[:100:100,grow]15[]", "[20:20]"));	// TODO remove magic number

		// -------------- recur every ... --------------
		TextLabel recurEveryWeekLabel = new TextLabel();
		recurEveryWeekLabel.setText(bundle.getString("RecurrenceForm.recurEveryLabel.text"));
		weeklyOptionsPanel.add(recurEveryWeekLabel, "cell 0 0");

		this.weeklyDayCombo = new JComboBox(this.recurrenceModel.getWeeklyValues().toArray());
		this.weeklyDayCombo.setSelectedItem(this.recurrenceModel.getSelectedValue());
		this.weeklyDayCombo.addItemListener(new RecurrenceWeeklyComboListener(this));
		weeklyOptionsPanel.add(this.weeklyDayCombo, "cell 1 0,grow");

		// ---------------- weeks ----------------
		TextLabel weekLabel = new TextLabel();
		weekLabel.setText(bundle.getString("RecurrenceForm.weekLabel.text"));
		weeklyOptionsPanel.add(weekLabel, "cell 2 0");

		// ---------- monthly options panel ----------
		BasePanel2 recurEveryMonth = new BasePanel2();
		recurEveryMonth.setBorder(new EmptyBorder(10, 10, 0, 10));
		this.recurrenceCards.add(recurEveryMonth, monthlyCard);
		recurEveryMonth.setLayout(new MigLayout("", "[]15[:100:100px,grow]15[]", "[20:20]"));	// TODO remove magic number

		// show card correspondent to selected frequency on recurrenceForm opening
		CardLayout layout = (CardLayout) this.recurrenceCards.getLayout();
		if (recurrenceModel.isDaily()) {
			layout.show(this.recurrenceCards, dailyCard);
		} else if (recurrenceModel.isWeekly()) {
			layout.show(recurrenceCards, weeklyCard);
		} else if (recurrenceModel.isMonthly()) {
			layout.show(recurrenceCards, monthlyCard);
		}

		// recur every ... months
		TextLabel recurEveryMonthLabel = new TextLabel(bundle.getString("RecurrenceForm.recurEveryMonth.text"));
		recurEveryMonth.add(recurEveryMonthLabel, "cell 0 0");

		this.monthlyDayCombo = new JComboBox(this.recurrenceModel.getMonthlyValues().toArray());
		this.monthlyDayCombo.setSelectedItem(this.recurrenceModel.getSelectedValue());
		this.monthlyDayCombo.addItemListener(new RecurrenceMonthlyComboListener(this));
		recurEveryMonth.add(this.monthlyDayCombo, "cell 1 0,grow");

		// months label
		TextLabel monthLabel = new TextLabel(bundle.getString("RecurrenceForm.monthLabel.text"));
		recurEveryMonth.add(monthLabel, "cell 2 0");

		// layouts all GUI components
		this.pack();

		// set focus on appropriate field of the selected radio button
		if (recurrenceModel.isDaily()) {
			// Focus is requested after pack because requestFocusInWindow needs the component to be
			// displayable. Only the combo of the visible card is focused.
			this.dailyDayCombo.requestFocusInWindow();
		} else if (recurrenceModel.isWeekly()) {
			this.weeklyDayCombo.requestFocusInWindow();
		} else if (recurrenceModel.isMonthly()) {
			this.monthlyDayCombo.requestFocusInWindow();
		}

	}
	
    /**
     * Refreshes the form. Used to update form when user selects different frequencies or check for 
     * errors after confirming form.
     */
    @Override
    public final void refresh() {

    	// remove panels to rebuild layout
    	if (this.contentPanel != null) {
    		// JDialog.remove forwards to the content pane, where buildLayout added the panel.
    		this.remove(this.contentPanel);
    	}

        // rebuild the layout, refreshing the panels affected by change
        this.buildLayout();

        // clear old errors
        this.errors.clear();
    }


    //================================= METHODS ===================================================

    final void updateOccurrencesField() {
		// The flag stays raised only for the duration of setText, so the document listener sees it
		// during the change it triggers.
		this.updatingOccurrences = true;
		this.occurrencesField.setText(this.recurrenceModel.getOccurrences());
		this.updatingOccurrences = false;
	}

    final void updateEndDateField() {
    	// Same guard as updateOccurrencesField, for the events that setDate raises on the end date
    	// picker.
    	this.updatingEndDate = true;
    	this.endDatePicker.setDate(this.recurrenceModel.getEndDate());
    	this.updatingEndDate = false;
	}

    public final Recurrence getRecurrence() {
    	// Builds a new Recurrence from the current model state. Callers use it after isConfirmed
    	// returns true.
    	return this.recurrenceModel.build();
    }
    
	/** Start program here, for testing purposes only. */
	public static void main (String[] args) {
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
        	InitDataSourceTest.initDataSource();

        	// No recurrence and no parent window. The model starts from a new recurrence that
        	// begins today.
        	RecurrenceForm frame = new RecurrenceForm(null, new Date(), null, EditAction.NEW_RECURRENCE, InitDataSourceTest.getLedger());
        	frame.display();
        } catch (Exception e) {
        	e.printStackTrace(); // TODO proper error handling/logging
        }

    }

	@Override
	protected final void onConfirm() {
    	// The dialog closes only when validation passes. On failure the issues are stored and the
    	// form is rebuilt so the warning labels appear while the dialog stays open.
    	try {
    		this.recurrenceModel.validate();
    		this.confirmed = true;
    		dispose();
    	} catch (ValidationException ve) {
    		this.errors = ve.getErrors();
    		refresh();
    	}
	}

	@Override
	protected final void onCancel() {
		// Closing by cancel always leaves confirmed false, even if an earlier OK attempt failed
		// validation.
		this.confirmed = false;
	    dispose();
	    
	}

	public final boolean isConfirmed() {
		return this.confirmed;
	}

	// reloads the occurrences field and the end date picker from the model
	static void refreshEndFields(RecurrenceForm form) {
		// Both end fields are reloaded so the occurrences text and the end date picker again match
		// the model.
		form.updateOccurrencesField();
		form.updateEndDateField();
	}

}
