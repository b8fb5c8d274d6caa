// Stand-in for SQL Developer's worksheet (oracle.dbtools.worksheet.extension): whether opening a connection also opens a worksheet.
package oracle.dbtools.worksheet.extension;

public final class WorksheetConnectionListener {
    public static boolean isOpenable = true;

    private WorksheetConnectionListener() {
    }
}
