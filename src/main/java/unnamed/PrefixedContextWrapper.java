/*
 * Redirects the storage lookups of a wrapped Context. Each directory getter appends the
 * subdirectory to the base result, and database opens resolve their name through getDatabasePath
 * so they land there too. Only getDatabasePath creates its directory.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;

// Keeps databases, files and caches in a subdirectory and prefixes preference names.
final class PrefixedContextWrapper extends ContextWrapper {

    private final String prefix;
    private final String subdirectory;

    public PrefixedContextWrapper(Context base, String prefix,
                                  String subdirectory) {
        super(base);
        this.prefix = prefix;
        this.subdirectory = subdirectory;
    }

    @Override
    public final File getDatabasePath(String name) {
        // For a name app.db and a subdirectory sub, the parent databases directory gains sub,
        // giving .../databases/sub/app.db; the mkdirs result is not checked, so an existing
        // directory does not stop the lookup.
        final File basePath = super.getDatabasePath(name).getParentFile();
        final File path = new File(basePath, subdirectory);
        path.mkdirs();
        return new File(path, name);
    }

    @Override
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // Both overloads open the file directly through SQLiteDatabase at the redirected path and
        // pass the cursor factory along.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
                factory);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name).getPath(), factory, errorHandler);
    }

    @Override
    public final File getFilesDir() {
        return new File(super.getFilesDir(), subdirectory);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public final File getExternalFilesDir(String type) {
        return new File(super.getExternalFilesDir(type), subdirectory);
    }

    @Override
    public final File getCacheDir() {
        return new File(super.getCacheDir(), subdirectory);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public final File getExternalCacheDir() {
        return new File(super.getExternalCacheDir(), subdirectory);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        // A name settings with prefix p is stored as p:settings, which keeps these preferences
        // apart from ones opened under the plain name.
        return super.getSharedPreferences(prefix + ":" + name, mode);
    }
}
