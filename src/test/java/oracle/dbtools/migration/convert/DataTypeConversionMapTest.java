/*
 * Checks how a conversion map resolves a source data type: a rule that names precision and scale
 * wins over a name-only rule, names match in any case, and a name-only rule passes the source's
 * own precision and scale to the target.
 */
package oracle.dbtools.migration.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataTypeConversionMapTest {

    /**
     * Builds a rule from source and target name, precision and scale, where null leaves that part
     * unset.
     */
    private static DataTypeMappingRule rule(String src, Integer sp, Integer ss, String tgt, Integer tp, Integer ts) {
        return new DataTypeMappingRule(new DataTypeSpecification(src, sp, ss), new DataTypeSpecification(tgt, tp, ts));
    }

    @Test
    public void resolvesMostSpecificRuleAndKeepsSourcePrecisionForGenericRules() {
        DataTypeConversionMap map = new DataTypeConversionMap();
        map.addRule(rule("decimal", null, null, "NUMBER", null, null));
        map.addRule(rule("decimal", 19, 4, "NUMBER", 19, 4));
        map.addRule(rule("tinyint", 1, null, "CHAR", 1, null));
        map.addRule(rule("varchar", null, null, "VARCHAR2", null, null));

        // DECIMAL(10, 2) misses the (19, 4) rule, so the generic decimal rule applies and the
        // target NUMBER takes the source's 10 and 2.
        assertEquals("NUMBER(10, 2)", map.mapDataType(new DataTypeSpecification("DECIMAL", 10, 2)).toString());
        assertEquals(new DataTypeSpecification("NUMBER", 19, 4), map.mapDataType(new DataTypeSpecification("decimal", 19, 4)));
        // The tinyint rule leaves scale null yet matches scale 0, and the result carries the
        // rule's null scale.
        assertEquals(new DataTypeSpecification("CHAR", 1, null), map.mapDataType(new DataTypeSpecification("tinyint", 1, 0)));
        assertEquals("VARCHAR2(50)", map.mapDataType(new DataTypeSpecification("varchar", 50, null)).toString());
        assertNull(map.mapDataType(new DataTypeSpecification("geometry")));
    }

    @Test(expected = IllegalStateException.class)
    public void rejectsSecondRuleForSameSourceType() {
        DataTypeConversionMap map = new DataTypeConversionMap();
        map.addRule(rule("int", null, null, "NUMBER", 10, 0));
        // The two names differ only in case, so this is a second rule for int and addRule must
        // throw.
        map.addRule(rule("INT", null, null, "NUMBER", null, null));
    }
}
