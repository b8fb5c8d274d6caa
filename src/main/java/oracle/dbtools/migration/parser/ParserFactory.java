package oracle.dbtools.migration.parser;

/**
 * Makes the parser (translator) of a dialect from its class name; the parsers come with the platform plug-ins.
 */
public final class ParserFactory {
    private ParserFactory() {
    }

    public static Object getParser(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No parser " + className + " is installed", e);
        }
    }
}
