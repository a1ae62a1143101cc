/*
 * Starts the real Main on a new stage and checks which page each button of the main window puts in
 * the centre of its BorderPane. Pages are told apart by an fx:id found only on that page, with the
 * centre's own id as the fallback. The tests run in order because the first one deletes the
 * database file.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {

    static BorderPane start() throws Exception {
        return Fx.call(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            assertEquals("ExamSheets", stage.getTitle());
            return (BorderPane) stage.getScene().getRoot();
        });
    }

    /** The page that this button of the main window opens. */
    static Parent open(String button) throws Exception {
        BorderPane mainPage = start();
        Fx.fire(mainPage, button);
        return Fx.call(() -> (Parent) mainPage.getCenter());
    }

    static String page(BorderPane mainPage) throws Exception {
        return Fx.call(() -> {
            Parent center = (Parent) mainPage.getCenter();
            // Each pair holds a marker fx:id and the page name returned when the centre contains
            // it. The first match wins.
            String[][] marks = {{"schoolPhone", "SignupPage"}, {"schoolNameInfo", "StartPage"}, {"radio_1", "SheetsPage"},
                {"student_fasel_menu", "MahkePage"}};
            for (String[] mark : marks) {
                if (center.lookup("#" + mark[0]) != null) {
                    return mark[1];
                }
            }
            return center.getId();
        });
    }

    @Test
    @Order(1)
    void newDatabaseGetsTheSchemaAndShowsTheSignupPage() throws Exception {
        // The file lives under the APPDATA variable, which must be set. Deleting it makes start
        // create the schema on a new file.
        Files.deleteIfExists(Path.of(System.getenv("APPDATA"), "ExamSheets", "school.sqlite"));
        BorderPane mainPage = start();
        assertEquals("SignupPage", page(mainPage));
        // Both counts come back in one row, so 0|0 means the code and student tables are empty.
        assertEquals(List.of("0|0"), Fx.query(SqliteConnection.connect(), "SELECT (SELECT COUNT(*) FROM code), COUNT(*) FROM student"));
    }

    @Test
    @Order(2)
    void eachButtonOpensItsPageOnlyWhenCodeAndSignupAllowIt() throws Exception {
        Fx.database();
        BorderPane mainPage = start();
        for (String button : new String[] {"الصفحة الرئيسية", "رفع البيانات", "الإعدادات", "الطلاب", "اللجان", "الملصقات",
            "أوراق الإجابة", "الامتحان المحاكي"}) {
            Fx.fire(mainPage, button);
            // With empty tables, every button, the home button included, leads to the sign-up
            // page.
            assertEquals("SignupPage", page(mainPage), button);
        }

        // A code row with a seat check of YES-L and a signup row of YES unlock the pages. Three
        // buttons still lead to LagnaPage here.
        Fx.database("INSERT INTO code(school_name, distribute_seat_check) VALUES ('مدرسة', 'YES-L')",
                "INSERT INTO signup(is_signup) VALUES ('YES')");
        String[][] pages = {{"رفع البيانات", "UploadPage"}, {"الإعدادات", "SettingPage"}, {"الطلاب", "StudentPage"},
            {"اللجان", "LagnaPage"}, {"الملصقات", "LagnaPage"}, {"أوراق الإجابة", "LagnaPage"}, {"الامتحان المحاكي", "MahkePage"}};
        for (String[] p : pages) {
            Fx.fire(mainPage, p[0]);
            assertEquals(p[1], page(mainPage), p[0]);
        }
        // Once distribute_lagna_check is YES-S, the sticker and sheets buttons open their own
        // pages.
        Fx.execute(SqliteConnection.connect(), "UPDATE code SET distribute_lagna_check = 'YES-S'");
        Fx.fire(mainPage, "الملصقات");
        assertEquals("MulakasPage", page(mainPage));
        Fx.fire(mainPage, "أوراق الإجابة");
        assertEquals("SheetsPage", page(mainPage));
        Fx.fire(mainPage, "الصفحة الرئيسية");
        assertEquals("StartPage", page(mainPage));
    }
}
