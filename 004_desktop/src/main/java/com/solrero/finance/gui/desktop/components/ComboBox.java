package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class ComboBox extends JComboBox<Object> {

    private static final Font LABEL_FONT = Fonts.STANDARD_FONT_12;

    // true while the combo box itself writes the selected item into its editor
    private boolean configuringEditor = false;

    public ComboBox(ComboBoxModel<Object> model) {
        super(model);
        setFont(LABEL_FONT);
    }

    public ComboBox(Object[] items) {
        super(items);
        setFont(LABEL_FONT);
    }

    @Override
    public void configureEditor(ComboBoxEditor editor, Object item) {
        configuringEditor = true;
        try {
            super.configureEditor(editor, item);
        } finally {
            configuringEditor = false;
        }
    }

    /**
     * Document for the editor of an editable combo box: while the user types, the item starting
     * with the typed text (the selected one, otherwise the first in the list) is selected and the rest
     * of its text is filled in and highlighted. Text that matches no item is kept as typed.
     */
    public static class AutoSelection extends PlainDocument {

        private final ComboBox comboBox;
        private boolean selecting = false;

        public AutoSelection(ComboBox comboBox) {
            this.comboBox = comboBox;
            // Show the item that is already selected
            Object selectedItem = comboBox.getSelectedItem();
            if (selectedItem != null) {
                try {
                    super.insertString(0, selectedItem.toString(), null);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void insertString(int offset, String str, AttributeSet attributeSet) throws BadLocationException {
            super.insertString(offset, str, attributeSet);
            if (selecting || comboBox.configuringEditor || str == null || str.isEmpty()) {
                return;
            }
            String typedText = getText(0, getLength());
            Object item = lookupItem(typedText);
            if (item == null) {
                return;
            }
            selecting = true;
            try {
                comboBox.setSelectedItem(item);
                // Complete the typed text with the rest of the item text
                super.remove(0, getLength());
                super.insertString(0, item.toString(), attributeSet);
            } finally {
                selecting = false;
            }
            highlightCompletedText(typedText.length());
        }

        /**
         * Returns the selected item if it starts with the text, otherwise the first such item of the model
         */
        private Object lookupItem(String text) {
            if (text.isEmpty()) {
                return null;
            }
            Object selectedItem = comboBox.getSelectedItem();
            if (selectedItem != null && startsWithIgnoreCase(selectedItem.toString(), text)) {
                return selectedItem;
            }
            ComboBoxModel<Object> model = comboBox.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                Object item = model.getElementAt(i);
                if (item != null && startsWithIgnoreCase(item.toString(), text)) {
                    return item;
                }
            }
            return null;
        }

        private boolean startsWithIgnoreCase(String itemText, String text) {
            return itemText.regionMatches(true, 0, text, 0, text.length());
        }

        private void highlightCompletedText(int start) {
            Component editorComponent = comboBox.getEditor().getEditorComponent();
            if (editorComponent instanceof JTextComponent && ((JTextComponent) editorComponent).getDocument() == this) {
                JTextComponent editor = (JTextComponent) editorComponent;
                editor.setCaretPosition(getLength());
                editor.moveCaretPosition(Math.min(start, getLength()));
            }
        }
    }
}
