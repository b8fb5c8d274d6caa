/*
 * Wraps an IDE dialog that collects offline capture options: an output directory, a Windows or
 * Linux script choice and a source platform plugin. The platform combo is filled through
 * addPlugin, the dialog is shown with show, and the choices are then read through isCancelled,
 * getOutputDir, getOutputScriptChoice and getPluginChoice. The directory lives in a static URL
 * shared by every instance; key releases in the text field and the browse chooser both write it,
 * and getOutputDir reads only that value, not the field text. The OK button is enabled only while
 * the typed or chosen path exists, and picking a platform whose name contains "microsoft" forces
 * the Windows script and disables Linux.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLTextField;
import oracle.ide.util.IdeUtil;

/**
 * Collects options used by the offline capture initiator.
 */
public class OfflineCaptureOptionsDialog {

    /**
     * Created at the end of jbInit, so it stays null if jbInit throws before that point; show,
     * setOKButtonState and isCancelled all rely on it.
     */
    private JEWTDialog m_dlg;
    private boolean m_cancelled = false; 
    private JLabel m_lblOutputDir = new JLabel( );
    private URLTextField m_outputDirVal = new URLTextField( );
    private JButton m_btnBrowse = new JButton( );
    private JLabel m_lblGenerateFor = new JLabel( );
    private JRadioButton m_rdoWindows = new JRadioButton( );
    private JRadioButton m_rdoLinux = new JRadioButton( );
    private JLabel m_lblPlatform = new JLabel( );
    private JComboBox m_comboPlatform = new JComboBox();
    private ButtonGroup m_radioGroup = new ButtonGroup();
    
    /**
     * Combo entry that stands in for every plugin whose platform name is SQL Server;
     * getPluginChoice maps it back to the registered Sybase 12.0 plugin.
     */
    private final String SYBASE12 = "Sybase 12";
    /**
     * Platform name matched case-insensitively in addPlugin to decide which plugins collapse into
     * the Sybase 12 entry.
     */
    private final String SQLSERVER = "SQL Server";
    /**
     * Keeps the Sybase 12 entry to one, however many SQL Server plugins are added.
     */
    private boolean m_sybase12Included = false;
    
    /**
     * Use the static variable to remember the last selection 
     * across multiple dialog instances.
     */
    private static URL s_lastSelection = null;

    /**
     * Builds the dialog for the given frame.
     */
    public OfflineCaptureOptionsDialog(Frame frame) {
        super();
        // Any exception from building the UI is logged at WARNING with its first stack frame as
        // the message, and the object is still returned, possibly only partly built.
        try {
            jbInit(frame);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName())
                  .log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /*--------------------------------------------------------------------
     *
     *  Event handling methods
     *
     *--------------------------------------------------------------------*/

    /**
     * Display the dialog.
     */
    public void show() {

        // Automatically resize the dialog to accommodate the contents
        Dimension dim = m_dlg.getContentPane().getPreferredSize();
        // Adds a 20 pixel margin each way, so a 400 by 120 preferred size becomes a 420 by 140
        // dialog.
        int dlgHeight = (int) dim.getHeight() + 20;
        int dlgWidth  = (int) dim.getWidth()  + 20;

        m_dlg.setSize(dlgWidth, dlgHeight);
        m_dlg.setPreferredSize(dlgWidth, dlgHeight);

        IdeUtil.centerWindow(Ide.getMainWindow(), m_dlg);

        // After each key release the OK state is recomputed from the typed URL, and that URL is
        // also stored as the shared last selection, so getOutputDir reflects typed text as well as
        // browsed choices.
        KeyListener keyListener = new KeyListener() {
          public void keyTyped(java.awt.event.KeyEvent e) {};
          public void keyPressed(java.awt.event.KeyEvent e) {};

          public void keyReleased(java.awt.event.KeyEvent e) {
            setOKButtonState(m_outputDirVal.getURL());
            s_lastSelection = m_outputDirVal.getURL();
          }
        };
        m_outputDirVal.addKeyListener(keyListener);
        // Sets the initial OK state from the field's starting text before the dialog appears, so
        // OK starts disabled unless that path exists.
        setOKButtonState(m_outputDirVal.getURL());

        m_dlg.setVisible(true);
    }

    /*--------------------------------------------------------------------
     *
     *  Setup and initialization methods
     *
     *--------------------------------------------------------------------*/

    /**
     * Initializes and lays out the GUI components.
     * @param frame is passed to createJEWTDialog.
     */
    private void jbInit(Frame frame) throws Exception {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new GridBagLayout());

        Dimension dim = new Dimension(400, 120);
        contentPane.setSize(dim);
        contentPane.setPreferredSize(dim);

        // Shows plugins as platform name and version; the Sybase 12 string entry is drawn as is.
        m_comboPlatform.setRenderer(new PluginRenderer());
        m_comboPlatform.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent ae) {
                // Perform stuff here for tasks that need to be executed when combo changes.
                switchOffLinux();
            }
        });
        // With the combo still empty here, getPluginChoice yields null and switchOffLinux returns
        // without changing the radio buttons.
        switchOffLinux();

        m_lblOutputDir.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR"));
        // GridBagLayout assigns bounds when it lays out the panel, so these rectangles hold only
        // until the first layout.
        m_lblOutputDir.setBounds(new Rectangle(0, 5, 95, 25));
        
        m_outputDirVal.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR_INITIAL"));

        m_outputDirVal.setBounds(new Rectangle(100, 5, 150, 25));
        
        m_btnBrowse.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_BTN_BROWSE"));
        m_btnBrowse.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_OFFLINE_CAPOPT_BTN_BROWSE"));
        m_btnBrowse.setBounds(new Rectangle(270, 5, 105, 25));
        m_btnBrowse.setPreferredSize(new Dimension(76, 25));

        m_btnBrowse.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    chooseOutputDirectory();
                }
            }
        );

        m_lblGenerateFor.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_GENERATE_FOR"));
        
        m_rdoWindows.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_RDO_WINDOWS"));
        m_rdoWindows.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_OFFLINE_CAPOPT_RDO_WINDOWS"));
        // Windows is the default selection, matching the value 1 that getOutputScriptChoice
        // returns when Linux is not selected.
        m_rdoWindows.setSelected(true);
        
        m_rdoLinux.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_RDO_LINUX"));
        m_rdoLinux.setMnemonic(StringUtils.getMnemonicKeyCode("MNEM_OFFLINE_CAPOPT_RDO_LINUX"));
        
        m_radioGroup.add(m_rdoLinux);
        m_radioGroup.add(m_rdoWindows);
        
        m_lblPlatform.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_PLATFORM"));
        m_lblPlatform.setLabelFor(m_comboPlatform);
        m_lblPlatform.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode("MNEM_OFFLINE_CAPOPT_LBL_PLATFORM"));
        
        // Row 0 holds the output label, field and browse button; the "generate for" label spans
        // rows 1 and 2, the radios sit in rows 2 and 3, and the platform label and combo fill row
        // 4. Only the field has horizontal weight, so it takes any extra width.
        contentPane.add( m_btnBrowse,      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add( m_outputDirVal,      new GridBagConstraints(1, 0, 1, 1, 50.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add( m_lblOutputDir, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        
        contentPane.add( m_lblGenerateFor,      new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add( m_rdoWindows,      new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        contentPane.add( m_rdoLinux, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        contentPane.add( m_lblPlatform,      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add( m_comboPlatform,      new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
  
        
        HelpSystem.getHelpSystem().registerTopic(contentPane, "f1_offline_capture_initiator_html");

        // m_dlg exists only from here on; every later call on it depends on jbInit having reached
        // this line.
        m_dlg = OnePageWizardDialogFactory.createJEWTDialog
              (frame, contentPane, null, MigrationAddinArb.getString("OFFLINE_CAPOPT_TITLE")
               ,7);
        
        m_dlg.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode("MNEM_OFFLINE_CAPOPT_BTN_OK"));
        m_dlg.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode("MNEM_OFFLINE_CAPOPT_BTN_CANCEL"));
    }

    /**
     * Reads the current plugin, resolving the Sybase 12 entry through getPluginChoice. A platform
     * name containing "microsoft" in any case selects Windows and disables Linux; any other name
     * re-enables Linux without changing the selection. A null choice leaves both buttons
     * untouched.
     */
    protected void switchOffLinux() {
        MigrationPlugin plugin=getPluginChoice();
        if (plugin==null)return;
        String pName = plugin.getPlatformName();
        if (pName.toLowerCase().indexOf("microsoft")!=-1) {
            m_rdoWindows.setSelected(true);
            m_rdoLinux.setEnabled(false);
        } else {
            m_rdoLinux.setEnabled(true);
        }
    }

    /*--------------------------------------------------------------------
     *
     *  Dialog-specific methods
     *
     *--------------------------------------------------------------------*/

   /**
    * Pops out a file chooser to select a single directory
    */
   protected void chooseOutputDirectory ( )
   {
      URLFileChooser  fc = new URLFileChooser();

      fc.clearChooseableURLFilters();
      fc.setSelectionScope(1);
      fc.setSelectionMode(0);

      // The chooser reopens at the last selection shared across instances; without one it starts
      // at the field's URL and seeds the shared value with it.
      if (s_lastSelection != null) {
          fc.setSelectedURL(s_lastSelection);
      } else {
          fc.setSelectedURL(m_outputDirVal.getURL());
          s_lastSelection = m_outputDirVal.getURL();
      }

      // Cancelling the chooser leaves the field, the OK state and the shared selection unchanged.
      if (fc.showOpenDialog(Ide.getMainWindow()) == JFileChooser.APPROVE_OPTION)
      {
         // The shared selection is updated before the directory check below, so getOutputDir
         // returns this choice even when the error branch runs.
         s_lastSelection = fc.getSelectedURL();
         
         File outputDir = new File(s_lastSelection.getFile());
         // A directory puts its absolute path in the field and recomputes OK; anything else
         // replaces the field text with an error message and disables OK.
         if (outputDir.isDirectory()) {
             m_outputDirVal.setText(outputDir.getAbsolutePath());
             m_outputDirVal.setToolTipText(s_lastSelection.getFile());
             setOKButtonState(m_outputDirVal.getURL());
         } else {
             m_outputDirVal.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR_ERROR"));
             m_dlg.setOKButtonEnabled(false);
         }
      }
   }
   
   /**
    * OK is enabled only for a non-null URL whose path exists on disk. Only existence is tested, so
    * a typed path to an existing plain file also enables it.
    */
   private void setOKButtonState(URL outputDirURL) {
       File outputDir = null;
       
       if (outputDirURL != null) {
           outputDir = new File(outputDirURL.getPath());
       }
       
       if (outputDir != null && outputDir.exists()) {
           m_dlg.setOKButtonEnabled(true);
       }
       else {
           m_dlg.setOKButtonEnabled(false);
       }
   }
   
   /**
    * Delegates to the dialog's own cancelled state; m_cancelled plays no part here.
    */
   public boolean isCancelled() {
       return m_dlg.isCancelled();
   }

   /**
    * Returns the file part of the shared URL, or null when no instance has set it yet. Because the
    * value is static, it may come from an earlier dialog.
    */
   public String getOutputDir()
   {
      String outputDir = null;
 
      if (s_lastSelection != null) {
         outputDir = s_lastSelection.getFile();
      }
       
      return outputDir;
   }
   
   // Linux: 2 Windows: 1
   public int getOutputScriptChoice()
   {
      // Any state other than Linux selected yields 1.
      int scriptChoice = 1;
      
      if (m_rdoLinux.isSelected()) {
          scriptChoice = 2;
      }
      
      return scriptChoice;
   }

   /**
    * Returns null when m_cancelled is set; otherwise returns the selected plugin, with the Sybase
    * 12 entry replaced by a registered plugin.
    */
   public MigrationPlugin getPluginChoice() {
       if (m_cancelled) {
           return null;
       }
       // Identity comparison works because addPlugin inserts this same constant into the combo.
       if (m_comboPlatform.getSelectedItem()==SYBASE12) {
           Collection oPlugins = MigrationAddin.getPlugins();
           Object oPl[] = oPlugins.toArray(new MigrationPlugin[oPlugins.size()]);
           // Picks the first registered plugin that has an offline capturer and is named "Sybase
           // 12.0", ignoring case.
           for (Object o : oPl) {
               MigrationPlugin pl = (MigrationPlugin) o;
               if (pl.getOfflineCapturer()!=null) {
                   if (pl.getPluginName().equalsIgnoreCase("Sybase 12.0")) {
                       return pl;
                   }
               }
           }
       }
       return (MigrationPlugin)m_comboPlatform.getSelectedItem();
   }
   /**
    * SQL Server plugins collapse into a single Sybase 12 entry, and every other plugin is added as
    * is, with no duplicate check. The first entry added to the empty combo becomes its selection,
    * which fires the action listener and so runs switchOffLinux.
    */
   public void addPlugin(MigrationPlugin pl) {
       if (pl.getPlatformName().equalsIgnoreCase(SQLSERVER)) {
           if (!m_sybase12Included) {
               m_comboPlatform.addItem(SYBASE12);
               m_sybase12Included=true;
           } 
       } else {
           m_comboPlatform.addItem(pl);
       }
   }

   
   
    // So we have the plugin to centrally render the entries
    private static class PluginRenderer extends DefaultListCellRenderer {

        /**
         * A plugin is drawn as its platform name and version, so platform "X" with version "1"
         * becomes "X (1)". Other values, such as the Sybase 12 string, fall through to the default
         * rendering.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value!=null && value instanceof MigrationPlugin) {
                MigrationPlugin pl = (MigrationPlugin)value;
                StringBuffer sb=new StringBuffer();
                sb.append(pl.getPlatformName());
                sb.append(" (");
                sb.append(pl.getPublishedVersion());
                sb.append(")");
                return super.getListCellRendererComponent(list, sb.toString(), index, isSelected, cellHasFocus);
            } else{
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }

        }
    }
    
}
