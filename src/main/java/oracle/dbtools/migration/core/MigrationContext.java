/*
 * Holds named variables for one migration run and substitutes them into SQL text. Variables live
 * in a synchronized map under upper-cased names, so every read and write ignores case.
 * applyToSQLString replaces ${NAME} with a variable's text, or ${OBJ.PROP} with a property of a
 * PersistableObject variable, and throws IllegalStateException when either is missing.
 * Cancellation is a flag: signalCancel sets it, and running work polls shouldCancel.
 */
package oracle.dbtools.migration.core;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.metadata.persistence.PersistableObject;

public abstract class MigrationContext implements Cancelable
{
	private boolean m_shouldCancel = false;
	/**
	 * Non-greedy, so "${A} and ${B}" gives two matches instead of one that spans both; an empty
	 * "${}" is not matched and stays as text.
	 */
	private static final String FIELD_REGEX = "\\$\\{.+?\\}";
	
	protected Map<String, Object> m_vars = Collections.synchronizedMap(new HashMap<String, Object>());
	
	public void setContextVariable(String name, Object value)
	{
		// The name must not be null. It is stored upper-cased, so "schema" and "SCHEMA" name the
		// same variable.
		m_vars.put(name.toUpperCase(), value);
	}
	
	public void resetContextVariable(String name)
	{
		name = name.toUpperCase();
		
		if (m_vars.containsKey(name))
		{
			m_vars.remove(name);
		}
	}
	
	public Object getContextVariable(String name)
	{
		name = name.toUpperCase();
		
		if (m_vars.containsKey(name))
		{
			return m_vars.get(name);
		}
		
		return null;
	}
	
	public String applyToSQLString(String s)
	{		
		Pattern pattern = Pattern.compile(FIELD_REGEX);
		Matcher matcher = pattern.matcher(s);
		StringBuffer sb = new StringBuffer();

		String value = "";
		
		while (matcher.find())
		{
			String elementString = matcher.group();
			// Strips "${" and "}", then upper-cases, so "${conn.name}" becomes "CONN.NAME", which
			// is variable CONN and property NAME.
			String replaceText = elementString.subSequence(2, elementString.length() - 1).toString().toUpperCase();
			
			if (replaceText.indexOf('.') != -1)
			{
				String persistableObjectName = replaceText.substring(0, replaceText.indexOf('.'));
				String propertyName = replaceText.substring(replaceText.indexOf('.') + 1);
				Object persistableObject = getContextVariable(persistableObjectName);
				
				if (persistableObject instanceof PersistableObject)
				{
					value = ((PersistableObject)persistableObject).getProperty(propertyName);
					
					if (value == null)
					{
						throw new IllegalStateException(MessageFormat.format(Messages.getString("MigrationContext.3"), replaceText)); //$NON-NLS-1$
					}
				}
				else
				{
					throw new IllegalStateException(MessageFormat.format(Messages.getString("MigrationContext.2"), replaceText)); //$NON-NLS-1$
				}
			}
			else
			{
				Object contextValue = this.getContextVariable(replaceText);
				
				if (contextValue != null)
				{
					value = contextValue.toString();
				}
				else
				{
					throw new IllegalStateException(MessageFormat.format(Messages.getString("MigrationContext.4"), replaceText)); //$NON-NLS-1$
				}
			}
			
			// appendReplacement treats backslash and $ specially. Backslashes are doubled first so
			// that the ones added before each $ are not doubled again: a$b\c becomes a\$b\\c and
			// is inserted literally as a$b\c.
			value = value.replace("\\", "\\\\");
			int indexOfDollar = 0;
			
			while ((indexOfDollar = value.indexOf('$', indexOfDollar)) >= 0)
			{
				String retStr = value.substring(0, indexOfDollar);
				retStr += "\\";
				retStr += value.substring(indexOfDollar);
				value = retStr;
				// Skip the inserted backslash and the $ itself so the same $ is not found again.
				indexOfDollar += 2;
			}
			
			matcher.appendReplacement(sb, value);
		}
		
		matcher.appendTail(sb);
		return sb.toString();
	}

	@Override	
	public void signalCancel()
	{
		// The flag is only ever set, so a context stays cancelled once signalled.
		m_shouldCancel = true;
	}
	
	public boolean shouldCancel()
	{
		return m_shouldCancel;
	}
}
