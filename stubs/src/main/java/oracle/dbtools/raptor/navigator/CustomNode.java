// Stand-in for SQL Developer's custom navigator node (oracle.dbtools.raptor.navigator): a node that describes its database object itself.
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.Map;

public interface CustomNode {
    String getConnectionName();

    String getConnType();

    Connection getConn();

    String getCatalog();

    String getSchemaName();

    String getObjectName();

    String getObjectType();

    String getObjectId();

    String getChildName();

    Object getObject();

    /** Bind values for the queries of the node's viewers and actions. */
    Map<String, Object> getDict();
}
