/*
 * Reads the school name and type from the first row of the local SQLite code table into two
 * labels, then reads the registered phone from the local signup table. With no phone it shows a
 * dialog and exits after five seconds. With a phone it checks the server signupTable on a
 * background thread and returns the result to the FX thread, where a false result shows an
 * inactive-account dialog and exits after five seconds. A true result also binds the license to
 * this machine by writing a MAC-based device ID to the server when the stored one differs.
 */
package controllers;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import javax.swing.JOptionPane;

import main.MysqlConnection;
import main.SqliteConnection;

/**
 * StartPageController يتحكم بالصفحة الرئيسية في البرنامج.
 * يعرض اسم المدرسة ونوعها، ويتم استدعاء هذه البيانات من قاعدة SQLite3.
 * يتم قراءة رقم تليفون المدرسة من قاعدة SQLite3 ثم التحقق من حالته على
 * قاعدة بيانات السيرفر .. إذا كانت الحالة = 1 يسمح بتشغيل البرنامج،
 * وغير ذلك يتم إظهار رسالة تفيد أن الحساب غير نشط ثم إغلاق البرنامج.
 */
public class StartPageController implements Initializable {

    /**
     * Every JFXDialog built by showMessageBox is laid over this pane, so it must be injected
     * before any dialog is shown.
     */
    @FXML
    private StackPane stackPane;

    @FXML
    private Label schoolNameInfo;

    @FXML
    private Label schoolTypeInfo;

    private String school_name;
    private String school_type;

    private static final LocalDate CHECK_LICENSE_AFTER = LocalDate.of(2026, 3, 1);

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Reset before reading, so a missing row or a failed query leaves both labels blank.
        school_name = "";
        school_type = "";

        getDataFromCodeTable();
        schoolNameInfo.setText(school_name);
        schoolTypeInfo.setText(school_type);

        // Null here means no signup row, a failed connection or an exception; all three are
        // treated as not registered.
        String userPhone = getSchoolPhoneLocal();

        // في حالة رقم التليفون غير موجود: المستخدم لم يقم بالتسجيل في النظام
        if (userPhone == null || userPhone.isEmpty()) {
            // Exit is delayed by a PauseTransition so the dialog stays readable for five seconds,
            // and the return skips the server check.
            showMessageBox("رسالة تنبيه !!", "يرجى التسجيل في البرنامج أولاً ..");
            //إغلاق البرنامج
            PauseTransition delay = new PauseTransition(Duration.seconds(5));
            delay.setOnFinished(event -> {
                Platform.exit();
            });
            delay.play();
            return;
        }

        // The MySQL query runs off the FX application thread so the window is not blocked while it
        // runs.
        new Thread(() -> {
            boolean canRun = checkStatusOnServer(userPhone);

            // Dialogs and the exit timer must be created on the FX thread; when canRun is true
            // nothing is done and the page stays open.
            Platform.runLater(() -> {
                if (!canRun) {
                    // الحساب غير مفعّل أو تعذر التحقق منه
                    showMessageBox("رسالة تنبيه !!", "الحساب غير نشط .. يرجى التواصل مع الدعم الفني على الرقم 0500000000..");
                    PauseTransition delay1 = new PauseTransition(Duration.seconds(5));
                    delay1.setOnFinished(event -> {
                        Platform.exit();
                    });
                    delay1.play();
                    return;
                }
            });
        }).start();
    }

    /**
     * Plain notice dialog with only the OK button.
     */
    private void showMessageBox(String title, String message) {
        showMessageBox(title, message, false, null, null);
    }

    /**
     * customContent takes priority over message, and if both are null the dialog has a heading
     * only. Confirmation mode needs both the flag and a non-null onConfirm; otherwise it falls
     * back to a single OK button that only closes.
     */
    private void showMessageBox(String title, String message, boolean isConfirmation, Runnable onConfirm, Node customContent) {
        // بناء محتوى الحوار
        Label dialogTitle = new Label(title);
        dialogTitle.getStyleClass().add("dialog-title");

        JFXDialogLayout dialogContent = new JFXDialogLayout();
        dialogContent.setHeading(dialogTitle);
        dialogContent.getStyleClass().add("dilogContent");

        if (customContent != null) {
            dialogContent.setBody(customContent);
        } else if (message != null) {
            Label dialogMsg = new Label(message);
            dialogMsg.setWrapText(true);
            dialogMsg.setMaxWidth(460);
            dialogMsg.getStyleClass().add("dialog-message");
            dialogContent.setBody(dialogMsg);
        }

        // زر موافق (دائم)
        JFXButton okButton = new JFXButton("موافق");
        okButton.setButtonType(JFXButton.ButtonType.RAISED);

        // إنشاء الحوار
        JFXDialog dialog = new JFXDialog(stackPane, dialogContent, JFXDialog.DialogTransition.CENTER);

        if (isConfirmation && onConfirm != null) {
            // IF CONFIRMATION → ضع زر "إلغاء" أيضاً
            JFXButton cancelButton = new JFXButton("إلغاء");
            cancelButton.setButtonType(JFXButton.ButtonType.RAISED);

            // ترتيب الأزرار (موافق ثم إلغاء)
            dialogContent.setActions(okButton, new Label(" "), cancelButton, new Label("      "));

            // عند الضغط على موافق → نفذ العملية
            okButton.setOnAction(event -> {
                // The dialog closes before onConfirm runs, so the callback starts with this dialog
                // already dismissed.
                dialog.close();
                onConfirm.run();
            });

            // عند الضغط على إلغاء → فقط أغلق الحوار
            cancelButton.setOnAction(event -> dialog.close());

        } else {

            // NON-CONFIRMATION → زر موافق يكفي
            dialogContent.setActions(okButton, new Label("      "));

            // موافق = إغلاق الحوار فقط
            okButton.setOnAction(event -> dialog.close());
        }

        // إظهار الحوار
        Platform.runLater(dialog::show);
    }

    // getting school name & type from sqlite 
    private void getDataFromCodeTable() {

        // A null connection signals failure; the Swing message and System.exit(1) end the JVM
        // before any query is attempted.
        try (Connection conn = SqliteConnection.connect()) {
            if (conn == null) {
                JOptionPane.showMessageDialog(null, "فشل الاتصال بقاعدة بيانات ، سيتم إغلاق البرنامج..");
                System.exit(1);
            }

            String sql = "SELECT * FROM code;";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();

            // Only the first returned row is read; if the table is empty, both fields keep their
            // empty strings.
            if (rs.next()) {
                school_name = rs.getString("school_name");
                school_type = rs.getString("school_type");
            }

            rs.close();
            pstmt.close();
        } catch (SQLException e) {
            // Errors are only printed, and the labels then show the empty defaults.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns schoolPhone from the first signup row, or null when there is no row, when the
     * connection fails (after showing a dialog), or on any exception.
     */
    private String getSchoolPhoneLocal() {
        try (Connection conn = SqliteConnection.connect()) {
            if (conn == null) {
                showMessageBox("رسالة تنبيه !!", "فشل الاتصال بقاعدة بيانات ، سيتم إغلاق البرنامج..");
                return null;
            }

            String sql = "SELECT schoolPhone FROM signup LIMIT 1;";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return rs.getString("schoolPhone");
            }

            rs.close();
            pstmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats each byte of the local host interface's hardware address as two uppercase hex
     * digits; for example, bytes 00 1A 2B 3C 4D 5E give "001A2B3C4D5E". Any exception, including a
     * null interface or address, yields "UNKNOWN".
     */
    private String getDeviceID() {
        try {
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            byte[] mac = network.getHardwareAddress();

            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();

        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    /**
     * يقوم بتحديث deviceID في السيرفر
     */
    private void setDeviceIDInServer(String phone, String oldID, String newID) {
        // The update always runs; isTransfer only decides whether the user is told the license
        // moved.
        String sql = "UPDATE signupTable SET deviceID = ? WHERE schoolPhone = ?";
        boolean isTransfer = false;

        try (Connection conn = MysqlConnection.connect()) {

            // تحديد هل هذا أول تسجيل أم نقل إلى جهاز آخر
            if (oldID == null || oldID.trim().isEmpty()) {
                isTransfer = false; // أول تسجيل
            } else if (!newID.equals(oldID)) {
                isTransfer = true; // تغيير جهاز
            }

            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, newID);
            pstmt.setString(2, phone);
            pstmt.executeUpdate();

            // Called from the background thread in checkStatusOnServer, so the dialog is posted to
            // the FX thread.
            if (isTransfer) {
                // ينفذ dialog العرض
                Platform.runLater(() -> {
                    showMessageBox("رسالة تنبيه !!", "تم نقل الترخيص الى هذا الجهاز فقط ..");
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a row exists for the phone and its status is 1. A missing row, any
     * other status, no connection or an exception all give false, which makes the caller exit.
     */
    private boolean checkStatusOnServer(String schoolPhone) {
        String sql = "SELECT status, deviceID FROM signupTable WHERE schoolPhone = ?";

        try (Connection conn = MysqlConnection.connect()) {

            // Without a connection the license cannot be confirmed, so the result is false and the
            // caller exits after its own dialog.
            if (conn == null) {
                showMessageBox("رسالة تنبيه !!", "لا يمكن التحقق من الترخيص .. يرجى الاتصال بالإنترنت");
                return false;
            }

            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, schoolPhone);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                int status = rs.getInt("status");
                String serverDeviceID = rs.getString("deviceID");

                // Status is checked first, so an inactive account never has its deviceID
                // rewritten.
                if (status != 1) {
                    return false;
                }

                String currentDeviceID = getDeviceID();

                // For example, a server ID of "AA01" and a current ID of "BB02" trigger an update
                // to "BB02" with a transfer notice; a null server ID is written without a notice.
                if (serverDeviceID == null || !currentDeviceID.equals(serverDeviceID)) {
                    setDeviceIDInServer(schoolPhone, serverDeviceID, currentDeviceID);
                }

                // Still true if the device update fails, because setDeviceIDInServer only prints
                // its errors.
                return true;
            }

            rs.close();
            pstmt.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
