/*
 * Menu action that starts a background conversion of one captured object into the converted model
 * already derived from that object's captured connection. launch resolves the selected object's
 * MdConnection, the migration plugin and its converter, and builds filters from the context. It
 * then loads the persistable object addressed by the node's URL and looks up the converted model
 * id through a derivatives query. With these it submits a ConvertObjectRunnerTask to the
 * RaptorTaskManager. It stops with an information dialog when the converter has no platform
 * translator or no converted model exists. Any exception raised on the way is logged, not shown.
 * setArgs sets a flag only for the argument "RECONVERT".
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.ui.ConvertObjectRunnerTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;

public class ReconvertMDNodeAction extends AbstractMenuAction {

    @Override
    public void launch() {
        // Only captured nodes are handled; any other selection returns without doing anything.
        if (getDBObject() == null ||  ! (getDBObject().getElement() instanceof CapturedNode))
            return;
        try
        {
            DBObject sv = getDBObject();
            MdConnection c = MigrationUtils.getConnforDBObject(sv);
            // getPlugin returns null when the plugin lookup throws, and any exception that follows
            // from that is handled by the catch at the end.
            MigrationPlugin plugin = getPlugin(c);
            Converter converter = plugin.getConverter();
            if (converter.getPlaformTranslator() == null){
                MessageDialog.information(Ide.getMainWindow(), oracle.dbtools.migration.workbench.core.Messages.getString("TranslatorNotAvailable"), oracle.dbtools.migration.workbench.core.Messages.getString("TranslatorNotAvailable"), null);
                return;
            }
            MigrationObjectFilterList filters = MigrationFilterUtil.generateFilters(getContext());
            PersistenceUtility pu = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
            new MigrationURLFormatHelper();
            // The object id is parsed from the node's URL, and the navigator object type is mapped
            // to the repository's type before loading.
            PersistableObject po = pu.loadPersistableObject(MigrationURLFormatHelper.getObjectId(sv.getURL()), MigrationUtils.mapSDToSDMWType(sv.getObjectType()));

            // The captured connection's numeric key as text, passed to getConvertedID to find the
            // model derived from it.
            final String srcId = c.getKey().getId()+"";
            String convertedMdId = getConvertedID(srcId);
            if (convertedMdId == null){
                MessageDialog.information(Ide.getMainWindow(), oracle.dbtools.migration.workbench.core.Messages.getString("ConvertedModelNotAvailable"), oracle.dbtools.migration.workbench.core.Messages.getString("ConvertedModelNotAvailable"), null);
                return;
            }
            // The id string found by getConvertedID is parsed back to a long to reopen the
            // existing converted connection, so the worker writes into that model instead of a new
            // one.
            MdConnection converted = MdConnection.getExistingInstance(new DBObjectId(Long.parseLong(convertedMdId)));
            // The map id comes from the connection's project; getMapId yields null if its
            // persistence lookup fails.
            ConverterWorker cw = new ConverterWorker(MigrationAddin.getPersistenceManager(), c.getKey(), converter, getMapId(MigrationAddin.getPersistenceManager(),c.getProjectId()), filters, converted);

            ConvertObjectRunnerTask convertObjTask = new ConvertObjectRunnerTask(cw, plugin.getPlatformMask(), c.getName(), po);
            RaptorTaskManager rtm = RaptorTaskManager.getInstance();
            rtm.addTask(convertObjTask);
        }
        catch (Exception e)
        {
            String msg = e.getMessage();
            // If the exception has no message, a fixed log key is used instead.
            if (msg == null)
                msg = "MigrationLog.UNKNOWN_ERROR";
            MigrationLogUtil.logThrowable(msg , oracle.dbtools.migration.workbench.core.Messages.getString("ConvertInitiator.5"), e);
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
    }


    /**
     * Builds the condition "derivative_reason IS NULL AND src_id = <id>" and returns the derived
     * id of the first matching derivative, or null if none matches. For example, id "42" gives "
     * derivative_reason IS NULL AND src_id = 42". The loop returns on its first pass, so only one
     * row is ever read.
     */
    private String getConvertedID(String id) {
        StringBuilder conditionSelect = new StringBuilder();
        conditionSelect.append("  derivative_reason ");
        conditionSelect.append("IS NULL");
        conditionSelect.append(" AND ");
        conditionSelect.append("src_id");
        conditionSelect.append(" = ");
        conditionSelect.append(id);
        DerivativesIterator di = new DerivativesIterator(MigrationAddin.getPersistenceManager(), null, conditionSelect.toString() );
        while(di.hasNext()){
            MdDerivative d = (MdDerivative)di.next();
            return d.getDerivedId().toString();
        }
        return null;
    }

    private MigrationPlugin getPlugin(MdConnection conn)
    {
        MigrationPlugin retVal = null;
        try
        {
            retVal = MigrationUtils.getPluginForConnection(conn);
        }
        catch (MigrationPluginException e)
        {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns the key of the conversion map for the project, or null after printing the stack
     * trace when a PersistenceException occurs.
     */
    private DBObjectId getMapId(PersistenceManager pm, DBObjectId projId)
    {
        Object map = null;
        DBObjectId retVal = null;

        try
        {
            retVal = ConvertUtils.getMapForProjectId(pm, projId).getKey();
        }
        catch (PersistenceException e)
        {
            e.printStackTrace();
        }

        return retVal;

    }

    private boolean reconvert;
    @Override
    public void setArgs(String args) {
        // The check is exact and case-sensitive; any other argument leaves the flag unchanged.
        if (args != null && "RECONVERT".equals(args))
            reconvert = true;
    }
}
