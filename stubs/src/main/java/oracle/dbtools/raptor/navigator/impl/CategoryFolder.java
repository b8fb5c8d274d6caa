// Stand-in for SQL Developer's category node (oracle.dbtools.raptor.navigator.impl); the stand-in's definitions have no categories.
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import oracle.dbtools.raptor.navigator.model.CategoryInstance;

public class CategoryFolder extends DatabaseElement {
    public CategoryFolder(URL url, CategoryInstance category) {
        super(url, category);
    }
}
