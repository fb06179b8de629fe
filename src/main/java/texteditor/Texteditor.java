/*
 * A single-window Swing text editor that shows a scrollable editor pane under a File and ? menu
 * bar, and keeps one current file plus a saved flag. Menu clicks go through one listener that
 * dispatches on the item's label to a handler method. Typing in the pane clears the saved flag and
 * adds an asterisk to the title. New, Open and Exit check that flag first; if it is clear, they
 * ask whether to save, run the save handler, and go on only if that set the flag again. Save
 * writes to the current file, or asks for a path while the file still has the placeholder name,
 * and Open reads the chosen file into the pane line by line.
 */
package texteditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class Texteditor {
    /*---------------------------------------------------------------Main*/
    public static void main(String[] args) 
    {
        // The frame is built inside the posted Runnable so that every Swing component is created
        // and used on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() //For safety usage of Swing
        {
            @Override
            public void run()
            {
                new Texteditor();
            }
        });
    }
    /*------------------------------------------------------Global def*/
    final private String teName = "PE java TextEditor"; //my Title name and the origin of 
                                                        //the main frame name
    private JFrame mainFrame; //'main' window
    private JScrollPane sp; //For scrolling text
    private JComponent editor; //my text editor
    private JEditorPane ed; //my text editor
    private JTable ted; //my 'text editor'
    private JMenuBar menubar; //'main' menu
    private JMenu mnFile, mnAbout; //menu items
    private JMenuItem miNew, miOpen, miSave, miExit, miAbout;
        //menu-menu items
    private File currentFile; //for easy use file by it name, open it 
                              //directory and so on
    private boolean fileSaved = true;
    /*--------------------------------------------------------Constructor*/
    private Texteditor(){
        // The frame is shown only after the menus, listeners and editor have all been added, so it
        // appears complete on first paint.
        this.initializeMainFrame(); //creating of different things
        this.mainFrame.setVisible(true);
    }
    /*-------------------------------Initialize and design of componets*/
    private void initializeMainFrame()
    {
            //size and place of the frame
        final int frameWidth = 400, frameHeight = 400;
        // The placeholder name marks a document that has never been saved; miSaveClicked compares
        // against this exact literal to decide whether to show a save dialog, and miNewClicked
        // must use the same literal.
        this.currentFile = new File("<new>.txt");
        // Titles follow the pattern program name, dash, file name, and edIfChanged appends an
        // asterisk while there are unsaved edits.
        this.mainFrame = new JFrame(this.teName + " - " + this.currentFile.getName()); //create a window with a name of my programm
        this.mainFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(Texteditor.class.getResource("PE_texteditor.png")));
                        //Icon of this window
        this.mainFrame.setSize(frameWidth, frameHeight);
        // Closing the window ends the program directly, without the save prompt that the Exit menu
        // item gives.
        this.mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
                        //exits the application after closing window
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Top-left corner that centres the frame; on a 1920 by 1080 screen this is ((1920-400)/2,
        // (1080-400)/2) = (760, 340).
        Point pt = new Point((scrSize.width - frameWidth)/2,(scrSize.height - frameHeight)/2);
        this.mainFrame.setLocation(pt); //put window in center of screen
        /*-----------Menus-------------*/
        this.menubar = new JMenuBar();
        this.mnFile = new JMenu("File");
        this.mnAbout = new JMenu("?");
        this.menubar.add(this.mnFile);
        this.menubar.add(this.mnAbout);
                        //future item menu-menu's
        this.miNew = new JMenuItem("New");
        this.miOpen = new JMenuItem("Open");
        this.miSave = new JMenuItem("Save");
        this.miExit = new JMenuItem("Exit");
        this.mnFile.add(this.miNew);
        this.mnFile.add(this.miOpen);
        this.mnFile.add(this.miSave);
        this.mnFile.add(this.miExit);
                        //add menu-menu items
        this.miAbout = new JMenuItem("About");
        this.mnAbout.add(this.miAbout);
        //add listeners to the items
        this.miAbout.addActionListener(this.menuListener);
        this.miNew.addActionListener(this.menuListener);
        this.miOpen.addActionListener(this.menuListener);
        this.miSave.addActionListener(this.menuListener);
        this.miExit.addActionListener(this.menuListener);
                        
                        //clicks are handled by menuListener
        this.mainFrame.getContentPane().add(this.menubar, BorderLayout.NORTH);
        /*------------------editor--------------*/
        this.sp = new JScrollPane();
        this.ed = new JEditorPane();
        this.ted = new JTable();
        // Typed keys mark the document as changed; the setText calls made by New and Open produce
        // no key events, so they leave the flag as those handlers set it.
        this.ed.addKeyListener(this.edIfChanged);
        this.sp.setViewportView(this.ed);
        this.mainFrame.getContentPane().add(this.sp,BorderLayout.CENTER);
        /*-----------------------------*/
    }
    /*------------------------------------------------------------UserInterface*/
    ActionListener menuListener = new ActionListener()
    {
        @Override
        public void actionPerformed( ActionEvent ae )
        {
            // Each case string must equal a menu label exactly; an item whose label matches no
            // case falls into the default branch and does nothing.
            switch(ae.getActionCommand())
            {
                case "Exit":
                    Texteditor.this.miExitClicked();
                break;
                case "New":
                    Texteditor.this.miNewClicked();
                break;
                case "Save":
                    Texteditor.this.miSaveClicked();
                break;
                case "Open":
                    Texteditor.this.miOpenClicked();
                break;
                case "About":
                    Texteditor.this.miAboutClicked();
                break;
                default:
                break;
            }
        }
    };
    
    KeyListener edIfChanged = new KeyListener(){
        @Override
        public void keyTyped(KeyEvent e) {
            // Runs on every typed character, so the title is rebuilt each time even when it
            // already carries the asterisk.
            Texteditor.this.fileSaved = false;
            Texteditor.this.mainFrame.setTitle(Texteditor.this.teName + " - " +Texteditor.this.currentFile.getName() + " *");
        }
        @Override
        public void keyPressed(KeyEvent e) {}
        @Override
        public void keyReleased(KeyEvent e) {} 
    };
    /*-----------------------------------------------------Menu buttons*/
    private void miAboutClicked(){
        //About text with the author's name
        JOptionPane.showMessageDialog(this.mainFrame.getContentPane(), 
                "<html><center>This is my first very program<br>in Java<br>Best wishes,<br>John Doe<center><html>",
                "About",
                JOptionPane.PLAIN_MESSAGE); //show dialog for user
    }

    private void miExitClicked(){
        // With nothing unsaved the program exits at once; otherwise the answer decides, and Cancel
        // or closing the dialog falls to the default branch and keeps the editor open.
        if(this.fileSaved)
            System.exit(0);
        else
            switch(askToSave()){
                case JOptionPane.YES_OPTION:
                    this.miSaveClicked();
                    // This check works because miSaveClicked sets fileSaved only when a file was
                    // actually written.
                    if(!this.fileSaved) //save dialog was cancelled
                        break;
                    System.exit(0);
                break;
                case JOptionPane.NO_OPTION:
                    System.exit(0);
                break;
                default:
                break;
            }        
        }
    /*---------------------------------------------Ask to save before menu commands*/
    private int askToSave(){
        // The dialog offers Yes, No and Cancel; callers act only on YES_OPTION and NO_OPTION and
        // treat any other result as abandoning the command.
        return JOptionPane.showInternalConfirmDialog(this.mainFrame.getContentPane(),
                                "Should I save this file?");
    }
    
    private void miNewClicked(){
        if(this.fileSaved){
            // Resetting clears the text, restores the placeholder file so the next Save asks for a
            // path, and drops the asterisk from the title.
            this.ed.setText("");
            this.currentFile = new File("<new>.txt");
            this.mainFrame.setTitle(this.teName + " - " +this.currentFile.getName());
            this.fileSaved = true;
        }
        else
            switch(this.askToSave()){
                case JOptionPane.YES_OPTION:
                    this.miSaveClicked();
                    if(!this.fileSaved) //save dialog was cancelled
                        break;
                    this.ed.setText("");
                    this.currentFile = new File("<new>.txt");
                    this.mainFrame.setTitle(this.teName + " - " +this.currentFile.getName());
                    this.fileSaved = true;
                break;
                case JOptionPane.NO_OPTION:
                    this.ed.setText("");
                    this.currentFile = new File("<new>.txt");
                    this.mainFrame.setTitle(this.teName + " - " +this.currentFile.getName());
                    this.fileSaved = true;
                break;
                default:
                break;
            }            
    }
    
    private void miSaveClicked(){
        // A named file is overwritten in place; the placeholder name leads to a save dialog
        // instead, and cancelling it changes neither the current file nor the saved flag.
        if(!this.currentFile.getName().equals("<new>.txt")){
            this.saveFile(this.currentFile);
            this.mainFrame.setTitle(this.teName + " - " +this.currentFile.getName());
            this.fileSaved = true;
        }
        else{
            JFileChooser fc = new JFileChooser();
            int ret = fc.showSaveDialog(this.mainFrame.getContentPane());
            if(ret == JFileChooser.APPROVE_OPTION){
                // The chosen file becomes the current file, so later saves go straight to it
                // without asking again.
                this.currentFile = fc.getSelectedFile();
                this.saveFile(this.currentFile);
                this.mainFrame.setTitle(this.teName + " - " +this.currentFile.getName());
                this.fileSaved = true;
            }
        }
    }
    
    private void miOpenClicked(){
        // getNewFilePath runs before loadFile and returns null on cancel, which loadFile ignores,
        // leaving the current text in the pane.
        if(this.fileSaved)
            this.loadFile(getNewFilePath());
        else
            switch(this.askToSave()){
                case JOptionPane.YES_OPTION:
                    this.miSaveClicked();
                    if(!this.fileSaved) //save dialog was cancelled
                        break;
                    this.loadFile(getNewFilePath());
                break;
                case JOptionPane.NO_OPTION:
                    this.loadFile(getNewFilePath());
                break;
                default:
                break;
            }            
    }
    
    /**
     * On approval, this switches the current file, title and saved flag to the chosen file before
     * any reading happens; on cancel it changes nothing and returns null.
     */
    private File getNewFilePath(){
        JFileChooser fc = new JFileChooser();
        int ret = fc.showOpenDialog(this.mainFrame.getContentPane());
        if(ret == JFileChooser.APPROVE_OPTION){
            this.currentFile = fc.getSelectedFile();
            this.mainFrame.setTitle(this.teName + " - " +this.currentFile.getName());
            this.fileSaved = true;
            return this.currentFile;
        }
        return null;
    }
    /*------------------------------------------------------Working with files*/
                // save in new OR selected file
    private void saveFile(File file){
        try
        {
            // PrintWriter on a File creates or truncates it and encodes with the platform default
            // charset; the inner finally closes it so buffered text is flushed even if print
            // throws.
            PrintWriter pw = new PrintWriter(file);
            try{
                pw.print(this.ed.getText());
            }finally{
                pw.close();
            }
        }catch(FileNotFoundException exc){
            // After the error dialog the exception is rethrown, so the title and saved-flag
            // updates that follow saveFile in the caller are skipped and fileSaved keeps its
            // previous value.
            JOptionPane.showInternalConfirmDialog(this.mainFrame.getContentPane(), "File not Found",
                    "Error", JOptionPane.YES_NO_OPTION);
                throw new RuntimeException(exc);
        }
    }
    
    private void loadFile(File file){
        if(file == null) //open dialog was cancelled
            return;
        String s;
        StringBuilder sb = new StringBuilder();
        try
        {
            // Decodes with the platform default charset, the same one saveFile encodes with.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file))); //reading text file
            try
            {
                // readLine strips each line terminator and the loop appends a single newline
                // instead, so lines a and b separated by CRLF with no final terminator load as a,
                // newline, b, newline.
                while ((s = br.readLine()) != null)
                {
                    sb.append(s);
                    sb.append("\n");
                }
            }catch (IOException eio)
            {
                throw new RuntimeException(eio);
            }finally
            {
                // Closing in finally releases the file even when reading fails; an IOException
                // from close itself is caught by the outer handler.
                br.close();
            }
        }catch(IOException eio){
            throw new RuntimeException(eio);
        }
        // The pane's text is replaced only after the whole file has been read, so a read failure
        // leaves the previous content visible.
        this.ed.setText(sb.toString());
    }
}
