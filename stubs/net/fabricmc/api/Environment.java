// Stand-in for Fabric Loader's side marker (Fabric Loader is not served here); it marks, nothing more.
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
