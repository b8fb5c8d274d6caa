// Stand-in for SQL Developer's navigator marker (oracle.dbtools.raptor.navigator.impl): an element that opens an object viewer.
package oracle.dbtools.raptor.navigator.impl;

public interface ViewableElement {
}
