/*
 * Drives the Swing text editor through its real menus and dialogs, the way a user would, and then
 * checks the window title, the editor text and the files on disk. Each test gets a new editor
 * built on the event thread, and every window is disposed afterwards. A menu click is queued with
 * invokeLater, so a modal dialog can open without blocking the test. The test then polls the open
 * windows for the JOptionPane or JFileChooser and answers it. Calls must follow the order in which
 * the editor shows its dialogs: click, then answer, then choose.
 */
package texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TexteditorTest {
    /**
     * The title is this prefix plus the file name, and the tests expect a trailing " *" while
     * there are unsaved changes.
     */
    private static final String TITLE = "PE java TextEditor - ";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Texteditor editor;
    /*--------------------------------------------------------Start and stop*/
    @Before
    public void startEditor() throws Exception {
        // The same constructor that main runs on the event thread.
        Constructor<Texteditor> constructor = Texteditor.class.getDeclaredConstructor();
        // getDeclaredConstructor also finds a non-public constructor, and setAccessible lets the
        // test call it.
        constructor.setAccessible(true);
        AtomicReference<Texteditor> created = new AtomicReference<>();
        // The AtomicReference carries the instance out of the lambda; invokeAndWait returns only
        // after set has run, so get sees it.
        this.edt(() -> created.set(constructor.newInstance()));
        this.editor = created.get();
    }

    @After
    public void closeWindows() throws Exception {
        this.edt(() -> {
            // Disposing every window, including any dialog left open, keeps await in the next test
            // from finding a stale one.
            for(Window w : Window.getWindows())
                w.dispose();
        });
    }
    /*-------------------------------------------------------------Jobs*/
    @Test
    public void mainOpensTheWindowWithTitleAndIcon() throws Exception {
        Texteditor.main(new String[0]);
        // The empty task waits until the events main queued have run, so its frame is showing
        // before the count. The frame from startEditor is skipped.
        this.edt(() -> {});
        int opened = 0;
        for(Frame f : Frame.getFrames())
            if(f != this.frame() && f.isShowing()){
                assertEquals(TITLE + "<new>.txt", f.getTitle());
                assertNotNull(f.getIconImage());
                opened++;
            }
        assertEquals(1, opened);
    }

    @Test
    public void typingMarksTheTitleUnsaved() throws Exception {
        this.type('x');
        assertEquals(TITLE + "<new>.txt *", this.frame().getTitle());
    }

    @Test
    public void saveAsksForAFileWhenUntitledThenWritesToTheCurrentFile() throws Exception {
        File file = new File(this.tmp.getRoot(), "s.txt");
        this.type('a');
        this.click("miSave");
        this.choose(file, true);
        assertEquals(this.editorPane().getText(), this.read(file));
        // Changing the text after the first save leaves the current file set, so the second save
        // must write without a chooser.
        this.edt(() -> this.editorPane().setText("changed"));
        this.type('b');
        this.click("miSave");
        assertEquals(this.editorPane().getText(), this.read(file));
        assertEquals(TITLE + "s.txt", this.frame().getTitle());
    }

    @Test
    public void saveIntoAMissingFolderShowsTheErrorAndStaysUnsaved() throws Exception {
        this.type('a');
        this.click("miSave");
        this.choose(new File(this.tmp.getRoot(), "missing/s.txt"), true);
        assertEquals("File not Found", this.answer("Yes"));
        assertTrue(this.frame().getTitle().endsWith(" *"));
    }

    @Test
    public void openLoadsTheChosenFileAndCancelKeepsTheText() throws Exception {
        File a = this.tmp.newFile("a.txt"), b = this.tmp.newFile("b.txt");
        Files.write(a.toPath(), "a\r\nb".getBytes());
        Files.write(b.toPath(), "BBB".getBytes());
        this.type('x');
        this.click("miOpen");
        // Answering Yes to the save prompt and then cancelling its chooser must stop the open.
        this.answer("Yes");
        this.choose(null, false);
        // The save dialog was cancelled, so no open dialog follows it.
        this.edt(() -> {
            for(Window w : Window.getWindows())
                assertNull(find(w, JFileChooser.class, null));
        });
        this.click("miOpen");
        this.answer("No");
        this.choose(a, true);
        // The file holds "a\r\nb" and the expected text is "a\nb\n": the line ending becomes "\n"
        // and a newline follows the last line.
        assertEquals("a\nb\n", this.editorPane().getText());
        assertEquals(TITLE + "a.txt", this.frame().getTitle());
        // Every descriptor under /proc/self/fd is compared with a.txt, so the file must have been
        // closed after loading. This check needs a Linux /proc.
        for(File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(a.getCanonicalFile(), fd.getCanonicalFile());
        this.click("miOpen");
        // The text is unchanged since the open, so no save prompt comes first. Cancelling the
        // chooser keeps the old text and title.
        this.choose(b, false);
        assertEquals("a\nb\n", this.editorPane().getText());
        assertEquals(TITLE + "a.txt", this.frame().getTitle());
    }

    @Test
    public void newAsksWhenUnsavedThenClearsTheText() throws Exception {
        this.edt(() -> this.editorPane().setText("keep"));
        this.type('x');
        String typed = this.editorPane().getText();
        this.click("miNew");
        assertEquals("Should I save this file?", this.answer("Cancel"));
        assertEquals(typed, this.editorPane().getText());
        this.click("miNew");
        this.answer("Yes");
        // Cancelling the save chooser must leave the typed text.
        this.choose(null, false);
        assertEquals(typed, this.editorPane().getText());
        this.click("miNew");
        this.answer("No");
        assertEquals("", this.editorPane().getText());
        assertEquals(TITLE + "<new>.txt", this.frame().getTitle());
    }

    @Test
    public void aboutShowsTheMessage() throws Exception {
        this.click("miAbout");
        assertTrue(this.answer("OK").contains("This is my first very program"));
    }

    @Test
    public void exitAsksWhenUnsavedAndCancelKeepsTheWindow() throws Exception {
        this.type('x');
        this.click("miExit");
        assertEquals("Should I save this file?", this.answer("Cancel"));
        assertTrue(this.frame().isShowing());
        this.click("miExit");
        this.answer("Yes");
        this.choose(null, false);
        assertTrue(this.frame().isShowing());
    }
    /*-------------------------------------------------------------Helpers*/
    private interface Action {
        void run() throws Exception;
    }

    /**
     * Checked exceptions are wrapped, because the Runnable cannot throw them; invokeAndWait
     * reports the failure to the test as an InvocationTargetException.
     */
    private void edt(Action action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try{
                action.run();
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = Texteditor.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(this.editor);
    }

    private JFrame frame() throws Exception {
        return this.field("mainFrame");
    }

    private JEditorPane editorPane() throws Exception {
        return this.field("ed");
    }

    private void type(char c) throws Exception {
        JEditorPane ed = this.editorPane();
        // A KEY_TYPED event must carry VK_UNDEFINED as its key code and the character itself. It
        // is dispatched straight to the pane, not through the focus system.
        this.edt(() -> ed.dispatchEvent(new KeyEvent(ed, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, c)));
    }

    // Later, because a menu item may open a modal dialog that the test answers afterwards.
    private void click(String item) throws Exception {
        JMenuItem mi = this.field(item);
        SwingUtilities.invokeLater(mi::doClick);
        // This returns once the click has finished, or once a modal dialog it opened is pumping
        // the event queue.
        this.edt(() -> {});
    }

    private void choose(File file, boolean approve) throws Exception {
        JFileChooser fc = this.await(JFileChooser.class);
        this.edt(() -> {
            fc.setSelectedFile(file);
            if(approve)
                fc.approveSelection();
            else
                fc.cancelSelection();
        });
        // Waits for the approve or cancel handling, and any dialog it opens, before the test goes
        // on.
        this.edt(() -> {});
    }

    // Presses the button of the option pane on screen and gives its message.
    private String answer(String button) throws Exception {
        JOptionPane pane = this.await(JOptionPane.class);
        // The button is matched by its text, for example "Yes"; the assertion message names the
        // missing button.
        AbstractButton b = find(pane, AbstractButton.class, button);
        assertNotNull(button, b);
        this.edt(b::doClick);
        this.edt(() -> {});
        // The pane object is still there after its dialog closes, so its message can be read after
        // the click.
        return String.valueOf(pane.getMessage());
    }

    private <T extends Component> T await(Class<T> type) throws Exception {
        // Polls 200 times with 50 ms between, so a missing dialog fails after about 10 seconds.
        for(int i = 0; i < 200; i++){
            for(Window w : Window.getWindows()){
                T found = find(w, type, null);
                if(found != null)
                    return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for(Component c : root.getComponents()){
            // The cast to AbstractButton is reached only when text is given, and every caller that
            // gives text also asks for AbstractButton.
            if(type.isInstance(c) && c.isShowing()
                    && (text == null || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            // The search is depth-first and returns the first showing match, so the order of
            // components decides which one wins.
            if(c instanceof Container){
                T found = find((Container) c, type, text);
                if(found != null)
                    return found;
            }
        }
        return null;
    }

    private String read(File file) throws Exception {
        // Decodes with the platform default charset, the same way the test writes a.txt and b.txt.
        return new String(Files.readAllBytes(file.toPath()));
    }
}
