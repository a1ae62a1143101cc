/*
 * Tests SheetsPage on a school with four safs, two subjects, two teachers, four lagnas and five
 * students. The lagna mode stored in the code row changes which safs and lagnas the menus offer.
 * Teacher sheets need a template, saf, subject and teacher. Student sheets need a template and a
 * subject, and print one page per student for the chosen saf and lagna. Report pages are matched
 * by the student name each must contain.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Parent;

import org.junit.jupiter.api.Test;

class SheetsPageTest {

    static final String S3 = "الثالث الابتدائي";
    static final String S4 = "الرابع الابتدائي";

    /** The Sheets page as the program opens it, on a school whose code says this lagna mode. */
    static Parent open(String mode) throws Exception {
        // Lagna 4 is tied to the value انتساب rather than to a saf, and only ناصر's student row
        // uses lagna 4.
        Fx.database("INSERT INTO code(school_name, distribute_lagna_check) VALUES ('مدرسة النور', '" + mode + "')",
                "INSERT INTO saf VALUES (1, 'الأول الابتدائي'), (2, 'الثاني الابتدائي'), (3, '" + S3 + "'), (4, '" + S4 + "')",
                "INSERT INTO mawad VALUES (2, 'العلوم'), (1, 'الرياضيات')",
                "INSERT INTO teacher VALUES ('خالد'), ('أحمد')",
                "INSERT INTO lagna VALUES (1, 'لجنة 1', '" + S3 + "'), (2, 'لجنة 2', '" + S3 + "'), (3, 'لجنة 3', '" + S4 + "'), (4, 'لجنة 4', 'انتساب')",
                "INSERT INTO student VALUES ('سعد', '" + S3 + "', 1, 102, 1, 'منتظم'), ('علي', '" + S3 + "', 1, 101, 1, 'منتظم'),"
                    + " ('فهد', '" + S3 + "', 2, 201, 2, 'منتظم'), ('ماجد', '" + S4 + "', 1, 301, 3, 'منتظم'),"
                    + " ('ناصر', '" + S4 + "', 1, 401, 4, 'انتساب')");
        return MainTest.open("أوراق الإجابة");
    }

    /** One sheet per student, in this order. */
    static void sheets(List<String> pages, String... students) {
        assertEquals(students.length, pages.size(), pages.toString());
        for (int i = 0; i < students.length; i++) {
            // The name must be followed by a newline, so it has to be a whole text element that is
            // not the last one on its page.
            assertTrue(pages.get(i).contains(": " + students[i] + "\n"), pages.get(i));
        }
    }

    @Test
    void menusFollowTheLagnaMode() throws Exception {
        Parent page = open("YES-L");
        assertEquals(List.of("اختر الصف", S3, S4), Fx.items(page, "teacher_saf_Menu"));
        assertEquals(List.of("اختر المادة", "الرياضيات", "العلوم"), Fx.items(page, "teacher_mawad_menu"));
        assertEquals(List.of("اختر المعلم", "أحمد", "خالد"), Fx.items(page, "teacher_name_menu"));
        assertEquals(List.of("الكل", S3, S4), Fx.items(page, "student_saf_menu"));
        Fx.pick(page, "student_saf_menu", S4);
        // In YES-L mode only safs that have lagnas are listed. The fourth saf offers lagna 3 and
        // also lagna 4, even though lagna 4 was inserted for انتساب.
        assertEquals(List.of("الكل", "لجنة 3", "لجنة 4"), Fx.items(page, "student_lagna_menu"));

        for (String mode : new String[] {"YES-F", "YES-S"}) {
            page = open(mode);
            // In YES-F and YES-S modes every saf is listed, plus an extra entry for the انتساب
            // students, and only that entry offers lagna 4. The all choice offers no lagna.
            assertEquals(List.of("الكل", "الأول الابتدائي", "الثاني الابتدائي", S3, S4, "صف الانتساب"), Fx.items(page, "student_saf_menu"));
            Fx.pick(page, "student_saf_menu", S4);
            assertEquals(List.of("الكل", "لجنة 3"), Fx.items(page, "student_lagna_menu"));
            Fx.pick(page, "student_saf_menu", "صف الانتساب");
            assertEquals(List.of("الكل", "لجنة 4"), Fx.items(page, "student_lagna_menu"));
            Fx.pick(page, "student_saf_menu", "الكل");
            assertEquals(List.of("الكل"), Fx.items(page, "student_lagna_menu"));
        }
    }

    @Test
    void teacherSheetNeedsEveryChoiceThenPrintsTheChosenTemplate() throws Exception {
        Parent page = open("YES-F");
        Fx.pick(page, "teacher_saf_Menu", S3);
        Fx.pick(page, "teacher_mawad_menu", "العلوم");
        Fx.pick(page, "teacher_name_menu", "خالد");
        Fx.fire(page, "teacher_arabic_print_Button");
        // Saf, subject and teacher are set but no template radio is, so a warning replaces the
        // report.
        assertTrue(Fx.waitForText("نسيت اختيار القالب أو الصف أو المادة أو المعلم", 3000));

        Fx.fire(page, "radio_3");
        List<String> arabic = Fx.report(page, "teacher_arabic_print_Button");
        assertEquals(1, arabic.size());
        // radio_3 selects template C, and the subject shows with its number from the mawad row, 2
        // for العلوم.
        for (String text : new String[] {"النموذج C", "مدرسة النور", S3, "العلوم (2)", "خالد", "1111111111"}) {
            assertTrue(arabic.get(0).contains(text), text);
        }
        Fx.fire(page, "radio_6");
        assertTrue(Fx.report(page, "teacher_english_print_Button").get(0).contains("Teacher Sheet - Template F"));
        Fx.doubleClick(page, "teacher_arabic_print_Button");
    }

    @Test
    void studentSheetsFollowTheChosenSafLagnaAndStatus() throws Exception {
        Parent page = open("YES-F");
        Fx.fire(page, "radio_1");
        Fx.fire(page, "student_arabic_print_Button");
        // A template is chosen but no subject, so printing the student sheets shows a warning.
        assertTrue(Fx.waitForText("نسيت اختيار القالب أو المادة", 3000));
        Fx.pick(page, "student_mawad_menu", "الرياضيات");

        List<String> all = Fx.report(page, "student_arabic_print_Button");
        // All five students print, in the order of their fourth values 101, 102, 201, 301, 401.
        sheets(all, "علي", "سعد", "فهد", "ماجد", "ناصر");
        assertTrue(all.get(0).contains("الرياضيات (1)") && all.get(0).contains("لجنة 1") && all.get(0).contains("101"));
        Fx.pick(page, "student_saf_menu", S3);
        sheets(Fx.report(page, "student_english_print_Button"), "علي", "سعد", "فهد");
        Fx.pick(page, "student_lagna_menu", "لجنة 2");
        // Saf and lagna together narrow the third saf to فهد, the only student in lagna 2.
        sheets(Fx.report(page, "student_arabic_print_Button"), "فهد");
        Fx.pick(page, "student_saf_menu", "صف الانتساب");
        sheets(Fx.report(page, "student_arabic_print_Button"), "ناصر");

        page = open("YES-L");
        Fx.fire(page, "radio_2");
        Fx.pick(page, "student_mawad_menu", "العلوم");
        Fx.pick(page, "student_saf_menu", S4);
        List<String> saf = Fx.report(page, "student_english_print_Button");
        // In YES-L mode the fourth saf includes ناصر, whose lagna is the انتساب one, and picking
        // lagna 4 leaves only him.
        sheets(saf, "ماجد", "ناصر");
        assertTrue(saf.get(0).contains("Student Answer Sheet - Template B"));
        Fx.pick(page, "student_lagna_menu", "لجنة 4");
        sheets(Fx.report(page, "student_arabic_print_Button"), "ناصر");
        Fx.doubleClick(page, "student_english_print_Button");
    }
}
