// Stand-in for the IDE's shuttle list side (oracle.bali.ewt.shuttle): a scrolled JList whose model is a DefaultListModel.
package oracle.bali.ewt.shuttle;

import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ListPicker extends JScrollPane {
    private final JList m_list;

    public ListPicker(JList list) {
        super(list);
        m_list = list;
    }

    List<Object> takeSelected() {
        List<Object> items = m_list.getSelectedValuesList();
        for (Object o : items) {
            ((DefaultListModel) m_list.getModel()).removeElement(o);
        }
        return items;
    }

    void addAll(List<Object> items) {
        for (Object o : items) {
            ((DefaultListModel) m_list.getModel()).addElement(o);
        }
    }
}
