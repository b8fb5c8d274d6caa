package oracle.dbtools.migration.datamove.online;

/**
 * Event of a data move: online -1 cancel, 1 progress, 2 final progress, 3 table done;
 * offline see OfflineDataMoveEvent. The supplementary data depends on the event.
 */
public class DataMoveEvent {
    private final int m_eventId;
    private final String m_source;
    private final Object m_supplementaryData;

    public DataMoveEvent(int eventId, String source, Object supplementaryData) {
        m_eventId = eventId;
        m_source = source;
        m_supplementaryData = supplementaryData;
    }

    public int getEventId() {
        return m_eventId;
    }

    public String getSource() {
        return m_source;
    }

    public Object getSupplementaryData() {
        return m_supplementaryData;
    }
}
