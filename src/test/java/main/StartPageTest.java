/*
 * Checks that a school marked as signed up locally gets its name and type shown on the main page,
 * and that the program then shows a message and exits.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.Test;

class StartPageTest {

    @Test
    void signedUpSchoolSeesItsNameThenTheServerRefusesAndTheProgramExits() throws Exception {
        Fx.database("INSERT INTO code(school_name, school_type) VALUES ('مدرسة النور', 'ابتدائية')",
                "INSERT INTO signup(schoolName, schoolPhone, is_signup) VALUES ('مدرسة النور', '0511111111', 'YES')");
        // The old row for this phone is deleted first, so the remote table holds exactly one row
        // for the school on every run.
        Fx.execute(MysqlConnection.connect(), "DELETE FROM signupTable WHERE schoolPhone = '0511111111'",
                "INSERT INTO signupTable(schoolName, schoolPhone, signupCount) VALUES ('مدرسة النور', '0511111111', 1)");
        BorderPane mainPage = MainTest.start();
        // Both labels must match the values inserted into the code table above.
        assertEquals("مدرسة النور", Fx.call(() -> ((Label) mainPage.lookup("#schoolNameInfo")).getText()));
        assertEquals("ابتدائية", Fx.call(() -> ((Label) mainPage.lookup("#schoolTypeInfo")).getText()));
        Fx.showsThenExits("الحساب غير نشط");
    }
}
