/*
 * Callback that ConvertAudience.fireListeners invokes with each convert event.
 */
package oracle.dbtools.migration.convert;

public interface ConvertEventListener
{
    public void raiseEvent(ConvertEvent ce);
}
