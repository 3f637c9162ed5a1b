/*
 * A text field whose document only accepts typed or pasted text when the whole result can still be
 * parsed by the supplied DecimalFormat. An edit is also refused once the field already holds
 * precision + 1 characters. Refused edits are dropped silently, so the field keeps its previous
 * text.
 */
package com.solrero.finance.gui.desktop.components;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class BigDecimalTextField extends TextField {

	private int precision;
	private DecimalFormat decimalFormat = null;

	public BigDecimalTextField(int precision, DecimalFormat decimalFormat) {
		super();
		this.precision = precision;
		this.decimalFormat = decimalFormat;
		setDocument(new BigDecimalPlainDocument());
	}

	private class BigDecimalPlainDocument extends PlainDocument {
		@Override
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			if (str == null) {
				return;
			}
			try {
				// The limit is checked against the length before the insert. A field with
				// precision 5 accepts inserts while it holds up to 6 characters.
				if (getLength() < precision + 1) {
					String text = new StringBuilder(getText(0, getLength())).insert(offset, str).toString();
					ParsePosition position = new ParsePosition(0);
					decimalFormat.parse(text, position);
					// The parse must use up the whole new text, with one exception: text ending in
					// a single leftover grouping separator passes. For example, with ',' as the
					// separator, "1," stops at index 1 and the leftover "," is accepted, so the
					// user can go on to type "1,000".
					if (position.getIndex() != text.length() && !text.substring(position.getIndex()).equals(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()))) {
						throw new ParseException(text, position.getIndex());
					}
					super.insertString(offset, str, attr);
				}
			} catch (ParseException e) {
				// Do nothing
			}
		}
	}

}
