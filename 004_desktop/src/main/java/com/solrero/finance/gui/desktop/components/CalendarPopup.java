/*
 * A date picker set up for display. It uses a strict, non-lenient date format and the given
 * locale, and its editor cannot be typed into, so dates are picked from the popup. It has smaller
 * fonts and padding, a narrower calendar button and a today link that commits today's date. Each
 * cosmetic tweak that depends on the picker's child layout sits in a try block, so a different
 * layout only leaves the default look.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JButton;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXHyperlink;

public class CalendarPopup extends JXDatePicker {

    private SimpleDateFormat dateFormat = null;

    public CalendarPopup(Date date, Locale locale, SimpleDateFormat dateFormat) {
        super();
        this.dateFormat = dateFormat;
        // This changes the caller's SimpleDateFormat object itself, not a copy, so the caller sees
        // the strict setting too.
        this.dateFormat.setLenient(false); // Do not allow non-valid dates to be entered
        setFormats(new DateFormat[] { this.dateFormat });
        setLocale(locale);
        getEditor().setEditable(false);
        setFont(Fonts.STANDARD_FONT_12);
        // Reduce calendar button size
        try {
            // Assumes the picker's second child is the calendar button. If it is not, the cast
            // throws, and the catch below keeps the default button.
            JButton calendarButton = (JButton)getComponent(1);
            int height = (int)calendarButton.getPreferredSize().getHeight();
            // Only the width shrinks to 22; the height stays at the look-and-feel's preferred
            // height.
            calendarButton.setPreferredSize(new Dimension(22, height));
            calendarButton.setOpaque(ComponentUtilities.getButtonOpacity());
        } catch (Exception ex) {
            // Ignore, do nothing
        }
        getMonthView().setFont(Fonts.STANDARD_FONT_11);
        getMonthView().setBoxPaddingX(5);
        getMonthView().setBoxPaddingY(2);
        // The date is set after the formats and locale, so the editor shows it in the strict
        // format.
        setDate(date);
        // Need to add method to today link
        try {
            ((JXHyperlink)getLinkPanel().getComponent(0)).addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Setting today's date alone would not commit it. Running the picker's
                    // "datePickerCommit" action next makes the today link behave like a normal
                    // date selection.
                    setDate(new Date());
                    Action action = getActionMap().get("datePickerCommit");
                    action.actionPerformed(e);
                    
                }
            });
        } catch (Exception ex) {
            // Ignore, do nothing
        }
    }
}
