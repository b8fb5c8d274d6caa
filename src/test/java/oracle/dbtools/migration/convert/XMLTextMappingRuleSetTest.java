/*
 * Reads text rules from XML, each a regular expression with a replacement and a warn flag, and
 * checks that applyRules returns the rewritten text with the matching rule's flag, or null when no
 * pattern matches.
 */
package oracle.dbtools.migration.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XMLTextMappingRuleSetTest {

    @Test
    public void rewritesColumnDefaults() throws Exception {
        // (?i) lets the first rule match in any case, and the second keeps the bit digit as group
        // 1 for $1.
        String xml = "<rules>"
            + "<TextMappingRule name=\"now\" pattern=\"(?i)^(now\\(\\)|current_timestamp)$\" replace=\"SYSDATE\" warn=\"false\"/>"
            + "<TextMappingRule name=\"bit\" pattern=\"^b'([01])'$\" replace=\"$1\" warn=\"true\"/>"
            + "</rules>";
        TextMappingRuleSet rules = new XMLTextMappingRuleSet(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        TextMappingResult now = rules.applyRules("CURRENT_TIMESTAMP");
        assertEquals("SYSDATE", now.getResultingString());
        assertFalse(now.shouldWarn());

        TextMappingResult bit = rules.applyRules("b'1'");
        assertEquals("1", bit.getResultingString());
        assertTrue(bit.shouldWarn());

        assertNull(rules.applyRules("'abc'"));
    }
}
