package com.norbevia.localizationkit.extension.i18nimage;

import com.norbevia.localizationkit.CCLMsgBase;
import com.norbevia.localizationkit.ExternalProcessException;

import javax.imageio.ImageIO;

/**
 * An ImageContent backed by a classpath image. The constructor loads it, so width and height hold
 * the real size from then on and never the -1 placeholders.
 */
public class Image extends CCLMsgBase implements ImageContent {
	private String src = null;//source location of the image
	private int x = 0;//the x coordinate for where to draw the image
	private int y = 0;//the y coordinate for where to draw the image
	
	private int width = -1;//image width
	private int height = -1;//image height
	protected java.awt.Image awtImage = null;//reference to the actual image object
	
	public Image(String src) throws ExternalProcessException{
		this(src, 0, 0);
	}
	
	public Image(String src, int x, int y) throws ExternalProcessException{
		this.src = src;
		this.x = x;
		this.y = y;
		load();
	}
	
	public void setCoordinate(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * src resolves relative to this class's package unless it starts with "/". A missing resource
	 * or an unreadable format reaches the caller as ExternalProcessException.
	 */
	private void load() throws ExternalProcessException{
		try{
			awtImage = ImageIO.read(getClass().getResource(src));
			height = awtImage.getHeight(null);
			width = awtImage.getWidth(null);
		}
		catch (Exception e){
			throw new ExternalProcessException("Error loading image: " + src, e);
		}
	}
	
	public String getSrc(){
		return src;
	}
	
	public void write(RootImage container) throws ExternalProcessException{
		// Draws through the container's graphics, which exist only while RootImage.save runs.
		container.getGraphics().drawImage(awtImage, x, y, null);
	}
	
	public int getHeight(){
		return height;
	}
	
	public int getWidth(){
		return width;
	}

}
