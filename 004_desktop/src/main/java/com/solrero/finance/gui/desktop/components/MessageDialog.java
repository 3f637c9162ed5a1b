/*
 * A borderless, self-closing message popup. The constructor builds a raised panel holding one
 * styled label, sizes it and centres it on the screen. It then shows the popup and starts a Swing
 * Timer that disposes it after time milliseconds.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.gui.desktop.style.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class MessageDialog extends JDialog {
	public MessageDialog(String message, Font font, Color fontColor, int time) {
		this.setLayout(new BorderLayout());
		this.setUndecorated(true);
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		mainPanel.setBackground(Colors.BACKGROUND_RANGE_END);
		this.add(mainPanel);
		Label lbl = new Label(message);
		lbl.setFont(font);
		lbl.setBorder(new EmptyBorder(20, 20, 20, 20));
		lbl.setForeground(fontColor);
		mainPanel.add(lbl);
		this.pack();
		this.setLocationRelativeTo(null);
		// The no-argument JDialog is not modal, so this call returns at once and the timer below
		// gets started.
		this.setVisible(true);
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		};
		// With time 3000, the popup is disposed about three seconds after it is shown.
		new Timer(time, taskPerformer).start();
	}
}
