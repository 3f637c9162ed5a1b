package com.solrero.finance.gui.desktop.resources.images;

/**
 * Anchor for the images of this package, loaded with {@code ImageResourceLoader.class.getResource(name)}.
 */
public class ImageResourceLoader {
}
