/*
 * Carries one convert event: an integer type code plus two string values, all handed to the
 * MigrationEvent base. The constants below are those type codes.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.core.MigrationEvent;

/** has details of the convert event
 *
 */
public class ConvertEvent extends MigrationEvent
{
    /**
     * The codes run from 1 to 20 with no gaps and no repeats. Most come in BEGIN/END pairs around
     * a conversion step, with result, info, warning and failure codes among them. A new code needs
     * an unused value, and 21 is the next free one.
     */
    public static final int BEGIN_COPY_MODEL				= 1;
    public static final int END_COPY_MODEL				    = 2;
    public static final int BEGIN_IDENTIFIER_TRANSFORM             = 3;
    public static final int END_IDENTIFIER_TRANSFORM            = 4;
    public static final int IDENT_TRANSFORM_RESULT                    = 5;    
    public static final int BEGIN_DATATYPE_TRANSFORM            = 6;
    public static final int END_DATATYPE_TRANSFORM            = 7;
    public static final int BEGIN_ROSETTA_TRANSLATE            = 8;
    public static final int END_ROSETTA_TRANSLATE            = 9;
    
    public static final int BEGIN_DEFAULT_TRANSLATE            = 10;
    public static final int DEFAULT_TRANSLATE_INFO            = 11;  
    public static final int END_DEFAULT_TRANSLATE            = 12;
    
    public static final int BEGIN_IDENTITY_COLUMN_TRANSFORM     = 13;
    public static final int END_IDENTITY_COLUMN_TRANSFORM       = 14;
    
    public static final int DEFAULT_VALUE_TRANSLATION_WARNING   = 15;
    public static final int BEGIN_PLATFORM_TRANSFORM            = 16;
    public static final int END_PLATFORM_TRANSFORM              = 17;
    public static final int PLATFORM_TRANSFORM_FAILED           = 18;

    
    public static final int START_CONVERT                       = 19;
    public static final int END_CONVERT                         = 20;

    
    
    /**
     * The type code and both strings are passed to the base unchanged.
     */
    public ConvertEvent(int type, String val1, String val2)
    {
        super(type, val1, val2);
    }

}
