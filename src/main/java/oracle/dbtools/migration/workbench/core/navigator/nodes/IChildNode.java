/*
 * Lets a navigator node record and report the element that holds it.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import oracle.ide.model.Element;

public abstract interface IChildNode
{
  public abstract void setParentElement(Element element);

  public abstract Element getParentElement();
}
