/*
 * Holds the translated messages for one locale between initialize and terminate, which
 * ImageGenerator.generate calls around its lookups. getMessage returns the key itself when not
 * initialized or when the key is missing. Otherwise it doubles each single quote so apostrophes
 * print literally, then fills the arguments with MessageFormat.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import java.text.MessageFormat;
import java.util.Properties;

public final class MessagesManager {
    /**
     * Created eagerly, so every caller of getInstance shares this one instance and its current
     * messages.
     */
    private static final MessagesManager m_instance = new MessagesManager();
    private boolean m_bInitialized = false;
    private Properties props = null;
    
    public synchronized void initialize(Properties props){
        this.props = props;
        m_bInitialized = true;
    }
    
    public synchronized void terminate(){
        m_bInitialized = false;
    }
    
    public static MessagesManager getInstance() {
        return m_instance;
    }

    public String getMessage(String key, Object[] args) {
        if (!m_bInitialized) return new String(key);
        
        String msgString = props.getProperty(key);
        if (msgString == null) return new String(key);
        
        MessageFormat formatter = getMsgFormatter();
        if (formatter == null) return new String(msgString);

        // change all single quotes "'" to two single quotes "''" to allow single quotes to show in the message
        StringBuffer newMsgString = new StringBuffer(msgString.length());
        int idx = 0;
        // Each pass copies the text before the next quote, appends two quotes and drops that
        // quote, so "l'image {0}" becomes "l''image {0}".
        while((idx=msgString.indexOf('\''))!=-1) {
            newMsgString.append(msgString.substring(0,idx));
            newMsgString.append("''");
            msgString = msgString.substring(idx+1);
        }
        newMsgString.append(msgString);
        
        msgString = newMsgString.toString();
        formatter.applyPattern(msgString);
        // With null args, as from getMessage(key), placeholders such as {0} are left in the output
        // as written.
        return formatter.format(args).toString();
    }

    public String getMessage(String lang, String key, Object[] args) {
        // The lang argument is ignored; the lookup always uses the messages given to initialize.
        return getMessage(key, args);
    }

    public String getMessage(String key) {
        return getMessage(key, null);
    }

    private synchronized MessageFormat getMsgFormatter()
    {
        // A new formatter is made on each call and uses the default format locale for any number
        // or date arguments.
        MessageFormat msgFormatter = new MessageFormat("");
    	
    	
        return msgFormatter;
    }

}
