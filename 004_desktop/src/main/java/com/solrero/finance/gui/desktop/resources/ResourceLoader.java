package com.solrero.finance.gui.desktop.resources;

/**
 * Anchor for the resources of this package, loaded with {@code ResourceLoader.class.getResource(name)}.
 */
public class ResourceLoader {
}
