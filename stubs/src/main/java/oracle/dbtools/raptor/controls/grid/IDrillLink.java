// Stand-in for SQL Developer's report drill link (oracle.dbtools.raptor.controls.grid).
package oracle.dbtools.raptor.controls.grid;

public interface IDrillLink {
    void setArgs(String[] args);

    void setConnName(String name);

    void performDrill();
}
