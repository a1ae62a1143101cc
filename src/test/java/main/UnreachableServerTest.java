package main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runs with EXAMSHEETS_DB_URL pointing at a closed port (see the pom). */
class UnreachableServerTest {

    @Test
    void unreachableServerCannotVerifyTheLicenceAndTheProgramExits() throws Exception {
        Fx.database("INSERT INTO signup(schoolPhone, is_signup) VALUES ('0511111111', 'YES')");
        MainTest.start();
        assertTrue(Fx.waitForText("لا يمكن التحقق من الترخيص", 10000));
        Fx.showsThenExits("الحساب غير نشط");
    }
}
