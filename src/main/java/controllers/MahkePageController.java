/*
 * Builds the exam-sheet printing page: a teacher sheet printed for one chosen class and teacher,
 * and student sheets printed for all classes, one class, or one fasel of a class. When the page
 * loads, initialize fills the menus from the SQLite database. Each menu item's handler writes the
 * user's pick into a controller field. The four print handlers read those fields on a background
 * thread and load a JasperReports template from the classpath. They replace its query with one
 * built from the picks, then compile, fill and show the report in a JasperViewer window. While a
 * report is being built, all four print buttons stay disabled and the spinner stays visible; both
 * are restored on the JavaFX thread afterwards.
 */
package controllers;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXSpinner;

import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import main.SqliteConnection;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

public class MahkePageController implements Initializable {

    @FXML
    private StackPane stackPane;
    
    @FXML
    private MenuButton teacher_saf_Menu;

    @FXML
    private MenuButton teacher_name_menu;

    @FXML
    private JFXButton teacher_arabic_print_Button;

    @FXML
    private JFXButton teacher_english_print_Button;

    @FXML
    private MenuButton student_saf_menu;

    @FXML
    private MenuButton student_fasel_menu;

    @FXML
    private JFXButton student_arabic_print_Button;

    @FXML
    private JFXButton student_english_print_Button;

    @FXML
    private JFXSpinner loadingSpinner;
    
    /**
     * These hold the current teacher-menu choices. The placeholder label stored here means
     * "nothing chosen", and the teacher print handlers refuse to print while either field holds
     * it.
     */
    private String teacherSafMenuChoose;
    private String teacherNameChoose;
    /**
     * Passed unchanged as the teacherNum report parameter to both teacher templates; no menu item
     * changes it after setup.
     */
    private String teacherNumChoose;
    
    /**
     * Holds the chosen class name, or the "all" label for every class. studentFaselNumChoose is
     * null for "all fasels", otherwise the fasel number picked from the fasel menu.
     */
    private String studentSafMenuChoose;
    private Integer studentFaselNumChoose;  
    
    /**
     * Filled from the first row of the code table in setup_teacher_menu. The student print
     * handlers pass School_name as the schoolName report parameter; it stays null if that table
     * has no rows.
     */
    private String School_name, stage;
    private String distribute_seat_check;
    private String distribute_lagna_check;

    /**
     * The teacher menu is built first, and it also loads School_name, which the student print
     * handlers read later.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        setup_teacher_menu();
        setup_student_menu();
    }

    private void setup_teacher_menu() {
        // The spinner starts hidden and is shown only while a report thread runs.
        loadingSpinner.setVisible(false);
        // Setting these to "" before any database work means the equals checks in the print
        // handlers never meet null, even if the setup query fails.
        teacherSafMenuChoose = "";
        teacherNameChoose = "";
        teacherNumChoose = "";
        String sql;
        PreparedStatement pstmt;
        ResultSet rs;
        
        // The try-with-resources closes the connection, while each statement and result set is
        // closed by hand before the next query reuses the variables.
        try (Connection conn = SqliteConnection.connect()) {
            
            // Get code
            sql = "SELECT * FROM code;";
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
            // Only the first row of code is read; any further rows are ignored here.
            if (rs.next()) {
                School_name = rs.getString("School_name");
                stage = rs.getString("stage");
                distribute_seat_check = rs.getString("distribute_seat_check");
                distribute_lagna_check = rs.getString("distribute_lagna_check");
            }
            rs.close();
            pstmt.close();

            // The sheetsMenu style class is added here once, when the menu is set up.
            teacher_saf_Menu.getStyleClass().add("sheetsMenu");

            MenuItem sItem = new MenuItem("اختر الصف");
            sItem.setOnAction((actionEvent) -> {
                teacher_saf_Menu.setText("اختر الصف");
                teacherSafMenuChoose = "اختر الصف";
            });
            teacher_saf_Menu.getItems().add(sItem);
            // Firing the placeholder item runs its handler at once, so the menu's label and
            // teacherSafMenuChoose both start at the placeholder until the user picks a class.
            sItem.fire();
            
            //get saf
            sql = "SELECT saf_name FROM saf ORDER BY saf_id ASC;";
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();

            // One item per saf row, in saf_id order. Each lambda captures its own effectively
            // final name, so choosing an item stores that row's name, not the last one read.
            while (rs.next()) {
                String name = rs.getString("saf_name");
                MenuItem item = new MenuItem(name);
                item.setOnAction((actionEvent) -> {
                    teacher_saf_Menu.setText(name);
                    teacherSafMenuChoose = name;
                });
                
                teacher_saf_Menu.getItems().add(item);
            }
            rs.close();
            pstmt.close();
            
            // Teacher Names
            teacher_name_menu.getStyleClass().add("sheetsMenu");

            // Same placeholder pattern as the class menu: firing it makes teacherNameChoose start
            // as the placeholder the print handlers test for.
            MenuItem tItem = new MenuItem("اختر المعلم");
            tItem.setOnAction((actionEvent) -> {
                teacher_name_menu.setText("اختر المعلم");
                teacherNameChoose = "اختر المعلم";
            });
            teacher_name_menu.getItems().add(tItem);
            tItem.fire();
            
            //get teachers
            sql = "SELECT teacher_name FROM teacher ORDER BY teacher_name ASC;";
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();

            // Teacher names are listed alphabetically, each item storing its captured name in
            // teacherNameChoose.
            while (rs.next()) {
                String tName = rs.getString("teacher_name");
                MenuItem item = new MenuItem(tName);
                item.setOnAction((actionEvent) -> {
                    teacher_name_menu.setText(tName);
                    teacherNameChoose = tName;
                });
                
                teacher_name_menu.getItems().add(item);
            }
            // Fixed teacher number
            teacherNumChoose = "1111111111";
            
            
        } catch (SQLException e) {
            // SQL errors are only printed; items added before the failure stay in the menus, and
            // the fields keep whatever value they had reached.
            System.out.println(e.getMessage());
        }
    }

    private void setup_student_menu() {
        // The student setup also hides the spinner, so it starts hidden whichever setup method
        // runs last.
        loadingSpinner.setVisible(false);
        // The fields start at "all classes, all fasels", so the student print handlers see a valid
        // state even before the menus are built.
        studentSafMenuChoose = "الكل";
        studentFaselNumChoose = null;
        String sql;
        PreparedStatement pstmt;
        ResultSet rs;
        
        // Unlike the teacher setup, this connection is used only for the class list; fasel numbers
        // are queried later, each time a class is picked.
        try (Connection conn = SqliteConnection.connect()) {
            student_saf_menu.getStyleClass().add("sheetsMenu");

            MenuItem sItem = new MenuItem("الكل");
            // Choosing "all classes" also rebuilds the fasel menu with just the "all" item.
            sItem.setOnAction((actionEvent) -> {
                student_saf_menu.setText("الكل");
                studentSafMenuChoose = "الكل";
                student_showFasel_alkul();
            });
            student_saf_menu.getItems().add(sItem);
            // Firing the "all" item also runs student_showFasel_alkul. That leaves the fasel menu
            // on "all" and studentFaselNumChoose null, which is the state both student print
            // handlers expect at startup.
            sItem.fire();
            
            //get saf
            sql = "SELECT saf_name FROM saf ORDER BY saf_id ASC;";
            pstmt = conn.prepareStatement(sql);
            rs = pstmt.executeQuery();

            // Class items are listed in saf_id order, as in the teacher menu. Picking one stores
            // the name and rebuilds the fasel menu from that class's rows in the fasel table.
            while (rs.next()) {
                String saf = rs.getString("saf_name");
                MenuItem item = new MenuItem(saf);
                item.setOnAction((actionEvent) -> {
                    student_saf_menu.setText(saf);
                    studentSafMenuChoose = saf;
                    student_showFasel(saf);
                });
                
                student_saf_menu.getItems().add(item);
            }
            rs.close();
            pstmt.close();
        } catch (SQLException e) {
            // On failure only the "all" item remains, and the student handlers then print every
            // class.
            System.out.println(e.getMessage());
        }
    }

    /**
     * With all classes chosen, the fasel menu offers only "all", so studentFaselNumChoose becomes
     * null.
     */
    private void student_showFasel_alkul() {
        
        // Clearing first keeps repeated switches back to "all classes" from piling up duplicate
        // items.
        student_fasel_menu.getItems().clear();
        student_fasel_menu.getStyleClass().add("sheetsMenu");
        MenuItem sItem = new MenuItem("الكل");
        sItem.setOnAction((actionEvent) -> {
            student_fasel_menu.setText("الكل");
            studentFaselNumChoose = null;
        });
        student_fasel_menu.getItems().add(sItem);
        sItem.fire();
        
    }
    
    /**
     * Rebuilds the fasel menu for one class: an "all" item followed by every fasel_num stored for
     * that class, in ascending order. It opens its own connection, because it runs later, when the
     * user picks a class.
     */
    private void student_showFasel(String safName) {
        
        // The old items are cleared, so only the fasels of the newly chosen class can be selected.
        student_fasel_menu.getItems().clear();
        MenuItem sItem = new MenuItem("الكل");
        sItem.setOnAction((actionEvent) -> {
            student_fasel_menu.setText("الكل");
            studentFaselNumChoose = null;
        });
        student_fasel_menu.getItems().add(sItem);
        // Firing "all" resets studentFaselNumChoose to null whenever the class changes, so a
        // fasel number picked under another class is never carried over.
        sItem.fire();
        
        try (Connection conn = SqliteConnection.connect()) {
            
            // get fasel num 
            String sql = "SELECT fasel_num FROM fasel WHERE saf_name = ? ORDER BY fasel_num ASC;";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, safName);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                // The number is read as an int and captured per item; choosing an item stores it
                // in studentFaselNumChoose, where null stands for "all".
                int num = rs.getInt("fasel_num");
                MenuItem item = new MenuItem(String.valueOf(num));
                item.setOnAction((actionEvent) -> {
                    student_fasel_menu.setText(String.valueOf(num));
                    studentFaselNumChoose = num;
                });
                student_fasel_menu.getItems().add(item);

            }
            // A class with no fasel rows leaves only the "all" item, so studentFaselNumChoose
            // stays null and the whole class prints.
            rs.close();
            pstmt.close();

            
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Prints the Arabic teacher sheet (template teacherSheetA) for the chosen class and teacher,
     * or shows an in-page dialog if either menu is still on its placeholder.
     */
    @FXML
    private void teacher_arabic_print_Button_Handler(ActionEvent event) {
        // Both fields begin at their placeholders after setup, so this check passes only once the
        // user has picked a real class and a real teacher.
        if (teacherSafMenuChoose.equals("اختر الصف") || teacherNameChoose.equals("اختر المعلم")) {
            Text dilogHeading = new Text("رسالة تنبيه !!");
            Text dilogMsg = new Text("نسيت اختيار الصف أو المعلم !!");
            JFXDialogLayout dialogContent = new JFXDialogLayout();
            dialogContent.setHeading(dilogHeading);
            dialogContent.setBody(dilogMsg);
            dialogContent.getStyleClass().add("dilogContent");
            JFXButton close = new JFXButton("اغلاق");
            close.setButtonType(JFXButton.ButtonType.RAISED);
            dialogContent.setActions(close, new Label("      "));
            // The JFXDialog is shown inside stackPane, the page's root container, over the page
            // content; the close button only dismisses it.
            JFXDialog dialog = new JFXDialog(stackPane, dialogContent, JFXDialog.DialogTransition.CENTER);
            close.setOnAction((ActionEvent actionEvent) -> {
                dialog.close();
            });
            dialog.show();
            
        } else {
            // All four print buttons are disabled together, so no second report can be started
            // until this run re-enables them.
            teacher_arabic_print_Button.setDisable(true);
            teacher_english_print_Button.setDisable(true);
            student_arabic_print_Button.setDisable(true);
            student_english_print_Button.setDisable(true);
            loadingSpinner.setVisible(true);
            // Loading, compiling and filling the report run off the FX thread, so the page stays
            // responsive while the spinner shows.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each run opens its own connection. The finally block below closes it after
                    // the report is filled.
                    final Connection conn = SqliteConnection.connect();
                    // If connect returns null, a Swing message is shown and the whole application
                    // exits with status 1 before any report work is done.
                    if (conn == null) {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);
                    }

                    // get sName
                    String sName = "";
                    // The school name is read fresh from the code table here, rather than from the
                    // School_name field that the student handlers use.
                    try {
                        String sql = "SELECT * FROM code;";
                        Statement stmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(sql);

                        // Every row is visited and the last one's School_name wins; sName stays ""
                        // when the table is empty or the query fails.
                        while (rs.next()) {
                            sName = rs.getString("School_name");
                        }
                        rs.close();
                        stmt.close();
                        
                    } catch (SQLException e) {
                        System.out.println(e.getMessage());
                    }
                    
                    JRViewer jRViewer;
                    try {
                        // The template is loaded from the application's classpath resources, so
                        // the path must match a packaged resource exactly.
                        InputStream in = this.getClass().getResourceAsStream("/reports/studentSheet/mahkeExam/template_A/teacherSheetA.jrxml");
                        JasperDesign jd = JRXmlLoader.load(in);
                        // These keys must match parameter names declared in the template. safName
                        // and teacherName carry the menu picks made on the FX thread.
                        HashMap param = new HashMap();
                        param.put("schoolName", sName);
                        param.put("safName", teacherSafMenuChoose);
                        param.put("teacherName", teacherNameChoose);
                        param.put("teacherNum", teacherNumChoose);

                        // $P{teacherName} is passed to JDBC as a bound parameter, so the report
                        // gets one row for each teacher row with exactly that name.
                        String sql = "SELECT teacher_name FROM teacher WHERE teacher_name = $P{teacherName}";
                        JRDesignQuery newQuery = new JRDesignQuery();
                        newQuery.setText(sql);
                        // Setting the query on the loaded design replaces whatever query the jrxml
                        // defines, and it must happen before compiling, which fixes the query into
                        // the report.
                        jd.setQuery(newQuery);
                        // The template is compiled again on every click; nothing is cached between
                        // runs.
                        JasperReport jr = JasperCompileManager.compileReport(jd);
                        // Filling runs the query on this run's connection with the parameters
                        // above, producing the printable pages.
                        JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                        // A JRViewer is built around the filled report. Its first component has
                        // its first child removed before the viewer is placed in the window below.
                        jRViewer = new JRViewer(jp);
                        ((JPanel) jRViewer.getComponent(0)).remove(0);
                        // The false argument keeps the application running when this report window
                        // is closed.
                        JasperViewer jv = new JasperViewer(jp, false);
                        jv.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/logo2.png")));
                        jv.setTitle("ExamSheets");
                        // The customised JRViewer replaces the JasperViewer's own content, so the
                        // window shows that panel.
                        jv.setContentPane(jRViewer);
                        jv.setVisible(true);
                        
                    } catch (JRException ex) {
                        // Report errors are only logged to stderr; no window opens, and the user
                        // sees just the spinner disappear.
                        System.err.println(ex.getMessage());
                    } finally {
                        // The connection is closed whether filling succeeded or threw.
                        try {
                            conn.close();
                        } catch (SQLException ex2) {
                            System.err.println(ex2.getMessage());
                        }
                    }

                    
                    // Control updates are posted to the FX thread, as JavaFX requires. This runs
                    // after the try/finally, so after a JRException the buttons still come back.
                    Platform.runLater(() -> {
                        loadingSpinner.setVisible(false);
                        teacher_arabic_print_Button.setDisable(false);
                        teacher_english_print_Button.setDisable(false);
                        student_arabic_print_Button.setDisable(false);
                        student_english_print_Button.setDisable(false);
                    });
                }
            }).start();
        }
    }

    /**
     * Same flow as the Arabic teacher handler, but it loads teacherSheetE, so both teacher sheets
     * use the same checks, parameters and query.
     */
    @FXML
    private void teacher_english_print_Button_Handler(ActionEvent event) {
        // The check passes only when neither the class nor the teacher menu still holds its
        // placeholder.
        if (teacherSafMenuChoose.equals("اختر الصف") || teacherNameChoose.equals("اختر المعلم")) {
            Text dilogHeading = new Text("رسالة تنبيه !!");
            Text dilogMsg = new Text("نسيت اختيار الصف أو المعلم !!");
            JFXDialogLayout dialogContent = new JFXDialogLayout();
            dialogContent.setHeading(dilogHeading);
            dialogContent.setBody(dilogMsg);
            dialogContent.getStyleClass().add("dilogContent");
            JFXButton close = new JFXButton("اغلاق");
            close.setButtonType(JFXButton.ButtonType.RAISED);
            dialogContent.setActions(close, new Label("      "));
            JFXDialog dialog = new JFXDialog(stackPane, dialogContent, JFXDialog.DialogTransition.CENTER);
            close.setOnAction((ActionEvent actionEvent) -> {
                dialog.close();
            });
            dialog.show();
            
        } else {
            // Disabling all four buttons, not just this one, blocks any other print from starting
            // while this report is being built.
            teacher_arabic_print_Button.setDisable(true);
            teacher_english_print_Button.setDisable(true);
            student_arabic_print_Button.setDisable(true);
            student_english_print_Button.setDisable(true);
            loadingSpinner.setVisible(true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A fresh connection per run; if connect returns null the app shows a message
                    // and exits with status 1.
                    final Connection conn = SqliteConnection.connect();
                    if (conn == null) {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);
                    }

                    // get sName
                    String sName = "";
                    try {
                        String sql = "SELECT * FROM code;";
                        Statement stmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(sql);

                        // The last School_name row wins; with no rows or a failed query the report
                        // gets "".
                        while (rs.next()) {
                            sName = rs.getString("School_name");
                        }
                        rs.close();
                        stmt.close();
                        
                    } catch (SQLException e) {
                        System.out.println(e.getMessage());
                    }
                    
                    JRViewer jRViewer;
                    try {
                        // Only the template file differs from the Arabic handler; the parameters
                        // must still match the names teacherSheetE declares.
                        InputStream in = this.getClass().getResourceAsStream("/reports/studentSheet/mahkeExam/template_A/teacherSheetE.jrxml");
                        JasperDesign jd = JRXmlLoader.load(in);
                        HashMap param = new HashMap();
                        param.put("schoolName", sName);
                        param.put("safName", teacherSafMenuChoose);
                        param.put("teacherName", teacherNameChoose);
                        param.put("teacherNum", teacherNumChoose);

                        // The query replaces the template's own query before compilation. The
                        // teacher name is bound, not pasted into the SQL text.
                        String sql = "SELECT teacher_name FROM teacher WHERE teacher_name = $P{teacherName}";
                        JRDesignQuery newQuery = new JRDesignQuery();
                        newQuery.setText(sql);
                        jd.setQuery(newQuery);
                        JasperReport jr = JasperCompileManager.compileReport(jd);
                        // Compiled and filled on every click against this run's connection.
                        JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                        jRViewer = new JRViewer(jp);
                        ((JPanel) jRViewer.getComponent(0)).remove(0);
                        JasperViewer jv = new JasperViewer(jp, false);
                        jv.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/logo2.png")));
                        jv.setTitle("ExamSheets");
                        jv.setContentPane(jRViewer);
                        jv.setVisible(true);
                        
                    } catch (JRException ex) {
                        System.err.println(ex.getMessage());
                    } finally {
                        try {
                            conn.close();
                        } catch (SQLException ex2) {
                            System.err.println(ex2.getMessage());
                        }
                    }

                    
                    // Restores the spinner and buttons on the FX thread once the report window is
                    // shown or the error logged.
                    Platform.runLater(() -> {
                        loadingSpinner.setVisible(false);
                        teacher_arabic_print_Button.setDisable(false);
                        teacher_english_print_Button.setDisable(false);
                        student_arabic_print_Button.setDisable(false);
                        student_english_print_Button.setDisable(false);
                    });
                }
            }).start();
        }
    }

    /**
     * Prints the Arabic student sheet (template studentSheetA). The query depends on the class
     * menu: every class, one whole class, or one fasel of a class.
     */
    @FXML
    private void student_arabic_print_Button_Handler(ActionEvent event) {
        // The "all" label means every class; any other value is a class name from the saf table.
        if (studentSafMenuChoose.equals("الكل")) {
            teacher_arabic_print_Button.setDisable(true);
            teacher_english_print_Button.setDisable(true);
            student_arabic_print_Button.setDisable(true);
            student_english_print_Button.setDisable(true);
            loadingSpinner.setVisible(true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each run opens its own connection; if connect returns null the app shows a
                    // message and exits with status 1.
                    final Connection conn = SqliteConnection.connect();
                    if (conn == null) {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);
                    }
                    
                    JRViewer jRViewer;
                    try {
                        InputStream in = this.getClass().getResourceAsStream("/reports/studentSheet/mahkeExam/template_A/studentSheetA.jrxml");
                        JasperDesign jd = JRXmlLoader.load(in);
                        HashMap param = new HashMap();
                        // The query starts empty and is set only inside the null check below. With
                        // every class chosen, the fasel menu offers only "all", so
                        // studentFaselNumChoose is null here.
                        String sql = "";

                        if (studentFaselNumChoose == null) {
                            param.put("schoolName", School_name);
                            // Joining on the class name lets the rows sort by saf_id, so classes
                            // print in the same order as the menus, then by fasel, then by student
                            // name.
                            sql = "SELECT * FROM student inner join saf on alsaf = saf_name ORDER BY saf_id, alfasel, student_name ASC";
                        } 

                        JRDesignQuery newQuery = new JRDesignQuery();
                        newQuery.setText(sql);
                        jd.setQuery(newQuery);
                        JasperReport jr = JasperCompileManager.compileReport(jd);
                        // schoolName comes from the field loaded at initialize rather than from a
                        // fresh query, so it is null if the code table had no rows then.
                        JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                        jRViewer = new JRViewer(jp);
                        ((JPanel) jRViewer.getComponent(0)).remove(0);
                        JasperViewer jv = new JasperViewer(jp, false);
                        jv.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/logo2.png")));
                        jv.setTitle("ExamSheets");
                        jv.setContentPane(jRViewer);
                        jv.setVisible(true);
                        
                    } catch (JRException ex) {
                        System.err.println(ex.getMessage());
                    } finally {
                        try {
                            conn.close();
                        } catch (SQLException ex2) {
                            System.err.println(ex2.getMessage());
                        }
                    }
                    
                    Platform.runLater(() -> {
                        loadingSpinner.setVisible(false);
                        teacher_arabic_print_Button.setDisable(false);
                        teacher_english_print_Button.setDisable(false);
                        student_arabic_print_Button.setDisable(false);
                        student_english_print_Button.setDisable(false);
                    });
                }
            }).start();
        } else {
            // A single class is chosen; the thread below builds a query filtered to that class,
            // and to one fasel if one is picked.
            teacher_arabic_print_Button.setDisable(true);
            teacher_english_print_Button.setDisable(true);
            student_arabic_print_Button.setDisable(true);
            student_english_print_Button.setDisable(true);
            loadingSpinner.setVisible(true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final Connection conn = SqliteConnection.connect();
                    if (conn == null) {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);
                    }

                    JRViewer jRViewer;
                    try {
                        InputStream in = this.getClass().getResourceAsStream("/reports/studentSheet/mahkeExam/template_A/studentSheetA.jrxml");
                        JasperDesign jd = JRXmlLoader.load(in);
                        HashMap param = new HashMap();
                        // Either branch below sets the query, depending on whether a fasel number
                        // was picked.
                        String sql="";

                        // Null means "all fasels" of the chosen class: students are grouped by
                        // fasel, then sorted by name.
                        if (studentFaselNumChoose == null) {
                            param.put("schoolName", School_name);
                            param.put("studentSafMenu", studentSafMenuChoose);
                            // $P{studentSafMenu} is bound as a JDBC parameter, so the class name
                            // is matched as a value.
                            sql = "SELECT * FROM student WHERE alsaf = $P{studentSafMenu} order by  alfasel, student_name ASC";
                        } else {
                            param.put("schoolName", School_name);
                            param.put("studentSafMenu", studentSafMenuChoose);
                            // The Integer fasel number is the value put under studentFaselName,
                            // which the query below refers to.
                            param.put("studentFaselName", studentFaselNumChoose);
                            // $P!{} pastes the parameter's text into the SQL before it runs,
                            // unlike $P{}. A chosen fasel 3 yields "alfasel = 3"; the class name
                            // is still bound.
                            sql = "SELECT * FROM student WHERE alsaf = $P{studentSafMenu} and alfasel = $P!{studentFaselName} order by student_name ASC";
                        }

                        JRDesignQuery newQuery = new JRDesignQuery();
                        newQuery.setText(sql);
                        jd.setQuery(newQuery);
                        JasperReport jr = JasperCompileManager.compileReport(jd);
                        // Fills the freshly compiled template with the filtered rows; only the
                        // template query chosen above differs between branches.
                        JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                        jRViewer = new JRViewer(jp);
                        ((JPanel) jRViewer.getComponent(0)).remove(0);
                        JasperViewer jv = new JasperViewer(jp, false);
                        jv.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/logo2.png")));
                        jv.setTitle("ExamSheets");
                        jv.setContentPane(jRViewer);
                        jv.setVisible(true);
                        
                    } catch (JRException ex) {
                        System.err.println(ex.getMessage());
                    } finally {
                        try {
                            conn.close();
                        } catch (SQLException ex2) {
                            System.err.println(ex2.getMessage());
                        }
                    }

                    
                    // Re-enables all four buttons and hides the spinner on the FX thread after the
                    // report attempt.
                    Platform.runLater(() -> {
                        loadingSpinner.setVisible(false);
                        teacher_arabic_print_Button.setDisable(false);
                        teacher_english_print_Button.setDisable(false);
                        student_arabic_print_Button.setDisable(false);
                        student_english_print_Button.setDisable(false);
                    });
                }
            }).start();
        }
    }

    /**
     * Same flow as the Arabic student handler, loading studentSheetE. Both student sheets use the
     * same queries and parameters for each menu state.
     */
    @FXML
    private void student_english_print_Button_Handler(ActionEvent event) {
        // The "all" label selects the every-class query; any class name takes the filtered branch.
        if (studentSafMenuChoose.equals("الكل")) {
            teacher_arabic_print_Button.setDisable(true);
            teacher_english_print_Button.setDisable(true);
            student_arabic_print_Button.setDisable(true);
            student_english_print_Button.setDisable(true);
            loadingSpinner.setVisible(true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final Connection conn = SqliteConnection.connect();
                    if (conn == null) {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);
                    }
                    
                    JRViewer jRViewer;
                    try {
                        // The template path differs from the Arabic handler only in the file name.
                        InputStream in = this.getClass().getResourceAsStream("/reports/studentSheet/mahkeExam/template_A/studentSheetE.jrxml");
                        JasperDesign jd = JRXmlLoader.load(in);
                        HashMap param = new HashMap();
                        String sql = "";

                        if (studentFaselNumChoose == null) {
                            param.put("schoolName", School_name);
                            // Rows are ordered by saf_id, fasel and name, so class order matches
                            // the menus.
                            sql = "SELECT * FROM student inner join saf on alsaf = saf_name ORDER BY saf_id, alfasel, student_name ASC";
                        } 

                        JRDesignQuery newQuery = new JRDesignQuery();
                        newQuery.setText(sql);
                        jd.setQuery(newQuery);
                        JasperReport jr = JasperCompileManager.compileReport(jd);
                        JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                        jRViewer = new JRViewer(jp);
                        ((JPanel) jRViewer.getComponent(0)).remove(0);
                        JasperViewer jv = new JasperViewer(jp, false);
                        jv.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/logo2.png")));
                        jv.setTitle("ExamSheets");
                        jv.setContentPane(jRViewer);
                        jv.setVisible(true);
                        
                    } catch (JRException ex) {
                        System.err.println(ex.getMessage());
                    } finally {
                        try {
                            conn.close();
                        } catch (SQLException ex2) {
                            System.err.println(ex2.getMessage());
                        }
                    }
                    
                    Platform.runLater(() -> {
                        loadingSpinner.setVisible(false);
                        teacher_arabic_print_Button.setDisable(false);
                        teacher_english_print_Button.setDisable(false);
                        student_arabic_print_Button.setDisable(false);
                        student_english_print_Button.setDisable(false);
                    });
                }
            }).start();
        } else {
            teacher_arabic_print_Button.setDisable(true);
            teacher_english_print_Button.setDisable(true);
            student_arabic_print_Button.setDisable(true);
            student_english_print_Button.setDisable(true);
            loadingSpinner.setVisible(true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final Connection conn = SqliteConnection.connect();
                    if (conn == null) {
                        JOptionPane.showMessageDialog(null, "will exit now!!");
                        System.exit(1);
                    }

                    JRViewer jRViewer;
                    try {
                        // Loads the English template for the single-class case.
                        InputStream in = this.getClass().getResourceAsStream("/reports/studentSheet/mahkeExam/template_A/studentSheetE.jrxml");
                        JasperDesign jd = JRXmlLoader.load(in);
                        HashMap param = new HashMap();
                        String sql="";

                        // Without a fasel pick, the whole class prints, grouped by fasel.
                        if (studentFaselNumChoose == null) {
                            param.put("schoolName", School_name);
                            param.put("studentSafMenu", studentSafMenuChoose);
                            sql = "SELECT * FROM student WHERE alsaf = $P{studentSafMenu} order by  alfasel, student_name ASC";
                        } else {
                            param.put("schoolName", School_name);
                            param.put("studentSafMenu", studentSafMenuChoose);
                            param.put("studentFaselName", studentFaselNumChoose);
                            // The fasel number is substituted into the SQL text through $P!{}, and
                            // the class name is bound through $P{}.
                            sql = "SELECT * FROM student WHERE alsaf = $P{studentSafMenu} and alfasel = $P!{studentFaselName} order by student_name ASC";
                        }

                        JRDesignQuery newQuery = new JRDesignQuery();
                        newQuery.setText(sql);
                        jd.setQuery(newQuery);
                        JasperReport jr = JasperCompileManager.compileReport(jd);
                        JasperPrint jp = JasperFillManager.fillReport(jr, param, conn);
                        jRViewer = new JRViewer(jp);
                        ((JPanel) jRViewer.getComponent(0)).remove(0);
                        JasperViewer jv = new JasperViewer(jp, false);
                        jv.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/logo2.png")));
                        jv.setTitle("ExamSheets");
                        jv.setContentPane(jRViewer);
                        jv.setVisible(true);
                        
                    } catch (JRException ex) {
                        System.err.println(ex.getMessage());
                    } finally {
                        try {
                            conn.close();
                        } catch (SQLException ex2) {
                            System.err.println(ex2.getMessage());
                        }
                    }

                    
                    // Runs after the report attempt, successful or not, to restore the page's
                    // controls on the FX thread.
                    Platform.runLater(() -> {
                        loadingSpinner.setVisible(false);
                        teacher_arabic_print_Button.setDisable(false);
                        teacher_english_print_Button.setDisable(false);
                        student_arabic_print_Button.setDisable(false);
                        student_english_print_Button.setDisable(false);
                    });
                }
            }).start();
        }
    }
}
