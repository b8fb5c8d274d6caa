package oracle.dbtools.migration.command_line;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the models of the migration repository, numbered from 1, oldest first.
 */
public abstract class AbstractMigrationRepositoryModelListerCmd extends MigrationCmd implements MigrationRepositoryModelLister {

    private final List<Object[]> m_models = new ArrayList<Object[]>();
    private boolean m_quiet;

    protected AbstractMigrationRepositoryModelListerCmd(String name, MigrationDetails details, CMDOut out, boolean isSilent) {
        super(name, details, out, isSilent);
    }

    /**
     * Query on MD_CONNECTIONS returning the models in creation order.
     */
    public abstract String getModelListQuery();

    @Override
    public void execute() throws CMDLineError {
        m_quiet = isSilent();
        try {
            super.execute();
        } finally {
            m_quiet = false;
        }
    }

    /**
     * Reads the models; each element is { id, name, created on }.
     */
    public Iterator list() {
        m_models.clear();
        if (getPersistenceManager() == null) {
            throw new IllegalStateException(Messages.getString("CMDUtil.NoRepository"));
        }
        try (Statement stmt = getPersistenceManager().getConn().createStatement();
             ResultSet rs = stmt.executeQuery(getModelListQuery())) {
            while (rs.next()) {
                m_models.add(new Object[] { Long.valueOf(rs.getLong("ID")), rs.getString("NAME"), rs.getString("CREATED_ON") });
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return m_models.iterator();
    }

    /**
     * Prints the numbered models, unless the command runs silently.
     */
    public void printModelList() {
        if (m_quiet) {
            return;
        }
        if (m_models.isEmpty()) {
            getCmdout().printResult(Messages.getString("ModelLister.NoModels"));
        }
        for (int i = 0; i < m_models.size(); i++) {
            Object[] model = m_models.get(i);
            getCmdout().printResult((i + 1) + ") " + model[1] + " (id " + model[0] + ", " + model[2] + ")");
        }
    }

    /**
     * The id of the model chosen by -model (a number or "latest"), the only model, or the user;
     * null if there is no such model. Call after execute().
     */
    public Long chooseModel() {
        String model = getMigrationDetails().get("model");
        int index;
        if (getModelCount() == 1 || (model != null && "latest".equalsIgnoreCase(model.trim()))) {
            index = getModelCount();
        } else if (model != null) {
            index = Integer.parseInt(model.trim());
        } else {
            printModelList();
            index = getCmdout().promptForModelSelection();
        }
        return getModelIdForIndex(index);
    }

    public Long getModelIdForIndex(int index) {
        if (index < 1 || index > m_models.size()) {
            return null;
        }
        return (Long) m_models.get(index - 1)[0];
    }

    public int getModelCount() {
        return m_models.size();
    }
}
