/*
 * Wraps a Properties object as a ResourceBundle; lookups and key listing read the stored reference
 * at call time, so later changes to that Properties object show through.
 */
package com.norbevia.localizationkit;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

class CCLPropertyBundle extends ResourceBundle
{
	//=========================================================================
	// Members
	//=========================================================================
	private Properties m_properties;

	//=========================================================================
	// Constructor
	//=========================================================================
	public CCLPropertyBundle(Properties properties)
    {
		m_properties = properties;
    }

	/*
	 * (non-Javadoc)
	 * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
	 */
	public Object handleGetObject( String key)
    {
        String value = null;
        
        // containsKey checks only the wrapped table, not its defaults list, so a key found only in
        // the defaults yields null.
        if ( m_properties.containsKey( key) )
        {
        	value = m_properties.getProperty( key);	
        }
        else
        {
        	// Returning null makes ResourceBundle try its parent bundle and finally throw
        	// MissingResourceException.
        	value = null;
        }
        
        return value;
    }

	/*
	 * (non-Javadoc)
	 * @see java.util.ResourceBundle#getKeys()
	 */
	public Enumeration getKeys()
    {
		return m_properties.propertyNames();
    }
}
