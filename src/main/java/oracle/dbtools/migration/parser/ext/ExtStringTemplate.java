package oracle.dbtools.migration.parser.ext;

import org.antlr.stringtemplate.StringTemplate;

/**
 * A translator's output template; its text (toString) is what the caller reads, e.g. a dependency's
 * qualified name.
 */
public class ExtStringTemplate extends StringTemplate {
    public ExtStringTemplate(String template) {
        super(template);
    }
}
