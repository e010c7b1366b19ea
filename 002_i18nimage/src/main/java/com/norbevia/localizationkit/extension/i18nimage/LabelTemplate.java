/*
 * Resolves a label's drawing settings from the merged properties at each call, using keys prefixed
 * with the label type, such as "product.size" or "legal.color". Nothing is cached, so values
 * always reflect the Properties object passed in.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class LabelTemplate{
    public enum Style{ 
        PLAIN, BOLD
    }
    
    private String type = null;
    private int style = 0;
    private Color defaultColor = null;
    private Properties props = null;
    
    public LabelTemplate(String type, Properties props, Style style, Color defaultColor){
        this.type = type;
        this.props = props;
        // The enum is turned once into the java.awt.Font style constant that Label passes to the
        // Font constructor.
        this.style = style.equals(Style.BOLD) ? Font.BOLD : Font.PLAIN;
        this.defaultColor = defaultColor;
    }
    
    public String getType(){
        return type;
    }
    
    public int getFontSize(){
        //parse the font size to an int
        return Integer.parseInt(props.getProperty(type + ".size"));
    }
    
    public int getY(){
        //parse the y coordinate to an int
        return Integer.parseInt(props.getProperty(type + ".y"));
    }
    
    public int getStyle(){
        return style;
    }
    
    public Color getColor(){
    	// Lookup order is "<type>.color", then the general "color", then the constructor default;
    	// Color.decode accepts forms such as "#808080" or "0x808080".
    	Color result = defaultColor;
    	
    	// use the type-specific color, falling back to the general color
    	String colorValue = props.getProperty(type + ".color");
    	if (colorValue==null || colorValue.isEmpty()) {
    		colorValue = props.getProperty("color");
    	}
    	if (colorValue!=null && !colorValue.isEmpty()) {
    		result = Color.decode(colorValue);
    	}
    	
    	return result;
    }
    
    

    public String getFont(String locale){

    	String font = null;
    	
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            
         // Register the bundled Andalewt font
         try (InputStream fontStream = this.getClass().getResourceAsStream("fonts/Andalewt.ttf")) {
         	boolean success = ge.registerFont( Font.createFont(Font.PLAIN, fontStream));
         	if (success){
         		ImageGenerator.printLog(getClass(), "Sucessfully registered font: "+ "Andalewt.ttf");
         	} else {
         		ImageGenerator.printLog(getClass(), "Unable to register font: "+ "Andalewt.ttf");
         	}
         } 
         catch(Exception e) {
        	 ImageGenerator.printLog(getClass(), "An error occuring registering font: "+ "Andalewt.ttf");
         }

    	// One of the two font keys must be present, otherwise fontNames is null and the split
    	// below throws NullPointerException.
    	String fontNames = props.getProperty(type + ".font");
    	if(fontNames == null) {
    		fontNames = props.getProperty("font");
    	}
		List<String> availableFonts = Arrays.asList(ge.getAvailableFontFamilyNames(new Locale(locale)));
		
		// check for the first font listed that is available
		for (String fontName : fontNames.split("\\,")) {
			int idx = availableFonts.indexOf(fontName);
			if (idx!=-1) {
				font = availableFonts.get(idx);
				break;
			}
		}
		
    	return font;
    }
}
