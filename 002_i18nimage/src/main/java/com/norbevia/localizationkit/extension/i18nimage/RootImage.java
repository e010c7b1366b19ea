package com.norbevia.localizationkit.extension.i18nimage;

import com.norbevia.localizationkit.ExternalProcessException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * A background image plus the contents drawn over it. Its src loads as the background and fixes
 * the output size.
 */
public class RootImage extends Image {
	
	private int margin = 0;
	private String type = null;
	private ArrayList <ImageContent> imageContents = new ArrayList<>();
	private Graphics2D g2d = null;
	private String locale = null;
	private boolean isLocaleRTL = false;
	
	public void setLocaleRTL(boolean isLocaleRTL) {
		this.isLocaleRTL = isLocaleRTL;
	}
	
	public boolean isLocaleRTL() {
		return this.isLocaleRTL;
	}
	
	public RootImage(String type, String src, int margin) throws ExternalProcessException{
		super(src, 0, 0);
		this.type = type;
		this.margin = margin;
	}
	
	public int getMargin(){
		return margin;
	}
	
	public String getLocale(){
		return locale;
	}

	/**
	 * locale is set first because Label.write reads it while drawing.
	 */
	public void save(String locale, String file) throws ExternalProcessException{
		this.locale = locale;
		//write the image itself and then go through each of the ImageContent and write them to the container
		int imgWidth = awtImage.getWidth(null);
		int imgHeight = awtImage.getHeight(null);
		// TYPE_INT_RGB has no alpha channel, so transparent parts of the background come out
		// black.
		BufferedImage bufImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		g2d = bufImg.createGraphics();
		// The background is drawn first, then the contents in add order, so later contents paint
		// over earlier ones.
		write(this);
		
		for(ImageContent imageContent : imageContents){
			imageContent.write(this);
		}
		g2d.dispose();
		
		ImageGenerator.printLog(getClass(), "Writing file " + file);
		try{
			//If the directory doesn't exist create it
			createParentDir(file);
			
			File image = new File(file);
			ImageIO.write(bufImg,type,image);
		}
		catch(IOException e){
			throw new ExternalProcessException("Error saving image to file: " + file, e);
		}
		ImageGenerator.printLog(getClass(), "Finished Writing file " + file);
	}

	/******************************************************************************
	 * Signature: Graphics2D getGraphics()
	 * 
	 * Description: Return the java.awt.Graphics2D object used to draw on the
	 *              image being saved.
	 *
	 * Parameters: None
	 * Returns: java.awt.Graphics2D object
	 ******************************************************************************/
	public Graphics2D getGraphics(){
		// Null until the first save, so contents can draw only during save.
		return g2d;
	}
	
	public void add(ImageContent imageContent){
		imageContents.add(imageContent);
	}
}
