// Stand-in for the Oracle XML parser (oracle.xml.parser.v2) over JAXP: parses with the JDK's DocumentBuilder and
// hands out the document with every node seen as an XMLNode.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {
    private boolean m_preserveWhitespace = true;
    private Document m_document;

    public void setPreserveWhitespace(boolean preserve) {
        m_preserveWhitespace = preserve;
    }

    public void parse(InputStream in) throws IOException, SAXException {
        parse(new InputSource(in));
    }

    public void parse(Reader in) throws IOException, SAXException {
        parse(new InputSource(in));
    }

    private void parse(InputSource in) throws IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document;
        try {
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        if (!m_preserveWhitespace)
            dropWhitespace(document);
        // Oracle's parser hands out its own XMLDocument and XMLElement objects, while here these
        // are JDK nodes behind proxies. view builds a new proxy on each call, so the same node
        // reached twice gives two distinct objects and == between them is false.
        m_document = (Document) view(document);
    }

    public Document getDocument() {
        return m_document;
    }

    private static void dropWhitespace(Node node) {
        for (Node child = node.getFirstChild(), next; child != null; child = next) {
            next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
                node.removeChild(child);
            else
                dropWhitespace(child);
        }
    }

    /** A DOM object seen through its DOM interfaces, nodes also as XMLNode; what it hands out is seen the same way. */
    private static Object view(Object target) {
        if (!(target instanceof Node || target instanceof NodeList || target instanceof NamedNodeMap)
            || Proxy.isProxyClass(target.getClass()))
            return target;
        Set<Class<?>> types = new LinkedHashSet<>();
        if (target instanceof Node)
            types.add(XMLNode.class);
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            domInterfaces(c, types);
        return Proxy.newProxyInstance(XMLNode.class.getClassLoader(), types.toArray(new Class<?>[0]), new View(target));
    }

    private static final class View implements InvocationHandler {
        private final Object m_target;

        View(Object target) {
            m_target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            for (int i = 0; args != null && i < args.length; i++)
                if (args[i] != null && Proxy.isProxyClass(args[i].getClass()) && Proxy.getInvocationHandler(args[i]) instanceof View v)
                    args[i] = v.m_target;
            try {
                return view(method.invoke(m_target, args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    private static void domInterfaces(Class<?> c, Set<Class<?>> types) {
        for (Class<?> i : c.getInterfaces()) {
            if (i.getName().startsWith("org.w3c.dom."))
                types.add(i);
            domInterfaces(i, types);
        }
    }
}
