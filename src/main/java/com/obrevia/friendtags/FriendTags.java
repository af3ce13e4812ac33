/*
 * Common entry point that only logs one startup line; its shared logger is also used by the client
 * chat debug output.
 */
package com.obrevia.friendtags;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendTags implements ModInitializer {
    public static final String MOD_ID = "friendtags";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("FriendTags initialized.");
    }
}
