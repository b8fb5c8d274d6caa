// Stand-in for SQL Developer's background tasks (oracle.dbtools.raptor.backgroundTask): runs each task on its own thread once no
// running task has a conflicting scheduling rule; modal tasks make the caller wait, behind a progress dialog when the IDE window is up.
package oracle.dbtools.raptor.backgroundTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.ide.Ide;

public final class RaptorTaskManager {
    private static final RaptorTaskManager s_instance = new RaptorTaskManager();
    private final List<RaptorTask<?>> m_running = new ArrayList<>();

    public static RaptorTaskManager getInstance() {
        return s_instance;
    }

    public void addTask(RaptorTask<?> task) {
        addTask(task, Collections.emptyList());
    }

    public void addTask(final RaptorTask<?> task, List<ITaskViewer> viewers) {
        Component panel = null;
        for (ITaskViewer v : viewers) {
            ITaskUI ui = v.createTaskUI(task.getDescriptor());
            if (ui == null)
                continue;
            task.getDescriptor().addListener(ui);
            v.addTaskUI(ui);
            if (ui instanceof IModalTaskUI)
                panel = ((IModalTaskUI) ui).getPanel();
        }
        Thread worker = new Thread(() -> run(task), task.getDescriptor().getName());
        worker.start();
        if (!task.getRunMode().isModal())
            return;
        if (Ide.getMainWindow() != null && SwingUtilities.isEventDispatchThread()) {
            showDialog(task, panel != null ? panel : progressPanel(task.getDescriptor()), worker);
        } else {
            try {
                worker.join();
            } catch (InterruptedException e) {
                task.cancel();
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run(RaptorTask<?> task) {
        ISchedulingRule rule = task.getSchedulingRule();
        synchronized (this) {
            try {
                while (conflicts(rule))
                    wait();
            } catch (InterruptedException e) {
                return;
            }
            m_running.add(task);
        }
        try {
            task.run();
        } finally {
            synchronized (this) {
                m_running.remove(task);
                notifyAll();
            }
        }
    }

    private boolean conflicts(ISchedulingRule rule) {
        if (rule == null)
            return false;
        for (RaptorTask<?> t : m_running) {
            ISchedulingRule other = t.getSchedulingRule();
            if (other != null && (rule.isConflicting(other) || other.isConflicting(rule)))
                return true;
        }
        return false;
    }

    private static Component progressPanel(RaptorTaskDescriptor descriptor) {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        JLabel message = new JLabel(descriptor.getMessage());
        JProgressBar bar = new JProgressBar(0, 100);
        bar.setIndeterminate(true);
        panel.add(message, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        descriptor.addListener(new RaptorTaskAdapter() {
            public void messageChanged(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(() -> message.setText(descriptor.getMessage()));
            }

            public void progressChanged(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(() -> {
                    bar.setIndeterminate(false);
                    bar.setValue(descriptor.getProgress());
                });
            }
        });
        return panel;
    }

    /** A modal dialog that pumps events until the worker ends. */
    private static void showDialog(RaptorTask<?> task, Component panel, Thread worker) {
        JDialog dialog = new JDialog(Ide.getMainWindow(), task.getDescriptor().getName(), true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(Ide.getMainWindow());
        new Thread(() -> {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            SwingUtilities.invokeLater(dialog::dispose);
        }).start();
        dialog.setVisible(true);
    }
}
