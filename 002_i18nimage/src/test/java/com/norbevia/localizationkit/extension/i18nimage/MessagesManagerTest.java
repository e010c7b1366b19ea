/*
 * Checks the shared MessagesManager singleton: after initialize it fills messages with arguments,
 * and an unknown key, or any key after terminate, comes back as the key itself.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class MessagesManagerTest
{
    @Test
    void messagesFormatWithApostrophesAndFallBackToTheirKey()
    {
        Properties props = new Properties();
        props.setProperty("a", "Don't lose {0}'s {1}");
        MessagesManager manager = MessagesManager.getInstance();
        manager.initialize(props);
        // The apostrophes print as they are instead of quoting the text around them.
        assertEquals("Don't lose Ann's key", manager.getMessage("a", new Object[] {"Ann", "key"}));
        assertEquals("missing", manager.getMessage("missing"));
        manager.terminate();
        assertEquals("a", manager.getMessage("a", new Object[] {"Ann", "key"}));
    }
}
