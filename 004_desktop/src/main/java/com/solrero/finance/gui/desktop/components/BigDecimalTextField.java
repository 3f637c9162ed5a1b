package com.solrero.finance.gui.desktop.components;

import java.text.DecimalFormat;
import java.text.ParseException;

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
				if (getLength() < precision + 1) {
					String text = new StringBuilder().append(getText(0, getLength())).append(str).toString();
					decimalFormat.parse(text);
					super.insertString(offset, str, attr);
				}
			} catch (ParseException e) {
				// Do nothing
			}
		}
	}

}
