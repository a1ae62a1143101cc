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

    static String page(BorderPane mainPage) throws Exception {
        return Fx.call(() -> {
            Parent center = (Parent) mainPage.getCenter();
            if (center.lookup("#schoolPhone") != null) {
                return "SignupPage";
            }
            return center.lookup("#schoolNameInfo") != null ? "StartPage" : center.getId();
        });
    }

    @Test
    @Order(1)
    void newDatabaseGetsTheSchemaAndShowsTheSignupPage() throws Exception {
        Files.deleteIfExists(Path.of(System.getenv("APPDATA"), "ExamSheets", "school.sqlite"));
        BorderPane mainPage = start();
        assertEquals("SignupPage", page(mainPage));
        assertEquals(List.of("0|0"), Fx.query(SqliteConnection.connect(), "SELECT (SELECT COUNT(*) FROM code), COUNT(*) FROM student"));
    }

    @Test
    @Order(2)
    void eachButtonOpensItsPageOnlyWhenCodeAndSignupAllowIt() throws Exception {
        Fx.database();
        BorderPane mainPage = start();
        for (String button : new String[] {"الصفحة الرئيسية", "رفع البيانات", "الإعدادات", "الطلاب", "اللجان", "الملصقات"}) {
            Fx.fire(mainPage, button);
            assertEquals("SignupPage", page(mainPage), button);
        }

        Fx.database("INSERT INTO code(school_name, distribute_seat_check) VALUES ('مدرسة', 'YES-L')",
                "INSERT INTO signup(is_signup) VALUES ('YES')");
        String[][] pages = {{"رفع البيانات", "UploadPage"}, {"الإعدادات", "SettingPage"}, {"الطلاب", "StudentPage"},
            {"اللجان", "LagnaPage"}, {"الملصقات", "LagnaPage"}};
        for (String[] p : pages) {
            Fx.fire(mainPage, p[0]);
            assertEquals(p[1], page(mainPage), p[0]);
        }
        Fx.execute(SqliteConnection.connect(), "UPDATE code SET distribute_lagna_check = 'YES-S'");
        Fx.fire(mainPage, "الملصقات");
        assertEquals("MulakasPage", page(mainPage));
        Fx.fire(mainPage, "الصفحة الرئيسية");
        assertEquals("StartPage", page(mainPage));
    }
}
