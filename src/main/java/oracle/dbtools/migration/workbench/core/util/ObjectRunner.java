package oracle.dbtools.migration.workbench.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;

public class ObjectRunner {
	// Given a command having cmdLine[0] that is the method name
	//   and with the remaining members of cmdLine being the parameters
	//   to pass to the method call, run that public method with those
	//   parameters on obj (or without a target if the method is static).
	// Throws a NoSuchMethodException if no public method of that name
	//   takes cmdLine.length - 1 args.
	public Object runObject(Object obj, String[] cmdLine) throws Exception {
		
		// The first public method with that name and parameter count wins. Among overloads with
		// equal counts, the choice follows getMethods order, which Java leaves unspecified.
		Method meth = getMethodCalled(obj.getClass(), cmdLine[0],
									  cmdLine.length - 1);
		// A static method is invoked with a null target.
		Object callObj = ((meth.getModifiers()&Modifier.STATIC) != 0)
			? null
			: obj;

		String[] methParams = new String[cmdLine.length - 1];
		for (int i=0; i < methParams.length; i++) {
			methParams[i] = cmdLine[i+1];
		}

		Object ret = meth.invoke(callObj,
								 convertArgs(methParams, meth.getParameterTypes()));
		return ret;
	}

	static private Object[] convertArgs(String[] args, Class[] argTypes) throws Exception {
		Object[] oargs = new Object[args.length];
		for (int i=0; i < args.length; i++) {
			oargs[i] = convertFromString(args[i], argTypes[i]);
		}
		return oargs;
	}

	static private Object convertFromString(String sParam, Class type) throws Exception {
		Object ret = null;
		if (type == char.class) {
			// Only the first character is used, and an empty string throws.
			ret = new Character(sParam.charAt(0));
		}
		else if (type == int.class){
			// Numeric types throw NumberFormatException on text that does not parse.
			ret = new Integer(sParam);
		}
		else if (type == long.class){
			ret = new Long(sParam);
		}
		else if (type == double.class){
			ret = new Double(sParam);
		}
		else if (type == float.class){
			ret = new Float(sParam);
		}
		else if (type == boolean.class){
			// Any text other than "true", ignoring case, gives false.
			ret = new Boolean(sParam);
		}
		else if (type == String.class){
			ret = sParam;
		}
		else {
			// Any other type needs a public constructor taking one String; otherwise
			// getConstructor throws NoSuchMethodException.
			Class[] constrParams = { String.class };
			Object[] args = { sParam };
			Constructor constructor = type.getConstructor(constrParams);
			ret = (Object)constructor.newInstance(args);
		}
		return ret;
	}

	static private Method getMethodCalled(Class forClass, String funcName, int numParams) throws Exception {
        Method[] methodSet = forClass.getMethods();
		Method runMeth = null;
		
		for (int i=0; i < methodSet.length; i++) {
			if ((methodSet[i].getParameterTypes().length == numParams) &&
				methodSet[i].getName().equals(funcName)) {

				runMeth = methodSet[i];
				break;
			}
		}

		if (null == runMeth) {
			throw new NoSuchMethodException(MessageFormat.format(Messages.getString("ObjectRunner.0"), funcName, numParams)); 
		}

		return runMeth;
	}
}
