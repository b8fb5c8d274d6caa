// Stand-in for the IDE host API (oracle.ide.db.model): a SQL script file node.
package oracle.ide.db.model;

import oracle.ide.model.TextNode;

public class SqlNode extends TextNode {
}
