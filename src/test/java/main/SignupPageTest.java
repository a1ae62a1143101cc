/*
 * Drives the sign-up page against the MySQL licence server and the local SQLite signup table for
 * one phone number, whose server row is deleted before each test. Invalid input must write
 * nowhere. Valid input is counted on the server and stored locally with an encrypted date and its
 * HMAC. The test then expects an inactive-account message followed by the program exiting.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import helpers.HashUtils;

import javafx.scene.Parent;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SignupPageTest {

    static final String PHONE = "0598765432";

    static void signup(Parent page, String name, String phone, String city) throws Exception {
        // The fields are set on the FX thread before the button is fired from a second task.
        Fx.call(() -> {
            ((TextField) page.lookup("#schoolName")).setText(name);
            ((TextField) page.lookup("#schoolPhone")).setText(phone);
            ((TextField) page.lookup("#schoolCity")).setText(city);
            return null;
        });
        Fx.fire(page, "signupButton");
    }

    static Parent newSignupPage() throws Exception {
        Fx.database();
        Fx.execute(MysqlConnection.connect(), "DELETE FROM signupTable WHERE schoolPhone = '" + PHONE + "'");
        return Fx.show("SignupPage");
    }

    static List<String> server() throws Exception {
        return Fx.query(MysqlConnection.connect(), "SELECT signupCount, status FROM signupTable WHERE schoolPhone = '" + PHONE + "'");
    }

    @Test
    @Order(1)
    void invalidInputWarnsAndWritesNothing() throws Exception {
        Parent page = newSignupPage();
        signup(page, " ", PHONE, "الرياض");
        signup(page, "مدرسة", "0698765432", "الرياض");
        // Each of the four calls breaks one rule: a blank name, a phone with a different second
        // digit, a nine-digit phone, and an empty city.
        signup(page, "مدرسة", "059876543", "الرياض");
        signup(page, "مدرسة", PHONE, "");
        assertTrue(Fx.waitFor(() -> {
            try {
                // Each attempt must leave its own warning, so four equal texts are counted.
                return Fx.texts().stream().filter("أدخلت قيمة غير صحيحة في أحد الحقول !!"::equals).count() == 4;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        assertEquals(List.of(), server());
        assertEquals(List.of(), Fx.query(SqliteConnection.connect(), "SELECT * FROM signup"));
    }

    @Test
    @Order(2)
    void goodInputRegistersOnTheServerAndLocallyThenTheServerRefuses() throws Exception {
        Parent page = newSignupPage();

        signup(page, "مدرسة النور", PHONE, "الرياض");
        // The server row counts sign-ups: 1 after the first and 2 after the second, with status 0
        // both times.
        assertEquals(List.of("1|0"), server());
        assertTrue(Fx.waitForText("تمت عملية التسجيل بنجاح", 3000));
        signup(page, "مدرسة النور", PHONE, "الرياض");
        assertEquals(List.of("2|0"), server());
        assertTrue(Fx.waitForText("تمت عملية التحقق من الحساب", 3000));

        String today = LocalDate.now().toString();
        List<String> rows = Fx.query(SqliteConnection.connect(), "SELECT schoolName, schoolPhone, schoolCity, is_signup, encrypted_date, hmac FROM signup");
        assertEquals(2, rows.size());
        String[] row = rows.get(0).split("\\|");
        assertEquals(List.of("مدرسة النور", PHONE, "الرياض", "YES"), List.of(row).subList(0, 4));
        assertNotEquals(today, row[4]);
        // The decoded value holds 12 IV bytes, the UTF-8 date and the 16-byte GCM tag, so a
        // yyyy-MM-dd date gives 12 + 10 + 16 = 38 bytes.
        assertEquals(12 + today.length() + 16, Base64.getDecoder().decode(row[4]).length);
        // The HMAC is taken over the plain date text, not over the encrypted value.
        assertEquals(HashUtils.generateHMAC(today), row[5]);

        Fx.showsThenExits("الحساب غير نشط");
    }
}
