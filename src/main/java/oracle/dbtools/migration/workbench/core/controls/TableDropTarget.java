/*
 * A drop-target adapter whose drop handler ignores the event, so a drop onto a component using it
 * has no effect.
 */
package oracle.dbtools.migration.workbench.core.controls;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;

public class TableDropTarget extends DropTargetAdapter

{

  private JTree nav;

  public TableDropTarget()

  {

  }

  public void drop(DropTargetDropEvent event)

  {

  }

}
