// Stand-in for the IDE host API (oracle.ide.controller): menu section and weight constants (the stand-in appends in call order).
package oracle.ide.controller;

public final class MenuConstants {
    public static final float SECTION_TOOLS_ADDINS = 5.0f;
    public static final float SECTION_EDIT_CTXT_MENU = 1.0f;
    public static final float SECTION_LOG_WINDOW_CTXT_MENU = 2.0f;
    public static final float WEIGHT_EDIT_COPY = 1.0f;
    public static final float WEIGHT_LOG_WINDOW_SAVE_AS = 2.0f;

    private MenuConstants() {
    }

    public static float decrement(float section) {
        return Math.nextDown(section);
    }
}
