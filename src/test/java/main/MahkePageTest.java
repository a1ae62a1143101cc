/*
 * Opens the page behind the main window's last listed button on a small school. It checks the
 * page's menus, the warning shown when a teacher sheet lacks a choice, and which students' sheets
 * each saf and fasel choice prints. Every test starts from the same data, set in open.
 */
package main;

import static main.SheetsPageTest.sheets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.MenuButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MahkePageTest {

    Parent page;

    @BeforeEach
    void open() throws Exception {
        // The rows are inserted out of order, so the expected menu order shows they are sorted:
        // saf by its number, and teachers and fasels by value.
        Fx.database("INSERT INTO code(school_name) VALUES ('مدرسة النور')",
                "INSERT INTO saf VALUES (2, 'الثاني'), (1, 'الأول')",
                "INSERT INTO fasel VALUES ('الثاني', 2), ('الثاني', 1), ('الأول', 1)",
                "INSERT INTO teacher VALUES ('خالد'), ('أحمد')",
                "INSERT INTO student(student_name, alsaf, alfasel) VALUES ('زيد', 'الثاني', 2), ('عمر', 'الثاني', 1),"
                    + " ('بدر', 'الثاني', 1), ('حسن', 'الأول', 1)");
        page = MainTest.open("الامتحان المحاكي");
    }

    @Test
    void menusComeFromSafTeacherAndTheChosenSafsFasels() throws Exception {
        assertEquals(List.of("اختر الصف", "الأول", "الثاني"), Fx.items(page, "teacher_saf_Menu"));
        assertEquals(List.of("اختر المعلم", "أحمد", "خالد"), Fx.items(page, "teacher_name_menu"));
        assertEquals(List.of("الكل", "الأول", "الثاني"), Fx.items(page, "student_saf_menu"));
        // No fasel is listed until a saf is picked. Picking the second saf then lists its fasels 1
        // and 2.
        assertEquals(List.of("الكل"), Fx.items(page, "student_fasel_menu"));
        Fx.pick(page, "student_saf_menu", "الثاني");
        assertEquals(List.of("الكل", "1", "2"), Fx.items(page, "student_fasel_menu"));
    }

    @Test
    void teacherSheetNeedsSafAndTeacher() throws Exception {
        Fx.pick(page, "teacher_name_menu", "خالد");
        Fx.fire(page, "teacher_english_print_Button");
        // Only the teacher was picked, so printing shows a warning instead of opening a report.
        assertTrue(Fx.waitForText("نسيت اختيار الصف أو المعلم", 3000));

        Fx.pick(page, "teacher_saf_Menu", "الثاني");
        List<String> arabic = Fx.report(page, "teacher_arabic_print_Button");
        assertEquals(1, arabic.size());
        for (String text : new String[] {"الامتحان المحاكي", "مدرسة النور", "الثاني", "خالد", "1111111111"}) {
            assertTrue(arabic.get(0).contains(text), text);
        }
        assertTrue(Fx.report(page, "teacher_english_print_Button").get(0).contains("Teacher: خالد"));
        // Each double click checks that only one report window opens and that the buttons come
        // back enabled.
        Fx.doubleClick(page, "teacher_arabic_print_Button");
        Fx.doubleClick(page, "teacher_english_print_Button");
    }

    @Test
    void studentSheetsForAllSafsOneSafAndOneFasel() throws Exception {
        List<String> all = Fx.report(page, "student_arabic_print_Button");
        // The expected order follows saf, then fasel, then name: the first saf's only student,
        // then the two names in fasel 1 of the second saf, then fasel 2.
        sheets(all, "حسن", "بدر", "عمر", "زيد");
        assertTrue(all.get(0).contains("مدرسة النور"));
        Fx.doubleClick(page, "student_arabic_print_Button");
        Fx.doubleClick(page, "student_english_print_Button");
        Fx.pick(page, "student_saf_menu", "الثاني");
        sheets(Fx.report(page, "student_english_print_Button"), "بدر", "عمر", "زيد");
        Fx.pick(page, "student_fasel_menu", "2");
        // With both saf and fasel chosen, only the single student in fasel 2 is printed, in either
        // language.
        sheets(Fx.report(page, "student_arabic_print_Button"), "زيد");
        sheets(Fx.report(page, "student_english_print_Button"), "زيد");

        Fx.pick(page, "student_saf_menu", "الأول");
        // Choosing another saf resets the fasel menu's text to the all choice.
        assertEquals("الكل", Fx.call(() -> ((MenuButton) page.lookup("#student_fasel_menu")).getText()));
        sheets(Fx.report(page, "student_arabic_print_Button"), "حسن");
    }
}
