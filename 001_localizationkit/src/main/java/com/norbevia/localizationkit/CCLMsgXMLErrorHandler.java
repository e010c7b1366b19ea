/*
 * Records SAX parse problems: both errors and fatal errors clear the valid flag and keep only the
 * latest exception, while warnings go to the inherited handler.
 */
package com.norbevia.localizationkit;

import org.dom4j.util.XMLErrorHandler;
import org.xml.sax.SAXParseException;

public class CCLMsgXMLErrorHandler extends XMLErrorHandler {

    private SAXParseException m_exception = null;
    private boolean m_isValid = true;

    public CCLMsgXMLErrorHandler() {
    }

    public void error(SAXParseException exception) {
        m_exception = exception;
        m_isValid = false;
    }

    public void fatalError(SAXParseException exception) {
        m_exception = exception;
        m_isValid = false;
    }

    public boolean isValid() {
        return m_isValid;
    }

    public String getMsg(String prefix) {
        String str = "";
        if ( m_exception != null )
            str = prefix + ":" + m_exception.getLineNumber() + ":" + m_exception.getColumnNumber() + ": " + m_exception.getMessage();
        return str;
    }

}
