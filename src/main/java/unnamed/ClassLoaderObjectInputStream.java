/*
 * Object stream that resolves deserialized classes through a supplied class loader. When that
 * loader cannot find a class, it falls back to the default resolution.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ClassLoaderObjectInputStream extends ObjectInputStream {

    private ClassLoader loader;

    ClassLoaderObjectInputStream(final InputStream stream, final ClassLoader loader) throws IOException {
        super(stream);
        this.loader = loader;
    }

    @Override
    public final Class resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Class<?> clazz;
        try {
            // Passing false loads the class without running its static initializers.
            clazz = Class.forName(desc.getName(), false, loader);
        } catch (final ClassNotFoundException e) {
            clazz = null;
        }
        if (clazz == null)
            return super.resolveClass(desc);
        else
            return clazz;
    }

}
