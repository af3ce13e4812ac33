package com.obrevia.friendtags.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings stored as friendtags.json in the Fabric config directory. The fields are public so Gson
 * can read and write them directly.
 */
@Environment(EnvType.CLIENT)
public class FriendTagsConfig {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("friendtags.json");

    public Map<String, String> aliases = new HashMap<>();
    public Set<String> favorites = new HashSet<>();
    public boolean safeMode = false;

    /**
     * A missing file gives defaults without creating it; the first save writes it. An empty file
     * makes Gson return null, so defaults are used; malformed JSON is printed and gives defaults
     * too. Collections absent from the JSON come back null and are replaced with empty ones.
     */
    public static FriendTagsConfig load() {
        if (!Files.exists(CONFIG_PATH)) {
            return new FriendTagsConfig();
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            FriendTagsConfig config = GSON.fromJson(reader, FriendTagsConfig.class);

            if (config == null) {
                return new FriendTagsConfig();
            }

            if (config.aliases == null) {
                config.aliases = new HashMap<>();
            }

            if (config.favorites == null) {
                config.favorites = new HashSet<>();
            }

            return config;
        } catch (IOException | JsonParseException error) {
            error.printStackTrace();
            return new FriendTagsConfig();
        }
    }

    /**
     * Rewrites the whole file each time. Failures are only printed, and the in-memory values are
     * kept.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());

            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException error) {
            error.printStackTrace();
        }
    }
}
