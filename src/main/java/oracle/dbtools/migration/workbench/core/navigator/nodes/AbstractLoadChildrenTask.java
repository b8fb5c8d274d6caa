/*
 * Base class for the migration navigator's background child-loading tasks; it keeps the shared
 * loader's behaviour and only reports the migration repository connection as the task's connection
 * name.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.ide.model.Element;

public abstract class AbstractLoadChildrenTask extends oracle.dbtools.raptor.backgroundTask.utils.AbstractLoadChildrenTask {

    protected final static Logger LOGGER = Logger
            .getLogger(AbstractLoadChildrenTask.class.getName());

    public AbstractLoadChildrenTask(Element element) {
        super(element);
    }

    @Override
    public String getConnectionName() {
        return MigrationAddin.getRepositoryConnectionName();
    }

}
