/*
 * Checks helpers.CustomDialog on the FX thread. A plain message shows one button that closes it,
 * and a confirmation shows two buttons where only the first runs the given action. Custom node
 * content also shows. Each dialog is found by its text, and its stage is then checked for
 * application modality, right-to-left layout and the program's stylesheet.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import helpers.CustomDialog;

import javafx.geometry.NodeOrientation;
import javafx.scene.Parent;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CustomDialogTest {

    @BeforeAll
    static void startToolkit() throws Exception {
        // An empty task is enough, because it loads Fx, whose static block starts the toolkit once
        // for the whole run.
        Fx.call(() -> null);
    }

    /** The shown dialog's stage, checked for modality, direction and style. */
    static Stage dialog(String title) throws Exception {
        assertTrue(Fx.waitForText(title, 3000));
        return Fx.call(() -> {
            // Takes the last showing window in Window.getWindows order, which this test treats as
            // the dialog just opened.
            Stage stage = (Stage) Window.getWindows().stream().filter(Window::isShowing).reduce((a, b) -> b).orElseThrow();
            assertEquals(Modality.APPLICATION_MODAL, stage.getModality());
            Parent layout = (Parent) stage.getScene().getRoot().lookup(".custom-dialog-layout");
            assertEquals(NodeOrientation.RIGHT_TO_LEFT, layout.getEffectiveNodeOrientation());
            // Only the first stylesheet is checked, so the program's sheet must be added before
            // any other.
            assertTrue(stage.getScene().getStylesheets().get(0).endsWith("/css/SchoolStyle.css"));
            return stage;
        });
    }

    static List<String> buttons(Stage stage) throws Exception {
        return Fx.call(() -> stage.getScene().getRoot().lookupAll(".custom-dialog-button").stream()
                .map(n -> ((javafx.scene.control.Button) n).getText()).toList());
    }

    @Test
    void okClosesAndRunsTheConfirmationCancelOnlyCloses() throws Exception {
        AtomicInteger confirmed = new AtomicInteger();

        CustomDialog.show("تنبيه", "رسالة");
        Stage message = dialog("رسالة");
        assertEquals(List.of("موافق"), buttons(message));
        Fx.fire(message.getScene().getRoot(), "موافق");
        // Fx.fire returns only after the button's handler has run on the FX thread, so the stage
        // is already hidden here.
        assertFalse(message.isShowing());

        CustomDialog.show("تأكيد", "حذف؟", true, confirmed::incrementAndGet);
        Stage confirm = dialog("حذف؟");
        assertEquals(List.of("موافق", "إلغاء"), buttons(confirm));
        Fx.fire(confirm.getScene().getRoot(), "إلغاء");
        assertFalse(confirm.isShowing());
        // Zero shows that cancel closed the dialog without running the action.
        assertEquals(0, confirmed.get());

        CustomDialog.show("تأكيد", "حذف؟", true, confirmed::incrementAndGet);
        Fx.fire(dialog("حذف؟").getScene().getRoot(), "موافق");
        assertEquals(1, confirmed.get());
    }

    @Test
    void customContentThatIsNotARegionShows() throws Exception {
        AtomicInteger confirmed = new AtomicInteger();
        // A Text node is not a Region, yet the dialog is still found by its text because
        // Fx.collect reads Text nodes too.
        CustomDialog.show("محتوى", new Text("نص خاص"), confirmed::incrementAndGet);
        Fx.fire(dialog("نص خاص").getScene().getRoot(), "موافق");
        assertEquals(1, confirmed.get());
    }
}
