/*
 * Mouse listener for a CategorySection's header arrow: every click calls
 * CategoryGraphsPanel.toggleSection with that section's owner and type.
 */
package com.solrero.finance.gui.desktop.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeaderClickListener extends MouseAdapter {
	private CategorySection section;

	HeaderClickListener(CategorySection section) {
		this.section = section;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		CategoryGraphsPanel.toggleSection(section.owner, section.type);
	}
}
