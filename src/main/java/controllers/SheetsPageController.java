/*
 * Drives a JavaFX page that prints exam sheets for teachers and students through JasperReports,
 * reading its lists from a SQLite database via SqliteConnection. On initialize, the first row of
 * the code table sets the school name and the lagna mode flags. The teacher and student
 * MenuButtons are then filled from the saf, mawad, teacher and lagna tables, and each item's
 * action copies its text (and id) into a matching choose field. The four print handlers read those
 * fields and the selected template radio, load a jrxml resource, set its SQL query, fill it on a
 * background thread with a fresh connection and open the result in a JasperViewer window. The two
 * sides share only the template radios, the school name and the mode string; every other choice
 * sits in fields of its own side.
 */
package controllers;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXSpinner;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import main.SqliteConnection;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

public class SheetsPageController implements Initializable {

    @FXML
    private StackPane stackPane;
    @FXML
    private RadioButton radio_1;
    @FXML
    private RadioButton radio_2;
    @FXML
    private RadioButton radio_3;
    @FXML
    private RadioButton radio_4;
    @FXML
    private RadioButton radio_5;
    @FXML
    private RadioButton radio_6;
    @FXML
    private MenuButton teacher_saf_Menu;
    @FXML
    private MenuButton teacher_mawad_menu;
    @FXML
    private MenuButton teacher_name_menu;
    @FXML
    private JFXButton teacher_arabic_print_Button;
    @FXML
    private JFXButton teacher_english_print_Button;
    @FXML
    private MenuButton student_saf_menu;
    @FXML
    private MenuButton student_mawad_menu;
    @FXML
    private MenuButton student_lagna_menu;
    @FXML
    private JFXButton student_arabic_print_Button;
    @FXML
    private JFXButton student_english_print_Button;
    /**
     * Both setup methods hide it. It becomes visible only through setUIBusy(true), while a report
     * worker thread is running, and is hidden again when that worker finishes.
     */
    @FXML
    private JFXSpinner loadingSpinner;

 
    /**
     * Makes the six template radios mutually exclusive. Every print handler requires
     * getSelectedToggle() to be non-null, which in turn guarantees that exactly one of radio_1 to
     * radio_6 is selected.
     */
    private ToggleGroup group;
    /**
     * Teacher choices start as "" and are set to their prompt text when setup_teacher_menu fires
     * each prompt item. The teacher print handlers refuse to run while saf, mawad or name still
     * equals its prompt text.
     */
    private String teacherSafMenuChoose;           //teacher choose
    private String teacherMawadNameChoose;
    /**
     * Stays 0 until a real mawad row is picked. Picking the prompt item again resets only
     * teacherMawadNameChoose, so the last picked id stays here.
     */
    private int teacherMawadNumChoose;
    private String teacherNameChoose;
    private String teacherNumChoose;

    
    /**
     * Saf and lagna default to "الكل", which the student print handlers treat as no filter. Mawad
     * must move off its prompt text before a student sheet can print.
     */
    private String studentSafMenuChoose;           //student choose
    private String studentMawadNameChoose;
    private int studentMawadNumChoose;
    private String studentLagnaNameChoose;
    /**
     * Stays 0 while the lagna choice is "الكل". Otherwise it holds the lagna_id of the picked row,
     * which the student handlers place into the query text as $P!{studentLagnaNum}.
     */
    private int studentLagnaNumChoose;

    /**
     * Loaded from the first row of the code table in initialize. It stays "" if that table is
     * empty or the query fails, and every report receives it as schoolName.
     */
    private String School_name;    //school info
    private String stage;
    private String distribute_seat_check;
    /**
     * This mode string chooses both the menu contents and the student query branch: "YES-L" on one
     * side, "YES-F" or "YES-S" on the other. Any other value leaves both flags false, and the
     * student handlers then build no query at all.
     */
    private String distribute_lagna_check;
    boolean elementaryWithLagna;

    // Flags derived from distribute_lagna_check
    private boolean referenceLagnaFromStudent;  // "YES-L"
    /**
     * The two flags test disjoint values of the same string, so at most one of them is true. When
     * this one is true, the student saf menu gains the extra "صف الانتساب" item at its end.
     */
    private boolean referenceLagnaFromLagna;    // "YES-F" or "YES-S"

    /**
     * Runs once after FXML injection. The code row must be read before the two setup calls,
     * because both of them consult referenceLagnaFromStudent and referenceLagnaFromLagna, which
     * are derived from that row.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        group = new ToggleGroup();
        radio_1.setToggleGroup(group);
        radio_2.setToggleGroup(group);
        radio_3.setToggleGroup(group);
        radio_4.setToggleGroup(group);
        radio_5.setToggleGroup(group);
        radio_6.setToggleGroup(group);
        
        // These defaults keep the equals calls below and the report parameters non-null when the
        // code table has no row or its query throws.
        School_name = "";
        stage = "";
        distribute_seat_check = "";
        distribute_lagna_check = "";
         
        // A null connection shows a Swing message and ends the JVM with status 1.
        // Try-with-resources accepts a null resource and skips closing it.
        try (Connection conn = SqliteConnection.connect()) {
            if(conn == null)
            {
                JOptionPane.showMessageDialog(null, "will exit now!!");
                System.exit(1);            
            }        
            String sql = "SELECT * FROM code;";
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
                // Only the first row of code is used; any further rows are ignored.
                if (rs.next()) {
                    School_name = rs.getString("School_name");
                    stage = rs.getString("stage");
                    distribute_seat_check = rs.getString("distribute_seat_check");
                    distribute_lagna_check = rs.getString("distribute_lagna_check");
                }
            }    
        }
        catch (SQLException ex) {
            // On failure only the message is printed, and the empty defaults remain, so both flags
            // computed below come out false.
            System.out.println(ex.getMessage());
        }
        
        // infer booleans from distribute_lagna_check
        referenceLagnaFromStudent = distribute_lagna_check.equals("YES-L");
        referenceLagnaFromLagna = distribute_lagna_check.equals("YES-F") || distribute_lagna_check.equals("YES-S");

        // Each setup opens its own connection. They touch separate controls and fields, apart from
        // both hiding loadingSpinner.
        setup_teacher_menu();
        setup_student_menu();
        
    }
        
    /**
     * Fills the three teacher MenuButtons. Each one gets a prompt item first and then one item per
     * database row. Every item's action writes both the menu text and the matching choose field,
     * so the fields mirror whatever the user last picked.
     */
    private void setup_teacher_menu()
    {
        loadingSpinner.setVisible(false);

        teacherSafMenuChoose = "";
        teacherMawadNameChoose = "";
        teacherMawadNumChoose = 0;
        teacherNameChoose = "";
        teacherNumChoose = "";
        
        
        try (Connection conn = SqliteConnection.connect()) {
            if(conn == null)
            {
                JOptionPane.showMessageDialog(null, "will exit now!!");
                System.exit(1);            
            }     
            
            String sql = "SELECT COUNT(*) AS total FROM saf;";
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
                rs.next();
                int count = rs.getInt("total");
            }
            
            //set up teacher_saf_Menu
            teacher_saf_Menu.getStyleClass().add("sheetsMenu");
            // The prompt item goes first so it sits at the top of the list and can be re-picked to
            // undo a choice. Calling fire() right away runs its action, setting the menu text and
            // teacherSafMenuChoose to the prompt value that the print handlers reject.
            MenuItem sItem = new MenuItem("اختر الصف");
            sItem.setOnAction(
                (ActionEvent actionEvent) ->{
                    teacher_saf_Menu.setText("اختر الصف");
                    teacherSafMenuChoose = "اختر الصف";
                }
            );
            teacher_saf_Menu.getItems().add(sItem);
            sItem.fire();
            
            // if school references lagna from student, skip the first two elementary safs
            if (referenceLagnaFromStudent) {
                sql = "SELECT saf_name FROM saf WHERE saf_name NOT IN ('الأول الابتدائي','الثاني الابتدائي') ORDER BY saf_id ASC;";
            }
            else
            {
                sql = "SELECT saf_name FROM saf ORDER BY saf_id ASC;";                
            }
            // Items are added in saf_id order. thisName is a fresh final local on each pass, so
            // each lambda keeps its own row's name instead of the last one read.
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) 
            {
                while (rs.next()) 
                {
                    final String thisName = rs.getString("saf_name");
                    MenuItem item = new MenuItem(thisName);
                    item.setOnAction(
                        (ActionEvent actionEvent) ->{
                            teacher_saf_Menu.setText(thisName);
                            teacherSafMenuChoose = thisName;
                        }
                    );
                    teacher_saf_Menu.getItems().add(item);
                }                
            }

            sql = "SELECT COUNT(*) AS total FROM mawad;";
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
                rs.next();
                int count = rs.getInt("total");
            }

            //set up teacher_mawad_menu
            teacher_mawad_menu.getStyleClass().add("sheetsMenu");
            MenuItem mItem = new MenuItem("اختر المادة");
            mItem.setOnAction(
                (ActionEvent actionEvent) ->{
                    teacher_mawad_menu.setText("اختر المادة");
                    teacherMawadNameChoose = "اختر المادة";
                }
            );
            teacher_mawad_menu.getItems().add(mItem);
            // Same prompt pattern as the saf menu. fire() puts teacherMawadNameChoose at the
            // prompt text while teacherMawadNumChoose keeps the 0 set at the top of this method.
            mItem.fire();
            
            // Each mawad item captures both the name and the id. Picking a row with mawad_id 3,
            // for example, sets teacherMawadNumChoose to 3, and that value reaches the report as
            // mawadNum.
            sql = "SELECT mawad_id, mawad_name FROM mawad ORDER BY mawad_id ASC;";
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) 
            {
                while (rs.next()) 
                {
                    final String thisName = rs.getString("mawad_name");
                    final int thisID = rs.getInt("mawad_id");
                    MenuItem item = new MenuItem(thisName);
                    item.setOnAction(
                        (ActionEvent actionEvent) ->{
                            teacher_mawad_menu.setText(thisName);
                            teacherMawadNameChoose = thisName;
                            teacherMawadNumChoose = thisID;
                        }
                    );
                    teacher_mawad_menu.getItems().add(item);
                }                
            }


           //set up teacher_name_menu
            sql = "SELECT COUNT(*) AS total FROM teacher;";                
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) 
            {
                rs.next();
                int cTeacher = rs.getInt("total");
            }

            teacher_name_menu.getStyleClass().add("sheetsMenu");
            MenuItem tItem = new MenuItem("اختر المعلم");
            tItem.setOnAction(
                (ActionEvent actionEvent) ->{
                    teacher_name_menu.setText("اختر المعلم");
                    teacherNameChoose = "اختر المعلم";
                }
            );
            teacher_name_menu.getItems().add(tItem);
            // After this fire(), all three teacher menus show their prompts, so a print click at
            // this point only produces the warning dialog.
            tItem.fire();

            // Teachers are listed alphabetically by name, not by id, and only the name is kept.
            // The report later looks the teacher up again by that exact name.
            sql = "SELECT teacher_name FROM teacher ORDER BY teacher_name ASC;";
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) 
            {
                while (rs.next()) 
                {
                    final String thisName = rs.getString("teacher_name");
                    MenuItem item = new MenuItem(thisName);
                    item.setOnAction(
                        (ActionEvent actionEvent) ->{
                            teacher_name_menu.setText(thisName);
                            teacherNameChoose = thisName;
                        }
                    );
                    teacher_name_menu.getItems().add(item);
                }                
            }

            teacherNumChoose = "1111111111"; // fixed placeholder teacher number
        }
        catch (SQLException ex) {
            // An SQLException stops at the failing query. Menus filled before it keep their items,
            // and those after it stay empty.
            System.out.println(ex.getMessage());
        }

    }         
    
    /**
     * Fills the student saf and mawad menus and builds the first lagna list. Unlike the teacher
     * side, the prompt states are set directly rather than through fire(). Picking any saf
     * rebuilds the lagna menu for that saf and resets the lagna choice to "الكل".
     */
    private void setup_student_menu()
    {
        loadingSpinner.setVisible(false);

        studentSafMenuChoose = "";
        studentMawadNameChoose = "";
        studentMawadNumChoose = 0;
        studentLagnaNameChoose = "";
        studentLagnaNumChoose = 0;
        
        try (Connection conn = SqliteConnection.connect()) {
            if(conn == null)
            {
                JOptionPane.showMessageDialog(null, "will exit now!!");
                System.exit(1);            
            }

            student_saf_menu.getStyleClass().add("sheetsMenu");
            // This item is the default saf and means no saf filter. Choosing it also cuts the
            // lagna menu down to its own single "الكل" item.
            MenuItem sItem = new MenuItem("الكل");
            sItem.setOnAction(
                (ActionEvent actionEvent) ->{
                    student_saf_menu.setText("الكل");
                    studentSafMenuChoose = "الكل";
                    student_showLagna_bySaf("الكل");
                    student_lagna_menu.setText("الكل");
                }
            );
            student_saf_menu.getItems().add(sItem);
            student_saf_menu.setText("الكل");
            studentSafMenuChoose = "الكل";
            
    
            String sql;
            // Uses the same saf filter as the teacher menu, so in a given mode both sides list the
            // same safs in the same saf_id order.
            if(referenceLagnaFromStudent) {
                sql = "SELECT saf_name FROM saf WHERE saf_name NOT IN ('الأول الابتدائي','الثاني الابتدائي') ORDER BY saf_id ASC;";
            } else {
                sql = "SELECT saf_name FROM saf ORDER BY saf_id ASC;";                
            }
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    final String thisName = rs.getString("saf_name");
                    MenuItem item = new MenuItem(thisName);
                    item.setOnAction(
                        (ActionEvent actionEvent) -> {
                            student_saf_menu.setText(thisName);
                            studentSafMenuChoose = thisName;
                            student_showLagna_bySaf(thisName);
                            student_lagna_menu.setText("الكل");
                        }
                    );
                    student_saf_menu.getItems().add(item);
                }
            }

            // When lagna are referenced from the lagna table, add the 'صف الانتساب' option
            if (referenceLagnaFromLagna)
            {
                // Appended after all table rows, so it is always the last item.
                // student_showLagna_bySaf turns it into the lagna saf value "انتساب", and the
                // student handlers turn it into a status filter.
                MenuItem lastItem = new MenuItem("صف الانتساب");
                lastItem.setOnAction(
                    (ActionEvent actionEvent) -> {
                        student_saf_menu.setText("صف الانتساب");
                        studentSafMenuChoose = "صف الانتساب";
                        student_showLagna_bySaf("صف الانتساب");
                        student_lagna_menu.setText("الكل");
                    }
                );
                student_saf_menu.getItems().add(lastItem);
            }

            // Run once here so the lagna menu holds its "الكل" item before any saf has been
            // picked.
            student_showLagna_bySaf("الكل");    // show all lagna at first

            student_mawad_menu.getStyleClass().add("sheetsMenu");
            MenuItem mItem = new MenuItem("اختر المادة");
            mItem.setOnAction(
                (ActionEvent actionEvent) ->{
                    student_mawad_menu.setText("اختر المادة");
                    studentMawadNameChoose = "اختر المادة";
                }
            );
            student_mawad_menu.getItems().add(mItem);
            // Set directly rather than fired. The student print handlers refuse to run while this
            // prompt text is still the mawad choice.
            student_mawad_menu.setText("اختر المادة");
            studentMawadNameChoose = "اختر المادة";

            sql = "SELECT mawad_id, mawad_name FROM mawad ORDER BY mawad_id ASC;";
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    final String thisName = rs.getString("mawad_name");
                    // The id is captured per row and passed to the report as mawadNum. It is not
                    // part of the query.
                    final int thisID = rs.getInt("mawad_id");
                    MenuItem item = new MenuItem(thisName);
                    item.setOnAction(
                        (ActionEvent actionEvent) -> {
                            student_mawad_menu.setText(thisName);
                            studentMawadNameChoose = thisName;
                            studentMawadNumChoose = thisID;
                        }
                    );
                    student_mawad_menu.getItems().add(item);
                }
            }

            // Only the style is set here. The lagna items come from student_showLagna_bySaf, which
            // clears and refills them on every saf change.
            student_lagna_menu.getStyleClass().add("sheetsMenu");

        }
        catch (SQLException ex)
        {
            System.out.println(ex.getMessage());
        }
        
    }
    
    /**
     * Rebuilds the lagna menu for one saf, opening its own connection. It always starts with a
     * "الكل" item and resets studentLagnaNameChoose to "الكل" and studentLagnaNumChoose to 0, so a
     * lagna picked under a previous saf never carries over. For any saf other than "الكل" it then
     * adds one item per lagna found for that saf.
     */
    private void student_showLagna_bySaf(String safName)
    {
        // Reset items
        student_lagna_menu.getItems().clear();
        MenuItem allItem = new MenuItem("الكل");
        allItem.setOnAction(
            (ActionEvent actionEvent) ->{
                student_lagna_menu.setText("الكل");
                studentLagnaNameChoose = "الكل";
                studentLagnaNumChoose = 0;
            }
        );
        student_lagna_menu.getItems().add(allItem);
        student_lagna_menu.setText("الكل");
        studentLagnaNameChoose = "الكل";
        studentLagnaNumChoose = 0;

        // For saf "الكل" the menu holds only this one item. The student handlers' saf-"الكل"
        // branches therefore see lagna "الكل" whenever the choice came through the menus.
        if ("الكل".equals(safName)) {
            // nothing else for 'الكل'
            return;
        }

        try (Connection conn = SqliteConnection.connect()) {
            PreparedStatement ps;
            // In this mode the list comes from where the saf's students actually sit. DISTINCT
            // merges many students in one lagna into one item: for example, 30 students of a saf
            // spread over lagna 4 and 5 yield exactly two items, in lagna_id order.
            if(referenceLagnaFromStudent) {
                // show lagna that exist for this saf by joining student -> lagna
                String sql = "SELECT DISTINCT l.lagna_id, l.lagna_name FROM student s "
                           + "INNER JOIN lagna l ON l.lagna_id = s.lagnaID "
                           + "WHERE s.alsaf = ? "
                           + "ORDER BY l.lagna_id ASC";
                ps = conn.prepareStatement(sql);
                ps.setString(1, safName);
            } else {
                // search lagna table directly by saf (special handling for 'صف الانتساب' => 'انتساب')
                String effectiveSaf = "صف الانتساب".equals(safName) ? "انتساب" : safName;
                // This branch also runs when neither flag is set, because only
                // referenceLagnaFromStudent is tested here.
                String sql = "SELECT lagna_id, lagna_name FROM lagna WHERE saf = ? ORDER BY lagna_id ASC";
                ps = conn.prepareStatement(sql);
                ps.setString(1, effectiveSaf);
            }

            // ps is assigned exactly once in each branch, which makes it effectively final. That
            // lets it be listed as a resource here, so it is closed together with the ResultSet.
            try (ps; ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final String name = rs.getString("lagna_name");
                    // The id is captured per row. When the item is picked, it becomes
                    // studentLagnaNumChoose and is later written into the report query text.
                    final int id = rs.getInt("lagna_id");
                    MenuItem item = new MenuItem(name);
                    item.setOnAction(
                        (ActionEvent actionEvent) ->{
                            student_lagna_menu.setText(name);
                            studentLagnaNameChoose = name;
                            studentLagnaNumChoose = id;
                        }
                    );
                    student_lagna_menu.getItems().add(item);
                }
            }
        }
        catch (SQLException ex) {
            // On error the menu keeps its "الكل" item plus any lagna items added before the
            // failure.
            System.out.println(ex.getMessage());
        }
    }
        
    // --- Progress/busy helper + warning display ---
    private void setUIBusy(boolean busy) {
        // disable print buttons while busy
        teacher_arabic_print_Button.setDisable(busy);
        teacher_english_print_Button.setDisable(busy);
        student_arabic_print_Button.setDisable(busy);
        student_english_print_Button.setDisable(busy);
        // All four print buttons are disabled together, so no second report thread can start on
        // either side while one runs. The workers post setUIBusy(false) from their finally blocks,
        // so the buttons come back even after an exception.
        loadingSpinner.setVisible(busy);
    }
    
    /**
     * Shows a JFXDialog over stackPane with the given message and a single close button. The
     * student handlers use it, while the teacher handlers build the same dialog inline.
     */
    private void showWarning(String msg)
    {        
        Text dilogHeading = new Text("رسالة تنبيه !!");
        Text dilogMsg = new Text(msg);
        
        JFXDialogLayout dialogContent = new JFXDialogLayout();
        dialogContent.setHeading(dilogHeading);
        dialogContent.setBody(dilogMsg);
        dialogContent.getStyleClass().add("dilogContent");
        JFXButton close = new JFXButton("اغلاق");
        close.setButtonType(JFXButton.ButtonType.RAISED);
        dialogContent.setActions(close);
        JFXDialog dialog = new JFXDialog(stackPane, dialogContent, JFXDialog.DialogTransition.CENTER);
        // The lambda needs the dialog instance, so close is wired only after the dialog has been
        // created.
        close.setOnAction(
                (ActionEvent actionEvent) -> {
                dialog.close();
            }        
        );
        dialog.show();
    }
    
    // ----------------------------------------------------------------
    // teacher sheet
    @FXML
    private void teacher_arabic_print_Button_Handler(ActionEvent event) {
        // A report is built only when a template radio is selected and none of the three teacher
        // menus still shows its prompt text; otherwise the inline warning dialog below appears.
        // Because all six radios belong to group, a selected toggle means one of the radio
        // branches below will match.
        if(group.getSelectedToggle() != null && !teacherSafMenuChoose.equals("اختر الصف") && !teacherMawadNameChoose.equals("اختر المادة") && !teacherNameChoose.equals("اختر المعلم"))
        {
            // The buttons are disabled on the FX thread before the worker starts. The worker
            // re-enables them in finally, whether the report succeeds or throws.
            setUIBusy(true);
            // Loading, compiling and filling run off the FX thread so the page stays responsive.
            // The worker uses its own connection, which closes when its try block ends.
            new Thread(() -> {
                try (Connection conn = SqliteConnection.connect()) {
                    if(conn == null)
                    {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);            
                    }     
                    InputStream in = null;
                    // Each radio maps to one template folder, A to F. This handler always loads
                    // teacherSheetA.jrxml from the chosen folder.
                    if(radio_1.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_A/teacherSheetA.jrxml");
                    } else if(radio_2.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_B/teacherSheetA.jrxml");
                    }
                    else if(radio_3.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_C/teacherSheetA.jrxml");
                    }
                    else if(radio_4.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_D/teacherSheetA.jrxml");
                    }
                    else if(radio_5.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_E/teacherSheetA.jrxml");
                    }
                    else if(radio_6.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_F/teacherSheetA.jrxml");
                    }
                    // Parses the jrxml into an editable JasperDesign so its query can be replaced
                    // before compiling.
                    JasperDesign jd = JRXmlLoader.load(in);

                    // The template reads these values by parameter name. mawadNum is autoboxed to
                    // an Integer, while teacherNum is passed as a String.
                    HashMap<String,Object> param = new HashMap<String,Object>();
                    param.put("schoolName", School_name);
                    param.put("safName", teacherSafMenuChoose);
                    param.put("mawadName", teacherMawadNameChoose);
                    param.put("mawadNum", teacherMawadNumChoose);
                    param.put("teacherName", teacherNameChoose);
                    param.put("teacherNum", teacherNumChoose);

                    // $P{teacherName} is bound as a JDBC parameter, so the chosen name travels as
                    // a value. The result has one row per teacher row with exactly that name, and
                    // those rows drive the report.
                    JRDesignQuery newQuery = new JRDesignQuery();
                    newQuery.setText("SELECT teacher_name FROM teacher WHERE teacher_name = $P{teacherName}");

                    jd.setQuery(newQuery);            

                    // The design is recompiled on every click, because its query is set again each
                    // time.
                    JasperReport jr = JasperCompileManager.compileReport(jd);
                    // Filling runs the query on conn, so the connection must still be open here.
                    // It closes only after the viewer has been shown.
                    JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);

                    // A separate JRViewer is built so that the first child of its first component
                    // can be removed before the viewer becomes the window's content.
                    JRViewer viewer = new JRViewer(jp);
                    JPanel panel = (JPanel) viewer.getComponent(0);
                    panel.remove(0);
                    
                    // The false argument keeps the application running when this viewer window is
                    // closed. The window's default content is replaced by the prepared JRViewer.
                    JasperViewer jv = new JasperViewer(jp, false);
                    jv.setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/logo2.png")));
                    jv.setTitle("ExamSheets");
                    jv.setContentPane(viewer);
                    jv.setVisible(true);
                } catch(Exception  ex) {
                    // Any exception from loading, compiling, filling or showing prints only its
                    // message to stderr. The user sees no dialog.
                    System.err.println(ex.getMessage());
                } finally {
                    // Posted with Platform.runLater because setUIBusy changes JavaFX controls, and
                    // this code runs on the worker thread.
                    Platform.runLater(() -> setUIBusy(false));
                }
            }).start();
        } 
        else 
        {
            // Same layout as showWarning, except that the action row also holds an empty Label
            // after the close button.
            Text dilogHeading = new Text("رسالة تنبيه !!");
            Text dilogMsg = new Text("نسيت اختيار القالب أو الصف أو المادة أو المعلم !!");
            
            JFXDialogLayout dialogContent = new JFXDialogLayout();
            dialogContent.setHeading(dilogHeading);
            dialogContent.setBody(dilogMsg);
            dialogContent.getStyleClass().add("dilogContent");
            JFXButton close = new JFXButton("اغلاق");
            close.setButtonType(JFXButton.ButtonType.RAISED);
            dialogContent.setActions(close, new Label("      "));
            JFXDialog dialog = new JFXDialog(stackPane, dialogContent, JFXDialog.DialogTransition.CENTER);
            close.setOnAction(
                    (ActionEvent actionEvent) -> {
                    dialog.close();
                }        
            );
            dialog.show();             
        }
    }

    /**
     * Same checks, parameters, query and viewer setup as teacher_arabic_print_Button_Handler. Only
     * the file name differs: teacherSheetE.jrxml instead of teacherSheetA.jrxml.
     */
    @FXML
    private void teacher_english_print_Button_Handler(ActionEvent event) {
        if(group.getSelectedToggle() != null && !teacherSafMenuChoose.equals("اختر الصف") && !teacherMawadNameChoose.equals("اختر المادة") && !teacherNameChoose.equals("اختر المعلم"))
        {
            setUIBusy(true);
            new Thread(() -> {
                try (Connection conn = SqliteConnection.connect()) {
                    if(conn == null)
                    {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);            
                    }     
                    InputStream in = null;
                    if(radio_1.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_A/teacherSheetE.jrxml");
                    } else if(radio_2.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_B/teacherSheetE.jrxml");
                    }
                    else if(radio_3.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_C/teacherSheetE.jrxml");
                    }
                    else if(radio_4.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_D/teacherSheetE.jrxml");
                    }
                    else if(radio_5.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_E/teacherSheetE.jrxml");
                    }
                    else if(radio_6.isSelected())
                    {
                        in = this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_F/teacherSheetE.jrxml");
                    }
                    // Loaded from the same folder the selected radio points to, so both teacher
                    // handlers use the same folder for a given radio.
                    JasperDesign jd = JRXmlLoader.load(in);

                    HashMap<String,Object> param = new HashMap<String,Object>();
                    param.put("schoolName", School_name);
                    param.put("safName", teacherSafMenuChoose);
                    param.put("mawadName", teacherMawadNameChoose);
                    param.put("mawadNum", teacherMawadNumChoose);
                    param.put("teacherName", teacherNameChoose);
                    param.put("teacherNum", teacherNumChoose);

                    JRDesignQuery newQuery = new JRDesignQuery();
                    newQuery.setText("SELECT teacher_name FROM teacher WHERE teacher_name = $P{teacherName}");

                    jd.setQuery(newQuery);            

                    JasperReport jr = JasperCompileManager.compileReport(jd);
                    JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);

                    JRViewer viewer = new JRViewer(jp);
                    JPanel panel = (JPanel) viewer.getComponent(0);
                    panel.remove(0);
                    
                    JasperViewer jv = new JasperViewer(jp, false);
                    jv.setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/logo2.png")));
                    jv.setTitle("ExamSheets");
                    jv.setContentPane(viewer);
                    jv.setVisible(true);
                } catch(Exception  ex) {
                    System.err.println(ex.getMessage());
                } finally {
                    // As in the other teacher handler, this re-enables all four buttons on the FX
                    // thread once the worker ends.
                    Platform.runLater(() -> setUIBusy(false));
                }
            }).start();
        } 
        else 
        {
            Text dilogHeading = new Text("رسالة تنبيه !!");
            Text dilogMsg = new Text("نسيت اختيار القالب أو الصف أو المادة أو المعلم !!");
            
            JFXDialogLayout dialogContent = new JFXDialogLayout();
            dialogContent.setHeading(dilogHeading);
            dialogContent.setBody(dilogMsg);
            dialogContent.getStyleClass().add("dilogContent");
            JFXButton close = new JFXButton("اغلاق");
            close.setButtonType(JFXButton.ButtonType.RAISED);
            dialogContent.setActions(close, new Label("      "));
            JFXDialog dialog = new JFXDialog(stackPane, dialogContent, JFXDialog.DialogTransition.CENTER);
            close.setOnAction(
                    (ActionEvent actionEvent) -> {
                    dialog.close();
                }        
            );
            dialog.show();                     
        }
    }

    // ========= helper for student sheets =========
    // Pick the student template jrxml that matches the selected radio button
  private InputStream getStudentArabicTemplate() {
    // Use leading slash so resource paths are absolute in the classpath.
    if (radio_1.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_A/studentSheetA.jrxml");
    } else if (radio_2.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_B/studentSheetA.jrxml");
    } else if (radio_3.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_C/studentSheetA.jrxml");
    } else if (radio_4.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_D/studentSheetA.jrxml");
    } else if (radio_5.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_E/studentSheetA.jrxml");
    } else { // radio_6 or default
        // The final else covers radio_6 and also the no-selection case, so a path is always
        // picked. The handlers call this only after checking that a toggle is selected.
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_F/studentSheetA.jrxml");
    }
}

/**
 * Works like getStudentArabicTemplate but picks studentSheetE.jrxml from folder A to F, falling
 * back to template_F when none of radio_1 to radio_5 is selected.
 */
private InputStream getStudentEnglishTemplate() {
    if (radio_1.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_A/studentSheetE.jrxml");
    } else if (radio_2.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_B/studentSheetE.jrxml");
    } else if (radio_3.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_C/studentSheetE.jrxml");
    } else if (radio_4.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_D/studentSheetE.jrxml");
    } else if (radio_5.isSelected()) {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_E/studentSheetE.jrxml");
    } else {
        return this.getClass().getResourceAsStream("/reports/studentSheet/normalExam/template_F/studentSheetE.jrxml");
    }
}
    // -------------------------------------------------------------------------------------------                    
    @FXML
    private void student_arabic_print_Button_Handler(ActionEvent event) {
        // Only the template and the mawad are required. Saf and lagna always hold a value, because
        // they default to "الكل".
        if(group.getSelectedToggle() != null && !studentMawadNameChoose.equals("اختر المادة"))
        {
            setUIBusy(true);
            new Thread(() -> {
                try (Connection conn = SqliteConnection.connect()) {
                    if(conn == null)
                    {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);            
                    }     

                    // Get student template
                    InputStream in = getStudentArabicTemplate();
                    JasperDesign jd = JRXmlLoader.load(in);

                    HashMap<String,Object> param = new HashMap<String,Object>();
                    // If distribute_lagna_check is not "YES-F", "YES-S" or "YES-L", sql stays
                    // empty and no parameters are put. Otherwise the branches below choose one
                    // query shape from the saf and lagna choices.
                    String sql = "";

                    // Same test as referenceLagnaFromLagna, written out against the string.
                    if(distribute_lagna_check.equals("YES-F") || distribute_lagna_check.equals("YES-S"))
                    {
                        // With saf "الكل" the lagna menu offers only "الكل", so this branch prints
                        // every student joined to their lagna with no filter. studentSafMenu is
                        // not put, because this query does not use it.
                        if(studentSafMenuChoose.equals("الكل"))
                        {
                            param.put("schoolName", School_name);
                            param.put("mawadName", studentMawadNameChoose);
                            param.put("mawadNum", studentMawadNumChoose);

                            // Rows are ordered by lagna, then seat number, then name, so each
                            // lagna's students print together in seat order. Every query below
                            // keeps this order.
                            sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id ORDER BY lagnaID, seatNum, student_name ASC";
                        }
                        else
                        {
                            param.put("schoolName", School_name);
                            param.put("studentSafMenu", studentSafMenuChoose);
                            param.put("mawadName", studentMawadNameChoose);
                            param.put("mawadNum", studentMawadNumChoose);
                            // The extra saf item filters on student status instead of on alsaf.
                            if(studentSafMenuChoose.equals("صف الانتساب")) //انتساب
                            {
                                param.put("status", "انتساب");
                                
                                if(studentLagnaNameChoose.equals("الكل"))
                                {
                                    // $P!{status} is pasted into the SQL text as-is, which is why
                                    // it sits inside single quotes. With status "انتساب" the
                                    // filter reads WHERE status = 'انتساب'.
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE status = '$P!{status}' ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                                else
                                {
                                    param.put("studentLagnaNum", studentLagnaNumChoose);
                                    // $P!{studentLagnaNum} is also pasted as text: lagna id 7, for
                                    // example, gives AND lagnaID = 7. It is put only when a lagna
                                    // other than "الكل" was chosen.
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE status = '$P!{status}' AND lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                            }
                            else    //other saf
                            {
                                if(studentLagnaNameChoose.equals("الكل"))
                                {
                                    // $P{studentSafMenu} is bound as a JDBC parameter, so alsaf is
                                    // compared to the saf name as a value and the text needs no
                                    // quotes around it.
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                                else
                                {
                                    param.put("studentLagnaNum", studentLagnaNumChoose);
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} AND lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                            }
                        }
                    }
                    else if(distribute_lagna_check.equals("YES-L"))
                    {
                        // In this mode there is no extra saf item, and saf and lagna are checked
                        // separately, giving four query shapes. studentSafMenu is put even for the
                        // shapes whose query does not reference it.
                        param.put("schoolName", School_name);
                        param.put("mawadName", studentMawadNameChoose);
                        param.put("mawadNum", studentMawadNumChoose);
                        param.put("studentSafMenu", studentSafMenuChoose);

                        if(studentSafMenuChoose.equals("الكل"))
                        {
                            if(studentLagnaNameChoose.equals("الكل"))
                            {
                                sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                            else
                            {
                                param.put("studentLagnaNum", studentLagnaNumChoose);
                                sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                        }
                        else
                        {
                            if(studentLagnaNameChoose.equals("الكل"))
                            {
                                sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                            else
                            {
                                param.put("studentLagnaNum", studentLagnaNumChoose);
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} AND lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                        }
                    }

                    // The chosen SQL replaces whatever query the template declares, and the design
                    // is then compiled with it.
                    JRDesignQuery query = new JRDesignQuery();
                    query.setText(sql);
                    jd.setQuery(query);
                    JasperReport jr = JasperCompileManager.compileReport(jd);
                    // Each branch above puts every parameter its own query references, along with
                    // the school name and mawad values used by the template.
                    JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                    
                    JRViewer viewer = new JRViewer(jp);
                    JPanel panel = (JPanel) viewer.getComponent(0);
                    panel.remove(0);
                                        
                    JasperViewer jv = new JasperViewer(jp, false);
                    jv.setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/logo2.png")));
                    jv.setTitle("ExamSheets");
                    jv.setContentPane(viewer);
                    jv.setVisible(true);
                }
                catch (Exception ex) {
                    System.err.println(ex.getMessage());
                } finally {
                    // Re-enables the buttons on the FX thread, whatever the outcome of the fill.
                    Platform.runLater(() -> setUIBusy(false));
                }
            }).start();
        } 
        else 
        {
            showWarning("نسيت اختيار القالب أو المادة !!");
        }
    }

    /**
     * Same flow as student_arabic_print_Button_Handler, with the template taken from
     * getStudentEnglishTemplate. The mode branches, queries and parameters are the same.
     */
    @FXML
    private void student_english_print_Button_Handler(ActionEvent event) {
        if(group.getSelectedToggle() != null && !studentMawadNameChoose.equals("اختر المادة"))
        {
            setUIBusy(true);
            new Thread(() -> {
                try (Connection conn = SqliteConnection.connect()) {
                    if(conn == null)
                    {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);            
                    }     
                    InputStream in = getStudentEnglishTemplate();
                    JasperDesign jd = JRXmlLoader.load(in);

                    HashMap<String,Object> param = new HashMap<String,Object>();
                    String sql = "";
                    // The branch choice depends only on distribute_lagna_check, read once in
                    // initialize, and not on the flags derived from it.
                    if(distribute_lagna_check.equals("YES-F") || distribute_lagna_check.equals("YES-S"))
                    {
                        if(studentSafMenuChoose.equals("الكل"))
                        {
                            param.put("schoolName", School_name);
                            param.put("mawadName", studentMawadNameChoose);
                            param.put("mawadNum", studentMawadNumChoose);

                            sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id ORDER BY lagnaID, seatNum, student_name ASC";
                        }
                        else
                        {
                            param.put("schoolName", School_name);
                            param.put("studentSafMenu", studentSafMenuChoose);
                            param.put("mawadName", studentMawadNameChoose);
                            param.put("mawadNum", studentMawadNumChoose);
                            if(studentSafMenuChoose.equals("صف الانتساب")) //انتساب
                            {
                                param.put("status", "انتساب");
                                
                                if(studentLagnaNameChoose.equals("الكل"))
                                {
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE status = '$P!{status}' ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                                else
                                {
                                    param.put("studentLagnaNum", studentLagnaNumChoose);
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE status = '$P!{status}' AND lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                            }
                            else    //other saf
                            {
                                if(studentLagnaNameChoose.equals("الكل"))
                                {
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                                else
                                {
                                    param.put("studentLagnaNum", studentLagnaNumChoose);
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} AND lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                                }
                            }
                        }
                    }
                    else if(distribute_lagna_check.equals("YES-L"))
                    {
                        param.put("schoolName", School_name);
                        param.put("mawadName", studentMawadNameChoose);
                        param.put("mawadNum", studentMawadNumChoose);
                        param.put("studentSafMenu", studentSafMenuChoose);

                        if(studentSafMenuChoose.equals("الكل"))
                        {
                            if(studentLagnaNameChoose.equals("الكل"))
                            {
                                sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                            else
                            {
                                param.put("studentLagnaNum", studentLagnaNumChoose);
                                sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                        }
                        else
                        {
                            if(studentLagnaNameChoose.equals("الكل"))
                            {
                                sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                            else
                            {
                                param.put("studentLagnaNum", studentLagnaNumChoose);
                                    sql = "SELECT * FROM student INNER JOIN lagna ON lagnaID = lagna_id WHERE alsaf = $P{studentSafMenu} AND lagnaID = $P!{studentLagnaNum} ORDER BY lagnaID, seatNum, student_name ASC";
                            }
                        }
                    }
                    JRDesignQuery query = new JRDesignQuery();
                    query.setText(sql);
                    jd.setQuery(query);
                    JasperReport jr = JasperCompileManager.compileReport(jd);
                    // Fills on the worker's own connection, which stays open until the viewer has
                    // been shown.
                    JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                    JRViewer viewer = new JRViewer(jp);
                    JPanel panel = (JPanel) viewer.getComponent(0);
                    panel.remove(0);
                    
                    JasperViewer jv = new JasperViewer(jp, false);
                    jv.setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/logo2.png")));
                    jv.setTitle("ExamSheets");
                    jv.setContentPane(viewer);
                    jv.setVisible(true);
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                } finally {
                    Platform.runLater(() -> setUIBusy(false));
                }
            }).start();
        } 
        else 
        {
            // Shown when no template radio is selected or the mawad menu is still at its prompt
            // text.
            showWarning(" نسيت اختيار القالب أو المادة !!");
        }
    }  
    
}
