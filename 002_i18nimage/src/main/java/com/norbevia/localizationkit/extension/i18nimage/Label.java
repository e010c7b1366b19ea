/*
 * Draws one block of translated text onto a RootImage's Graphics2D, wrapped to the image width
 * inside the margins. ImageGenerator.generate sets the text for the current locale before
 * RootImage.save calls write. Font, size, colour and vertical offset come from the LabelTemplate.
 * Each ® or © in the text is drawn smaller and raised as a superscript.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Label implements ImageContent{
    private static final char REGISTERED_TRADEMARK = '\u00ae';
    private static final char COPYRIGHT = '\u00a9';
    private static final Pattern compiledRegex = Pattern.compile("["+REGISTERED_TRADEMARK+COPYRIGHT+"]");  
    /**
     * The superscript glyph size is this fraction of the base font size, so a 20-point label draws
     * its symbols at 13.6 points.
     */
    private static final double FONT_SUPERSCRIPT_SCALE = 0.68;
    /**
     * -1 means not yet computed. It is set from the first container this Label writes to and then
     * reused for every later write, including writes to another RootImage that shares this Label.
     */
    private int width = -1;
    private String text = null;//The String to write to the image
    private LabelTemplate template = null;
    
    public Label(LabelTemplate template){
        this.template = template;
    }
    
    public void setText(String text){
        this.text = text;
    }

    public void write(RootImage container){
        // RootImage.save stores the locale before calling write, so this method must only run from
        // save; the lowercased locale selects the fonts available for that language.
        String locale = container.getLocale().toLowerCase();
    	Font font = new Font(template.getFont(locale), template.getStyle(), template.getFontSize());
        ImageGenerator.printLog(getClass(), template.getType() + " Font is " + font.getFontName());
        
        Graphics2D g2d = container.getGraphics();
        g2d.setColor(template.getColor());
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setFont(font);
        
        if (width < 0){
        	// Wrap width is the image width minus a margin on each side, e.g. 400 - 2*10 = 380.
        	width = container.getWidth() - (container.getMargin()*2);
        }

    	// Only the right-to-left RootImage has this flag set, by ImageGenerator.generate for
    	// Arabic, Hebrew and Urdu locales.
    	if (container.isLocaleRTL()) {
    		// The start of the first line is the margin plus the template's y offset, so y=30 with
    		// margin 10 puts it 40 pixels down.
    		drawText(g2d, text, container.getMargin(), container.getMargin() + template.getY(), width, true);
    	} else {
    		drawText(g2d, text, container.getMargin(), container.getMargin() + template.getY(), width, false);
    	}
    }
    
	private static void drawText(Graphics2D g2d, String text, int x, int y, int width, boolean isRTL) {
		FontRenderContext frc = g2d.getFontRenderContext();
		// Create the styled text with the base font
		AttributedString styledText = new AttributedString(text);
		styledText.addAttribute(TextAttribute.FONT, g2d.getFont());
		
		// Create map with required attribute that need to be added
		HashMap<TextAttribute, Object> attrMap = new HashMap<TextAttribute, Object>();
		attrMap.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
		// The result is a float, so a 15-point font gives a 10.2-point superscript rather than a
		// rounded size.
		float superScriptSize = (float)(g2d.getFont().getSize() * FONT_SUPERSCRIPT_SCALE);
		attrMap.put(TextAttribute.SIZE, superScriptSize);
		Font superScriptFont = g2d.getFont().deriveFont(attrMap);

		// Find positon of all registered trademark symbol and assign above map.
		Matcher regexMatcher = compiledRegex.matcher(text);              
		while (regexMatcher.find()) {
			int superScriptPos = regexMatcher.start();
			// Only the one matched character is overridden; the base font set on the whole string
			// stays on every other character.
			styledText.addAttribute(TextAttribute.FONT, superScriptFont, superScriptPos, superScriptPos+1);
		}			

		AttributedCharacterIterator styledTextIterator = styledText.getIterator();
		LineBreakMeasurer measurer = new LineBreakMeasurer(styledTextIterator, frc);
		int verticalPos = y;	   
		// nextLayout consumes as many characters as fit in width and advances the measurer, so the
		// loop ends once every character has been placed on some line.
		while (measurer.getPosition() < text.length()) {
			TextLayout textLayout = measurer.nextLayout(width);
			if (isRTL) {
				// Right-aligns each line: with x=10, width=380 and a line advance of 200 the line
				// starts at 190.
				textLayout.draw(g2d, x + width - textLayout.getAdvance(), verticalPos);
			}
			else {
				textLayout.draw(g2d, x, verticalPos);
			}
			// The compound assignment narrows to int, so each line's fractional height is dropped
			// before the next line is positioned.
			verticalPos += textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading(); 
		}
	}
    
    public int getY(){
    	return template.getY();
    }
}
