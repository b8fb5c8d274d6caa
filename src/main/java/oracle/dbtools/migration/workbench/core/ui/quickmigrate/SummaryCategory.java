/*
 * A SummaryItem that also keeps an ordered list of child items, which makes it a branch of the
 * summary tree labelled by its name.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.util.ArrayList;

/**
 * A Summary category.
 */
class SummaryCategory extends SummaryItem {
    SummaryCategory(String propName, String propValue) {
      super(propName, propValue);
    }

    /**
     * Null items are silently ignored.
     */
    void addChild(SummaryItem item) {
      if (_children != null && item != null)
        _children.add(item);
    }

    int getChildCount() {
      return _children != null ? _children.size() : 0;
    }

    /**
     * An index out of range returns null instead of throwing; with three children, both 3 and -1
     * give null.
     */
    SummaryItem getChildAt(int index) {
        SummaryItem item = null;
        if (index >= 0 && _children != null && _children.size() > index)
          item = _children.get(index);
        return item;
    }

    @Override
		public String toString() {
      return getName();
    }

    private ArrayList<SummaryItem> _children = new ArrayList<SummaryItem>();
  }
