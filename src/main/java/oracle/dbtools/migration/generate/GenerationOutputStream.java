package oracle.dbtools.migration.generate;

/**
 * Where the generator writes the script; the start/end calls mark its structure.
 */
public interface GenerationOutputStream {
    void println(String str);

    void startObject(String objectName, String objectType);

    void endObject();

    void finished();

    void startSchema(String schemaName);

    void endSchema();

    void startDatabase(String databaseName);

    void endDatabase();

    void startPreamble(String text);

    void endPreamble();

    void close();
}
