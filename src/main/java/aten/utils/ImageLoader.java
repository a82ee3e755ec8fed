/*
 * Loads images by file name from /resources/images/ on the class path, as a Toolkit Image or
 * wrapped in an ImageIcon.
 */
package aten.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * 工具类,负责加载指定的资源文件
 */
public class ImageLoader {
	public static Image loadImage(String fileName) {
		URL url = ImageLoader.class.getResource("/resources/images/" + fileName);
		Toolkit tk = Toolkit.getDefaultToolkit();
		return tk.getImage(url);
	}
	
	public static ImageIcon loadImageIcon(String fileName) {
		Image image = loadImage(fileName);
		return new ImageIcon(image);
	}
}
