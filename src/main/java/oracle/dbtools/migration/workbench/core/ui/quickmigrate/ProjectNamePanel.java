/*
 * Shows the quick-migrate page that asks for a new project's name and whether to skip ahead to the
 * summary. A document listener on the name field re-evaluates the wizard buttons on every edit,
 * but only once onEntry has stored the context. onEntry restores the name, resets DO_CAPTURE to
 * true and, for a preset name, locks the controls and moves on when travelling forward. onExit
 * rejects a name already used by a project, then saves PROJECT_NAME and clears DO_CAPTURE when the
 * summary box is ticked. getExitTransition turns that same box into the summary transition key.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.ide.model.Element;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class ProjectNamePanel extends DefaultTraversablePanel
{
	protected static final Logger LOGGER = Logger.getLogger(ProjectNamePanel.class.getName());

	/**
	 * Logs at WARNING with the exception message followed by its top stack frame, so the log line
	 * points at where the exception was thrown.
	 */
	protected static void log(Throwable t)
	{
		String msg = t.getMessage() + " - " + t.getStackTrace()[0].toString(); //$NON-NLS-1$
		LOGGER.log(Level.WARNING, msg, t);
	}
	
	private GridBagLayout panelLayout = new GridBagLayout();
	private JTextPane m_txtDescription = new JTextPane();
	private JLabel projectNameLabel = new JLabel();
	private JTextField projectNameField = new JTextField();
	private JCheckBox proceedToSummaryCheckBox = new JCheckBox();
	
	private static final String HTMLCONTENT = "text/html"; //$NON-NLS-1$

	private TraversableContext _dataContext;

	private boolean projectNamePreset;
	
	public ProjectNamePanel()
	{
		try
		{
			// Layout failures are logged rather than rethrown, so the panel is still constructed.
			jbInit();
		}
		catch (Exception e)
		{
			log(e);
		}
	}

	private void jbInit() throws Exception
	{
		this.setLayout(panelLayout);
		// The description is HTML styled with the label's font as CSS, so it matches the rest of
		// the page; it is made read-only, transparent and unfocusable so it behaves as static
		// text.
		String fontCss = MigrationUtils.fontToCSSString(projectNameLabel.getFont());
				
		m_txtDescription.setContentType(HTMLCONTENT);
		m_txtDescription.setText(MigrationAddinArb.format("QUICKMIGRATE_PROJECT_DESC", fontCss)); //$NON-NLS-1$
		m_txtDescription.setEditable(false);
		m_txtDescription.setOpaque(false);
		m_txtDescription.setRequestFocusEnabled(false);
		m_txtDescription.setFocusable(false);
		
		ResourceUtils.resLabel(projectNameLabel, projectNameField, QMWizardArb.get("ProjectNamePanel_projectNameLabel")); //$NON-NLS-1$
		
		// Every insert, removal or attribute change re-evaluates the buttons from the document's
		// new length.
		projectNameField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				wizardEnableButtons(e.getDocument().getLength());
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				wizardEnableButtons(e.getDocument().getLength());
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				wizardEnableButtons(e.getDocument().getLength());
			}
		});
				
		proceedToSummaryCheckBox.setText(QMWizardArb.get("ProceedToSummaryLabel")); //$NON-NLS-1$
		
		this.add(m_txtDescription, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		this.add(projectNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(projectNameField, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(proceedToSummaryCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}
	
	/**
	 * Does nothing until onEntry stores the context; a length above 0 passes true as the second
	 * flag, and 0 passes all false.
	 */
	private void wizardEnableButtons(int length)
	{
		if (_dataContext != null)
		{
			if (length > 0)
				_dataContext.getWizardCallbacks().wizardEnableButtons(false, true, false);
			else
				_dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
		}
	}
	
	/*(non-Javadoc)
	 * @see oracle.ide.panels.TraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
	 */
	public void onEntry(TraversableContext dataContext)
	{
		// The context is stored before setText below, so the text change reaches the listener with
		// a live context. For example, restoring "Proj1" fires an insert with length 5, which
		// passes true as the second flag and overrides the all-false call just made.
		_dataContext = dataContext;
		
		_dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);

		String projName = (String)dataContext.get("PROJECT_NAME"); //$NON-NLS-1$
		
		if (projName != null)
			projectNameField.setText(projName);

		_dataContext.getWizardCallbacks().wizardSetInitialFocus(projectNameField);
		
		// Each entry unchecks the summary box and resets DO_CAPTURE to true, so a skip chosen on
		// an earlier visit does not carry over.
		proceedToSummaryCheckBox.setSelected(false);
		_dataContext.put("DO_CAPTURE", Boolean.valueOf(true)); //$NON-NLS-1$
		
		// IS_PROJECT_NAME_PRESET must be in the context, because its value is cast and unboxed
		// without a null check. A preset name disables both controls and, when moving forward,
		// advances at once, so the page is passed over.
		projectNamePreset = ((Boolean)dataContext.get("IS_PROJECT_NAME_PRESET")).booleanValue(); //$NON-NLS-1$
		if (projectNamePreset)
		{
			projectNameField.setEnabled(false);
			proceedToSummaryCheckBox.setEnabled(false);
			// 1 = forward
			if (dataContext.getDirection() == 1)
				_dataContext.getWizardCallbacks().nextPage();
		}
	}

	/*(non-Javadoc)
	 * @see oracle.ide.panels.TraversablePanel#onExit(oracle.ide.panels.TraversableContext)
	 */
	public void onExit(TraversableContext dataContext) throws TraversalException
	{
		String conversionProjectName = projectNameField.getText();
		
		if (!projectNamePreset)
		{
			// Reject a name already used by an existing project
			Iterator i = MigrationProjectsFolderNode.getInstance().getChildren();
			// Each project's short label is compared by exact, case-sensitive equality, so "abc"
			// is accepted when "ABC" exists; preset names skip this loop.
			while (i.hasNext())
			{
				Element projElem = (Element) i.next();
				if (projElem.getShortLabel().equals(conversionProjectName))
				{
					throw new TraversalException(MigrationProjectNavigatorArb.getString("FAILED_DUPLICATE_NAME_MESSAGE")); //$NON-NLS-1$
				}
			}
		}
		
		// The name is stored untrimmed; a ticked box then sets DO_CAPTURE to false, overriding the
		// true written by onEntry.
		dataContext.put("PROJECT_NAME", conversionProjectName); //$NON-NLS-1$
		if (proceedToSummaryCheckBox.isSelected())
			dataContext.put("DO_CAPTURE", Boolean.valueOf(false)); //$NON-NLS-1$
	}
	
	public Object getExitTransition()
	{
		// A ticked summary box returns the summary transition key; otherwise the method returns
		// null.
		if (proceedToSummaryCheckBox.isSelected())
			return "TRANSITION_TO_SUMMARY"; //$NON-NLS-1$
		else
			return null;
	}
}
