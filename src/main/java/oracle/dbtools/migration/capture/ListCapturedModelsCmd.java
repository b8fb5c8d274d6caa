package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.command_line.AbstractMigrationRepositoryModelListerCmd;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Command to list captured models
 * 
 *
 */
public class ListCapturedModelsCmd 
extends AbstractMigrationRepositoryModelListerCmd
{
    public static final String CMDNAME     = "lscaptured";
    /**
     * A captured model is an md_connections row with a null type. Rows come oldest first by
     * created_on.
     */
    private final String LSTMODELSQL  = "select * from md_connections where type IS NULL order by created_on";
    
    /**
     * Creates instance
     * @param details
     * @param out
     * @param isInTraceMode
     */
    public ListCapturedModelsCmd(
                                 MigrationDetails details,
                                 CMDOut           out,
                                 boolean          isInTraceMode
                    )
    {
        super(CMDNAME, details, out, isInTraceMode);
    }

    /**
     * Returns list captured models SQL. A captured model does not have "type" associated with it
     * 
     * @see oracle.dbtools.migration.command_line.AbstractMigrationRepositoryModelListerCmd#getModelListQuery()
     */
    @Override
    public String getModelListQuery()
    {
        return LSTMODELSQL;
    }

    /**
     * @see oracle.dbtools.migration.command_line.AbstractMigrationRepositoryModelListerCmd#executeImpl()
     */
    @Override
    protected void executeImpl()
    {
        listCaptureModels();
    }

    /**
     * Lists captured models
     */
    private void listCaptureModels()
    {
        list();
        printModelList();
    }    
    
    /**
     * Returns true if this repository only contains one captured model.
     * @return
     */
    public boolean hasSingleCapturedModel()
    {
        return this.getModelCount() == 1;
    }
    
    /**
     * Returns true if this migration repository does not contain any capture models
     * @return
     */
    public boolean isEmptyCapturedModel()
    {
        // Also treats a negative count as empty.
        return this.getModelCount() <= 0;
    }
    
    /**
     * Returns the id of the model at the index equal to the model count.
     * 
     * @return
     */
    public Long getLatestCapturedModel()
    {
        // Passes the count itself as the index, so 3 models gives index 3. With the query's
        // created_on order, this is the last row listed when indexes start at 1.
        return this.getModelIdForIndex(this.getModelCount());
    }
}
