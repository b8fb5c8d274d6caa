/*
 * Contract for turning a raw identifier into its quoted form.
 */
package oracle.dbtools.migration.workbench.core;

public interface Quoter {
  public String quoteIdentifier(String str);
}
