package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

/**
 * Provide the Summary objects to be used by the Summary Page.
 */
interface SummaryProvider {
  /**
   * Callers use the returned item in place of parent, which may be null for a standalone category.
   */
  SummaryItem getSummary(SummaryCategory parent);
}
