package oracle.dbtools.migration.convert;

import java.text.MessageFormat;

import oracle.dbtools.metadata.persistence.PersistableObject;

/**
 * The converted model has no copy (no MD_DERIVATIVES row) of a captured object.
 */
public class NoCopyFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoCopyFoundException(String mdType, PersistableObject original) {
        super(MessageFormat.format(Messages.getString("NoCopyFound"), mdType, original.getObjectName()));
    }
}
