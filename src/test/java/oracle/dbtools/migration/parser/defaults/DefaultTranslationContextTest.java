/*
 * Checks createValidIdentifier. Brackets and backquotes are dropped, spaces and hyphens become
 * underscores, and a leading digit or underscore gains an A in front. Reserved words such as date
 * and Order gain a trailing underscore, # and $ are kept, and null gives null.
 */
package oracle.dbtools.migration.parser.defaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DefaultTranslationContextTest {

    @Test
    public void appliesOracleIdentifierRules() {
        assertEquals("order_details", DefaultTranslationContext.createValidIdentifier("order details", "object"));
        assertEquals("Order_", DefaultTranslationContext.createValidIdentifier("[Order]", "object"));
        assertEquals("date_", DefaultTranslationContext.createValidIdentifier("date", "part"));
        assertEquals("A1st_col", DefaultTranslationContext.createValidIdentifier("1st-col", "part"));
        assertEquals("A_id", DefaultTranslationContext.createValidIdentifier("`_id`", "part"));
        // The name is cut to 30 characters: a_very_long_column_name_that_ is 29, so one more e
        // ends it.
        assertEquals("a_very_long_column_name_that_e",
            DefaultTranslationContext.createValidIdentifier("a_very_long_column_name_that_exceeds", "part"));
        assertEquals("emp#no$", DefaultTranslationContext.createValidIdentifier("emp#no$", "part"));
        assertNull(DefaultTranslationContext.createValidIdentifier(null, "object"));
    }
}
