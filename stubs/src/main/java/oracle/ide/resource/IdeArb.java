// Stand-in for the IDE host API (oracle.ide.resource): the IDE's own texts, by number.
package oracle.ide.resource;

public final class IdeArb {
    private IdeArb() {
    }

    public static String getString(int id) {
        // Only id 241 has a text in this stub; the IDE returns its resource text for every id.
        return id == 241 ? "Error" : "#" + id;
    }
}
