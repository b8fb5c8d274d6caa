// Stand-in for the IDE's database adapter API (oracle.jdeveloper.db.adapter): supplies the class loader for a driver.
package oracle.jdeveloper.db.adapter;

public interface DatabaseProviderClassLoaderFactory {
    ClassLoader getClassLoader(String chain);
}
