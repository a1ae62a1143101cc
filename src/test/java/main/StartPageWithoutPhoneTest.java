/*
 * Checks that a signup row with no school phone makes the program show a prompt and exit.
 */
package main;

import org.junit.jupiter.api.Test;

class StartPageWithoutPhoneTest {

    @Test
    void noPhoneAsksToSignUpFirstAndExits() throws Exception {
        Fx.database("INSERT INTO signup(is_signup) VALUES ('YES')");
        MainTest.start();
        Fx.showsThenExits("يرجى التسجيل في البرنامج أولاً");
    }
}
