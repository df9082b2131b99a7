package app.tasks;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

/**
 * Accepts only files whose extension is one of mbtiles, sqlite or zip.
 */
public final class MapFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File it) {
        Set setK = SetsKt.setOf(new String[]{"mbtiles", "sqlite", "zip"});
        Intrinsics.checkNotNull(it);
        String name = it.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return setK.contains(StringsKt.substringAfterLast(name, '.', ""));
    }
}
