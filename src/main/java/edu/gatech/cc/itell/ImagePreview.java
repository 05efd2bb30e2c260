/*
 * Previews the image selected in a JFileChooser: the chooser's selection events set the thumbnail,
 * and painting centers it.
 */
package edu.gatech.cc.itell;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * The chooser's accessory: a thumbnail, at most 90 pixels wide, of the selected file.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
	private ImageIcon thumbnail;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(100, 50));
		fc.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Only a new selection changes the thumbnail; other chooser properties are ignored.
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
			return;
		File file = (File) e.getNewValue();
		// Cleared first, so a null or non-image selection shows nothing.
		thumbnail = null;
		if (file != null && MediaFilter.accepts(MediaFilter.EXTENSIONS, file)) {
			ImageIcon icon = new ImageIcon(file.getPath());
			// Width -1 keeps the aspect ratio: a 180x120 image becomes 90x60.
			thumbnail = icon.getIconWidth() > 90
				? new ImageIcon(icon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT))
				: icon;
		}
		repaint();
	}

	/** The thumbnail shown, or null. */
	public ImageIcon getThumbnail() {
		return thumbnail;
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail != null) {
			// Clamped at 0, so a thumbnail larger than the component starts at its top-left
			// corner.
			int x = Math.max(getWidth() / 2 - thumbnail.getIconWidth() / 2, 0);
			int y = Math.max(getHeight() / 2 - thumbnail.getIconHeight() / 2, 0);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
