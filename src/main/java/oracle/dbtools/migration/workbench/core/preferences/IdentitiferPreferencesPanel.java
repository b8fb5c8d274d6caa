/*
 * Builds a preferences page that edits a short identifier name prefix and two quoted-identifier
 * flags, one labelled for SQL Server and one for Sybase, all stored in the MigrationConfig taken
 * from the context's property storage. onEntry loads the values into the controls through load.
 * onExit reads them back, cutting the trimmed prefix to four characters.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class IdentitiferPreferencesPanel extends DefaultTraversablePanel
{
  public static final String TITLE = MigrationAddinArb.getString("IDENTIFIER_PREFERENCES_TITLE");
  private static final long serialVersionUID = 4843227636357117486L;
  private JFormattedTextField m_prefixText;
  private JLabel m_prefixTextLabel;
  private JCheckBox m_isQuotedIdentifierOnSQLServer;
  private JCheckBox m_isQuotedIdentifierOnSybase;

  public IdentitiferPreferencesPanel()
  {

    initComponents();
    HelpSystem.getHelpSystem().registerTopic(this, "f1_identprefgeneration_html");
  }

  private void initComponents()
  {
    
   
    setLayout(new java.awt.BorderLayout());
    
    try {
      // A mask of four '*' accepts any character in each of four positions.
      MaskFormatter mf = new MaskFormatter("****");
      m_prefixText = new JFormattedTextField(mf);
    } catch (ParseException ex) {
    }
    m_prefixText.setColumns(4);
    m_prefixText.setSize(4, 2);
    m_prefixText.setAlignmentY(2.0F);
    m_prefixText.setHorizontalAlignment(SwingConstants.LEFT);
    m_prefixText.setColumns(4);
    m_prefixText.setText("");
    
    m_prefixTextLabel = new JLabel();
    m_prefixTextLabel.setToolTipText(MigrationAddinArb.getString("GEN_TIP_PREPEND_IDENTIFIER"));
    m_prefixTextLabel.setLabelFor(m_prefixText);
    ResourceUtils.resLabel(m_prefixTextLabel, m_prefixText, MigrationAddinArb.getString("GEN_PREPEND_IDENTIFIER"));
    
    m_isQuotedIdentifierOnSQLServer = new  JCheckBox();
    ResourceUtils.resButton(m_isQuotedIdentifierOnSQLServer, Messages.getString("IdentitiferPreferencesPanel.SQLServer"));
    m_isQuotedIdentifierOnSQLServer.setAlignmentY(2.0F);
    m_isQuotedIdentifierOnSQLServer.setHorizontalAlignment(SwingConstants.LEFT);
    
    m_isQuotedIdentifierOnSybase = new  JCheckBox();
    ResourceUtils.resButton(m_isQuotedIdentifierOnSybase, Messages.getString("IdentitiferPreferencesPanel.Sybase"));
    
    // The page has three left-aligned FlowLayout rows stacked in a vertical box. The box sits at
    // BorderLayout.NORTH, so it keeps its preferred height at the top of the page.
    Box inputBox =  new Box(BoxLayout.Y_AXIS);
    JPanel one = new JPanel();
    JPanel two = new JPanel();
    JPanel three = new JPanel();
    one.setLayout(new FlowLayout(FlowLayout.LEFT));
    two.setLayout(new FlowLayout(FlowLayout.LEFT));
    three.setLayout(new FlowLayout(FlowLayout.LEFT));
    one.add(m_prefixTextLabel);
    one.add(m_prefixText);
    two.add(m_isQuotedIdentifierOnSQLServer);
    three.add(m_isQuotedIdentifierOnSybase);
    inputBox.add(one);
    inputBox.add(two);
    inputBox.add(three);
    this.add(inputBox, BorderLayout.NORTH);
  }

  public void onEntry(TraversableContext context)
  {
     MigrationConfig mc= MigrationConfig.getInstance(context.getPropertyStorage());
	 super.onEntry(context);
     load(mc);
  }

  private void load(MigrationConfig config)
  {
  	m_prefixText.setText(config.getNamePrefix());
    m_isQuotedIdentifierOnSQLServer.setSelected(config.isQuotedIdentifierOnSQLServer());
    m_isQuotedIdentifierOnSybase.setSelected(config.isQuotedIdentifierOnSybase());
  }


  public void onExit(TraversableContext context) throws TraversalException
  {
     MigrationConfig mc= MigrationConfig.getInstance(context.getPropertyStorage());
	 super.onExit(context);
	 // The trimmed prefix is capped at four characters. For example, "ABCDE" is saved as "ABCD",
	 // "AB" is saved unchanged, and a field holding only spaces is saved as an empty string.
	 String prefix = m_prefixText.getText().trim();
	if( prefix.length() > 4){
		prefix = prefix.substring(0,4);
	}
	mc.setNamePrefix(prefix);
	mc.setisQuotedIdentifierOnSQLServer(m_isQuotedIdentifierOnSQLServer.isSelected());
	mc.setisQuotedIdentifierOnSybase(m_isQuotedIdentifierOnSybase.isSelected());
  }
}
