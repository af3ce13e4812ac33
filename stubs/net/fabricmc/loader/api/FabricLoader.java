// Stand-in for Fabric Loader's API (Fabric Loader is not served here). The game directory is
// "run" unless the system property standin.gameDir points elsewhere; config lives in its config/.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty("standin.gameDir", "run"), "config");
    }

    Path getConfigDir();
}
