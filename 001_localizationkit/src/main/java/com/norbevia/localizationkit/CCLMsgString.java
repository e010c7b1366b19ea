package com.norbevia.localizationkit;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * One message item of a message file. Items sort by getHashCode(), and two items with equal hash
 * codes are treated as duplicates and abort the run.
 */
public class CCLMsgString extends CCLMsgBase implements Comparable
{
    // member variable
    private long m_hashCode = 0;
    private String m_compName = null;
    private String m_sectName = null;
    private String m_msgName = null;
    private String m_sectType = null;
    private String m_msgType = null;
    private String m_msgErrCode = null;
    private String m_msgString = null;
    private String m_whiteSpace = null;
    private int  m_msgStringUTF8Length = 0;
    private byte[] m_msgStringUTF8Byte = null;
    
    public final static String SECT_TYPE_MESSAGE = "Messages";
    private static final String PREFIX_MSG_SEPARATOR = " ";
      
    public CCLMsgString()
    {
        super();
    }
    
    /**
     * Returns the hash code for the message string, computed lazily.
     * The bits above the lowest 20 contain a hash of Component and Section,
     * the lowest 20 bits contain a hash of the message name.
     * 
     * @return long containing the hash code or -1 if it failed
     */
    public long getHashCode()
    {
        // Zero means "not computed yet", so a hash that really is 0 is recomputed on every call. A
        // -1 from a null name is cached, and later setters do not refresh it.
        if (m_hashCode == 0) {
            m_hashCode = CCLMsgString.genHashCode(m_compName, m_sectName, m_msgName);
        }
        return m_hashCode;
    }    
    
    /**
     * Returns the prefix for the message item.
     * The prefix is of this format:
     * <compName>-<sectName>-<msgErrCode>
     * 
     * @return a String object containing the prefix value.
     */
    public String getPrefix()
    {
        // A null part is appended as the text "null", so the prefix always has exactly two dashes.
        StringBuffer sb = new StringBuffer();

        sb.append(getCompName());
        sb.append("-");
        sb.append(getSectName());
        sb.append("-");
        sb.append(getMsgErrCode());
        return sb.toString();
    }
    
    public String getCompName()
    {
        return m_compName;
    }
    public String getSectName()
    {
        return m_sectName;
    }
    public String getMsgName()
    {
        return m_msgName;
    }
    public String getSectType()
    {
        return m_sectType;
    }
    public String getMsgType()
    {
        return m_msgType;
    }
    public String getMsgErrCode()
    {
        return m_msgErrCode;
    }
    public String getMsgString()
    {
        return m_msgString;
    }
    public String getWhiteSpace()
    {
        return m_whiteSpace;
    }
    /**
     * Returns the length of the message string after it has been UTF-8 encoded.
     * The value returned includes the null terminator.
     * @return integer representing the length of the UTF-8 encoded message
     */
    public int getMsgStringUTF8Length()
    {
        return m_msgStringUTF8Length;
    }
    /**
     * Returns the UTF-8 encoded message string as a byte array.
     * @return the byte array containing the UTF-8 encoded message string,
     * including the null terminator
     */
    public byte[] getMsgStringUTF8Byte()
    {
        return m_msgStringUTF8Byte;
    }
    public void setCompName( String sCompName )
    {
        // Surrounding white space is dropped so that lookups and hashing see the bare name. Null
        // stays null.
        if ( sCompName != null ) {
            sCompName = sCompName.trim();
        }
        m_compName = sCompName;
    }
    public void setSectName( String sSectName )
    {
        if ( sSectName != null ) {
            sSectName = sSectName.trim();
        }
        m_sectName = sSectName;
    }
    public void setMsgName( String sMsgName )
    {
        if ( sMsgName != null ) { 
            sMsgName = sMsgName.trim();
        }
        m_msgName = sMsgName;
    }
    public void setSectType( String sSectType )
    {
        // A null section type falls back to SECT_TYPE_MESSAGE, which causes setMsgString to add
        // the prefix.
        if ( sSectType != null ) {
            sSectType = sSectType.trim();
            m_sectType = sSectType;
        }
        else {
            m_sectType = SECT_TYPE_MESSAGE;
        }
        return;
    }
    public void setMsgType( String sMsgType )
    {
        m_msgType = sMsgType;
    }
    public void setWhiteSpace( String sWhiteSpace )
    {
        m_whiteSpace = sWhiteSpace;
    }
    public void setMsgErrCode( String sMsgErrCode )
    {
        if ( sMsgErrCode != null ) {
            sMsgErrCode = sMsgErrCode.trim();
        }
        m_msgErrCode = sMsgErrCode;
    }
    /**
     * Sets the message string for this message item. 
     * This method also UTF-8 encodes the message string and sets the corresponding 
     * member variables.
     * @param sMsgText the message string
     * @see #getMsgStringUTF8Length
     * @see #getMsgStringUTF8Byte
     */
    public void setMsgString( String sMsgText )
    {
        StringBuffer sb = new StringBuffer();

        // setSectType must run before this line, or getSectType() returns null and this call
        // fails. For "Messages" sections, the component, section and error code feed the prefix,
        // so set them first as well.
        if(getSectType().compareTo(SECT_TYPE_MESSAGE)== 0){
            sb.append( getPrefix() );
            sb.append( PREFIX_MSG_SEPARATOR );
        }
        // Null text leaves only the prefix and separator, or an empty string outside message
        // sections.
        if ( sMsgText == null ) {
        }
        else if ( m_whiteSpace != null && m_whiteSpace.compareTo("preserve") == 0 ) {
            sb.append( sMsgText );
        }
        else {
            sb.append( stripws( sMsgText ) );
        }
        
        m_msgString = sb.toString();

        // ---- now UTF-8 encode
        try {
            sb = new StringBuffer( m_msgString );
            // The terminator is part of the encoded bytes and the stored length. For example, "ab"
            // gives 3 bytes, and "é" gives 2 bytes plus 1, which is 3.
            sb.append("\0");
            m_msgStringUTF8Byte = sb.toString().getBytes("UTF8");
            m_msgStringUTF8Length = m_msgStringUTF8Byte.length;
        }
        catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            Object[] args = { "UTF8" };
            abort(1, formatString(getResString("JMS_GEN_BAD_ENCODING"), args));
        }
        return;
    }

    /* Implementation of the method in the Comparable interface. */
    public int compareTo(Object o) 
    {
        // Any other type throws ClassCastException. Equal hash codes are never returned as equal:
        // they abort, even when an item is compared with itself or two different names collide.
        CCLMsgString msgObj2 = (CCLMsgString) o;
        
        if (getHashCode() < msgObj2.getHashCode())
        {
            return -1;
        }
        else if (getHashCode() > msgObj2.getHashCode())
        {
            return 1;
        }
        Object[] args = { getCompName()+"/"+getSectName()+"/"+getMsgName() };
        abort( 1, formatString(getResString("JMS_FOR_DUPLICATE_HASH"), args ) );
        return 0;
    }

    /**
     * Generates the hash codes based on the component name, section name, and message name 
     * of a message sitem.
     * 
     * The bits above the lowest 20 contain a hash of Component and Section,
     * the lowest 20 bits contain a hash of the message name.
     * 
     * @param compName the component name
     * @param sectName the section name
     * @param msgName the message name
     * @return a hash long number representing the message item or -1 if any of the input 
     * parameter is null
     */
    public static long genHashCode(String compName, String sectName, String msgName)
    {
        if (compName == null || sectName == null || msgName == null) {
            return -1;
        }
        // Component and section are concatenated without a separator, so "ab"+"c" and "a"+"bc"
        // share the upper part.
        // Remainders are at most 0xFFE and 0xFFFFE, so the two parts never overlap. For example,
        // comp "A", sect "B" and msg "ab" give (131 << 20) | 6306 = 137369762.
        return ((hash(compName+sectName, 64, 0xFFF) << 20 ) | hash(msgName, 64, 0xFFFFF));
    }
    
    /**
     * Computes a polynomial hash of the given string, reduced modulo iM.
     * 
     * @param theString the string to hash
     * @param iK the multiplier
     * @param iM the modulus
     * @return the hash long number of the given parameters
     */
    private static long hash(String theString, long iK, long  iM)
    {
        long hashcode = 0;
        int idx;
        int max = theString.length();
        
        for(idx = 0; idx < max; ++idx) {
            // Reducing on every step keeps hashcode below iM, so hashcode*iK + char stays far
            // inside the long range.
            hashcode = ((hashcode*iK) + theString.charAt(idx))%iM;
        }
        return(hashcode);
    }    
           
    /**
     * Trim off the leading and trailing white space and substitutes
     * any series of white space characters into a single space character.
     * White space is any sequence of spaces, carriage returns, 
     * newlines, and tabs as well as any other white space character. 
     * 
     * @param sCmdText the command string
     * @return the command string with removed the leading and trailing white space 
     */
    private static String stripws(String sCmdText)
    {
        StringBuffer sbCmdText = new StringBuffer("");
        
        if (sCmdText.length() > 0) {
            String strippedLine = sCmdText.trim();
            if (strippedLine.length() > 0) {
                // The default delimiters are space, tab, newline, carriage return and form feed.
                // Runs of these become one space, so "  a\t\nb  " becomes "a b".
                StringTokenizer st = new StringTokenizer(strippedLine);
                int ii = 0, max = st.countTokens();

                while (ii != max) {
                    String token = st.nextToken();

                    if (ii++ > 0) {
                        sbCmdText.append(" ");
                    }
                    sbCmdText.append(token);
                }
            }
        }
        return sbCmdText.toString();
    }
}
