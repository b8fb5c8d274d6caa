// Stand-in for the IDE host API (oracle.ide): the IDE's global services (arguments, main window, command ids, settings).
package oracle.ide;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import oracle.ide.config.EnvironOptions;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.WaitCursor;

public final class Ide {
    private static final Map<String, Integer> s_cmdIds = new HashMap<>();
    private static final Map<Integer, String> s_cmdNames = new HashMap<>();
    private static final List<IdeListener> s_listeners = new CopyOnWriteArrayList<>();
    private static IdeArgs s_args = new IdeArgs(new String[0]);
    private static IdeMainWindow s_mainWindow;
    private static final IdeSettings s_settings = new IdeSettings();

    static {
        String[] builtIn = {"New", "SaveAs", "Rename", "Copy", "Delete", "Refresh"};
        int[] ids = {2, 12, 14, 18, 20, 51};
        for (int i = 0; i < ids.length; i++) {
            s_cmdIds.put(builtIn[i], ids[i]);
            s_cmdNames.put(ids[i], builtIn[i]);
        }
    }

    private Ide() {
    }

    public static void setIdeArgs(String[] args) {
        s_args = new IdeArgs(args);
    }

    public static IdeArgs getIdeArgs() {
        return s_args;
    }

    public static synchronized int findOrCreateCmdID(String name) {
        Integer id = s_cmdIds.get(name);
        if (id == null) {
            id = 1000 + s_cmdIds.size();
            s_cmdIds.put(name, id);
            s_cmdNames.put(id, name);
        }
        return id;
    }

    public static synchronized String findCmdName(int id) {
        return s_cmdNames.get(id);
    }

    public static void addIdeListener(IdeListener listener) {
        s_listeners.add(listener);
    }

    // opens the main window and tells the listeners
    public static void openMainWindow() {
        s_mainWindow = new IdeMainWindow();
        s_mainWindow.setVisible(true);
        IdeEvent event = new IdeEvent(s_mainWindow);
        for (IdeListener l : s_listeners)
            l.mainWindowOpened(event);
    }

    // the listeners are told, then the preferences saved (the IDE keeps them across sessions)
    static void fireMainWindowClosing() {
        IdeEvent event = new IdeEvent(s_mainWindow);
        for (IdeListener l : s_listeners)
            l.mainWindowClosing(event);
        try {
            Preferences.getPreferences().save();
        } catch (java.io.IOException e) {
            System.err.println("Cannot save the preferences: " + e.getMessage());
        }
    }

    public static IdeMainWindow getMainWindow() {
        return s_mainWindow;
    }

    public static Menubar getMenubar() {
        return s_mainWindow == null ? null : s_mainWindow.getMenubar();
    }

    public static IdeSettings getSettings() {
        return s_settings;
    }

    public static EnvironOptions getEnvironOptions() {
        return EnvironOptions.getInstance(Preferences.getPreferences());
    }

    public static WaitCursor getWaitCursor() {
        return new WaitCursor(s_mainWindow);
    }

    public static String getUserSettingsDirectory() {
        String dir = System.getProperty("migration.settings.dir",
                System.getProperty("user.home") + File.separator + ".migration-workbench");
        new File(dir).mkdirs();
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String getTrueUserHomeDirectory() {
        return System.getProperty("user.home");
    }
}
