/*
 * Gathers a metadata table together with its columns and constraints in lists that only grow by
 * appending. loadUpDetails fills them from the persistence utility by the table's key.
 */
package oracle.dbtools.migration.datamove.online;

import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

public class TableMetaData
{
  private MdTable m_table;
  private ArrayList<MdColumn> m_columns;
  private ArrayList<MdConstraint> m_constraints;

  public TableMetaData(MdTable table)
  {
    this(table, null);
  }

  /**
   * The given columns are copied into the list in order, and a null array leaves it empty.
   */
  public TableMetaData(MdTable table, MdColumn[] columns) {
    setTable(table);

    this.m_columns = new ArrayList();
    this.m_constraints = new ArrayList();

    if (columns != null)
      for (MdColumn col : columns)
        this.m_columns.add(col);
  }

  protected void setTable(MdTable table)
  {
    this.m_table = table;
  }

  public MdTable getTable()
  {
    return this.m_table;
  }

  public void addColumn(MdColumn column)
  {
    this.m_columns.add(column);
  }

  public void addConstraint(MdConstraint constraint)
  {
    this.m_constraints.add(constraint);
  }

  /**
   * Each call returns a new array built from the list, so changes to the array do not reach the
   * list.
   */
  public MdColumn[] getColumns()
  {
    return (MdColumn[])this.m_columns.toArray(new MdColumn[this.m_columns.size()]);
  }

  public MdConstraint[] getConstraints()
  {
    return (MdConstraint[])this.m_constraints.toArray(new MdConstraint[this.m_constraints.size()]);
  }

  /**
   * Appends to whatever the lists already hold, so calling it twice, or after passing columns to
   * the constructor, repeats entries.
   */
  public void loadUpDetails(PersistenceUtility util) throws PersistenceException
  {
    CloseableIterator columns = util.getColumnsForTableId(this.m_table.getKey());
    while (columns.hasNext()) {
      addColumn((MdColumn)columns.next());
    }

    CloseableIterator constraints = util.getConstraintsForTableId(this.m_table.getKey());
    while (constraints.hasNext())
      addConstraint((MdConstraint)constraints.next());
  }
}
