/*
 * Holds one combo entry: toString gives the display label, and equality and hashing use that label
 * alone, ignoring both ids.
 */
package oracle.dbtools.migration.workbench.core.navigator;

// Combo box entry holding a display key and the captured connection id
public class ModelValue
{
  String _key; // display label
  String _capturedid; // capconnid
  String _convertedid; // converted id
  public ModelValue(String key,String capturedid,String convertedid)
  {
    _key = key;
    _capturedid = capturedid;
    _convertedid = convertedid;
  }
  public String getCapturedId()
  {
    return _capturedid;
  }
  public String getConvertedId()
  {
    return _convertedid;
  }
  public String getKey()
  {
    return _key;
  }
  public String toString()
  {
    return _key;
  }
  /**
   * Two entries with the same label but different ids are equal.
   */
  public boolean equals(Object o)
  {
    boolean b = false;
    if (o instanceof ModelValue)
    {
      b = ((ModelValue)o).getKey().equals(getKey());
    }
    return b;
  }
  
  /**
   * Kept consistent with equals by hashing only the key; a null key gives 97 * 7 = 679.
   */
  public int hashCode()
  {
    int hash = 7;
    hash = 97 * hash + (this.getKey() != null ? this.getKey().hashCode() : 0);
    return hash;
  }
}
