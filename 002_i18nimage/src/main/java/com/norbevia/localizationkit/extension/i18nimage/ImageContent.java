package com.norbevia.localizationkit.extension.i18nimage;

import com.norbevia.localizationkit.ExternalProcessException;

/**
 * Anything drawn onto a RootImage. RootImage.save calls write on each item in the order it was
 * added.
 */
public interface ImageContent {
	/******************************************************************************
	 * Signature: void write()
	 * 
	 * Description: Write the ImageContent to to the RootImage container
	 * 
	 * Parameters: RootImage container - the RootImage object to which graphics 
	 *                                   are drawn on
	 *
	 * Returns: void
	 ******************************************************************************/
	public void write(RootImage container) throws ExternalProcessException;
}
