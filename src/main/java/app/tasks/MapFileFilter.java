/*
 * Accepts files whose text after the last dot is exactly mbtiles, sqlite or zip, so "a.tar.zip"
 * passes. "map" has no dot and an empty extension, and "MAP.ZIP" differs in case, so both are
 * rejected.
 */
package app.tasks;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

public final class MapFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        Set extensions = SetsKt.setOf(new String[]{"mbtiles", "sqlite", "zip"});
        String name = file.getName();
        return extensions.contains(StringsKt.substringAfterLast(name, '.', ""));
    }
}
