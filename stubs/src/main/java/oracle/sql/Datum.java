// Stand-in for Oracle's SQL value types (oracle.sql): the common supertype the project casts array elements from.
package oracle.sql;

public abstract class Datum {
}
