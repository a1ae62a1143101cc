/*
 * Shared test support that runs work on the JavaFX thread and waits for it, resets and reads the
 * SQLite database, searches the open windows for texts, menus and buttons, and captures
 * JasperReports viewer windows. Loading the class starts the toolkit, so any method may be called
 * first. call is the bridge the other methods use to touch nodes, while the waiting helpers poll
 * from the test thread. The database helpers close the connection they are given, so each use
 * needs a fresh one.
 */
package main;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.jupiter.api.Assertions;

/** Test support: the FX toolkit, the test database and lookups in the shown windows. */
public final class Fx {

    static {
        // Platform.startup may run only once per JVM, and the static block ensures that.
        // setImplicitExit(false) keeps the toolkit alive when a test closes its last window.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    private Fx() {
    }

    public static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // A task that does not finish within 20 seconds fails the caller with a TimeoutException
        // instead of hanging the run.
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Empty tables of the schema, then the given statements. */
    public static void database(String... statements) throws Exception {
        // Creating the tables first lets this work on a brand-new database file. Each execute
        // closes its connection, so every call gets a new connect.
        Main.createTables();
        execute(SqliteConnection.connect(), "DELETE FROM code", "DELETE FROM signup", "DELETE FROM saf", "DELETE FROM fasel",
                "DELETE FROM teacher", "DELETE FROM mawad", "DELETE FROM lagna", "DELETE FROM student");
        execute(SqliteConnection.connect(), statements);
    }

    public static void execute(Connection conn, String... statements) throws Exception {
        // The passed connection is closed here too. Statements run in order, and the first one
        // that fails stops the rest.
        try (conn; Statement stmt = conn.createStatement()) {
            for (String sql : statements) {
                stmt.executeUpdate(sql);
            }
        }
    }

    public static List<String> query(Connection conn, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (conn; Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                // Columns are joined with a bar, and String.join writes a null column as null, so
                // a row holding 1 and 0 gives 1|0.
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    /** Loads a view into a window of its own, styled as the program's window. */
    public static Parent show(String view) throws Exception {
        return call(() -> {
            Parent root = FXMLLoader.load(Fx.class.getResource("/views/" + view + ".fxml"));
            Scene scene = new Scene(root, 1000, 650);
            scene.getStylesheets().add(Fx.class.getResource("/css/SchoolStyle.css").toExternalForm());
            Stage stage = new Stage();
            stage.setScene(scene);
            stage.show();
            return root;
        });
    }

    /** The texts of all labels, buttons and texts in the open windows. */
    public static List<String> texts() throws Exception {
        return call(() -> {
            List<String> texts = new ArrayList<>();
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (window.getScene() != null) {
                    collect(window.getScene().getRoot(), texts);
                }
            }
            return texts;
        });
    }

    private static void collect(Node node, List<String> texts) {
        if (node instanceof Labeled) {
            texts.add(((Labeled) node).getText());
            // A Labeled node adds only its own text, and its skin's children are not searched, so
            // its text is not collected a second time from an inner Text.
            return;
        }
        if (node instanceof Text) {
            texts.add(((Text) node).getText());
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, texts);
            }
        }
    }

    public static boolean shows(String text) throws Exception {
        return texts().stream().anyMatch(t -> t != null && t.contains(text));
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Polls every 100 ms. The deadline is checked only after a failed check, so the
            // condition always gets one try, even with zero millis.
            Thread.sleep(100);
        }
        return true;
    }

    public static boolean waitForText(String text, long millis) throws InterruptedException {
        return waitFor(() -> {
            try {
                return shows(text);
            } catch (Exception e) {
                // A failing lookup, such as a call timeout, counts as not shown yet, and the wait
                // goes on.
                return false;
            }
        }, millis);
    }

    /** True once Platform.exit has ended the toolkit: runLater no longer runs anything. */
    public static boolean toolkitEnded() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        Platform.runLater(ran::countDown);
        // Waits one second for the posted task, so an FX thread that stays busy that long also
        // reads as ended.
        return !ran.await(1, TimeUnit.SECONDS);
    }

    /** The text shows; the toolkit runs on and Platform.exit ends it about 5 s later. */
    public static void showsThenExits(String text) throws Exception {
        Assertions.assertTrue(waitForText(text, 5000), text);
        long shown = System.currentTimeMillis();
        // Checked right after the text appears, so an exit before the delay fails here. Each later
        // loop pass returns quickly while the toolkit still runs.
        Assertions.assertFalse(toolkitEnded(), "ended at once");
        while (!toolkitEnded()) {
            Assertions.assertTrue(System.currentTimeMillis() - shown < 8000, "no exit");
        }
        // Together with the 8 s limit above, the exit must land between 3.5 and 8 seconds after
        // the text was seen.
        Assertions.assertTrue(System.currentTimeMillis() - shown > 3500, "exit too early");
    }

    public static List<String> items(Parent page, String menu) throws Exception {
        return call(() -> ((MenuButton) page.lookup("#" + menu)).getItems().stream().map(MenuItem::getText).toList());
    }

    public static void pick(Parent page, String menu, String item) throws Exception {
        call(() -> {
            ((MenuButton) page.lookup("#" + menu)).getItems().stream().filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire();
            return null;
        });
    }

    /** Prints with this button: the texts of each page in the new report window, which is closed. */
    public static List<String> report(Parent page, String button) throws Exception {
        // Reports open as Swing frames, so the new window is found by comparing the AWT frames
        // before and after the click.
        List<Frame> before = List.of(Frame.getFrames());
        fire(page, button);
        Frame[] window = new Frame[1];
        Assertions.assertTrue(waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (!before.contains(frame) && frame.isVisible()) {
                    window[0] = frame;
                    return true;
                }
            }
            return false;
        }, 30000), "no report window");
        Assertions.assertEquals("ExamSheets", window[0].getTitle());
        Field context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        // The viewer's JasperPrint is read through JRViewer's private viewerContext field, so the
        // frame's content pane must be the JRViewer.
        JasperPrint print = ((JRViewerController) context.get(((JFrame) window[0]).getContentPane())).getJasperPrint();
        window[0].dispose();
        // All of the page's buttons must be enabled again within 5 s after the report window
        // closes.
        Assertions.assertTrue(waitFor(() -> page.lookupAll(".button").stream().noneMatch(Node::isDisabled), 5000), "buttons stay disabled");
        List<String> pages = new ArrayList<>();
        for (JRPrintPage printPage : print.getPages()) {
            // Every element on a page must be a JRPrintText, or the cast fails. Each element's
            // full text becomes one line of that page's string.
            pages.add(printPage.getElements().stream().map(e -> ((JRPrintText) e).getFullText()).collect(Collectors.joining("\n")));
        }
        return pages;
    }

    /** Clicks this print button twice at once: the print buttons are disabled from the first click, and one report window opens. */
    public static void doubleClick(Parent page, String button) throws Exception {
        List<Frame> before = List.of(Frame.getFrames());
        Assertions.assertTrue(call(() -> {
            ButtonBase print = (ButtonBase) page.lookup("#" + button);
            // Both fires run inside one FX task, so no other FX event runs between them, and the
            // check just after sees the state the first click left.
            print.fire();
            print.fire();
            return page.lookupAll(".button").stream().filter(b -> b.getId() != null).allMatch(Node::isDisabled)
                    && page.lookup("#loadingSpinner").isVisible();
        }), "buttons enabled while printing");
        Assertions.assertTrue(waitFor(() -> page.lookupAll(".button").stream().noneMatch(Node::isDisabled), 30000), "buttons stay disabled");
        // The extra second gives a second report window time to appear before the windows are
        // counted.
        Thread.sleep(1000);
        List<Frame> opened = Stream.of(Frame.getFrames()).filter(frame -> !before.contains(frame) && frame.isVisible()).toList();
        // Windows are disposed before the count is asserted, so a failed count leaves none open.
        opened.forEach(Frame::dispose);
        Assertions.assertEquals(1, opened.size(), "report windows");
    }

    /** Fires the button with this text, or this fx:id, under root. */
    public static void fire(Parent root, String textOrId) throws Exception {
        call(() -> {
            // By default \w matches only ASCII letters, digits and underscore, so Arabic button
            // texts skip the id lookup. An id-shaped text that finds no node falls back to the
            // text search.
            Node node = textOrId.matches("\\w+") ? root.lookup("#" + textOrId) : null;
            if (node == null) {
                node = root.lookupAll(".button").stream()
                        .filter(n -> textOrId.equals(((ButtonBase) n).getText())).findFirst().orElseThrow();
            }
            ((ButtonBase) node).fire();
            return null;
        });
    }
}
