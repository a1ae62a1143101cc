/*
 * Registers a school against a remote MySQL table named signupTable and records the signup in a
 * local SQLite table named signup. The button handler checks the form, opens both connections, and
 * calls serverSignUpUser. That method either raises the remote signup count or inserts a new
 * remote row, and then writes the local row through localSignUpUser. Half a second later
 * checkStatusOnServer opens a new remote connection, reads the account status, and binds the
 * account to this machine's device ID through setDeviceIDInServer. An inactive account gets a
 * dialog, and the application exits after five more seconds. All dialogs are JFoenix dialogs shown
 * inside stackPane.
 */
package controllers;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import helpers.CryptoUtils;
import helpers.HashUtils;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import javax.swing.JOptionPane;

import main.MysqlConnection;
import main.SqliteConnection;

public class SignupPageController implements Initializable {
    /**
     * Root container that every JFXDialog created by showMessageBox overlays.
     */
    @FXML private StackPane stackPane;
    @FXML private TextField schoolName;
    @FXML private TextField schoolPhone;
    @FXML private TextField schoolCity;
    @FXML private Button signupButton;
    
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    /**
     * Shorthand for a plain information dialog with a single OK button and no callback.
     */
    private void showMessageBox(String title, String message) {
        showMessageBox(title, message, false, null, null);
    }

    /**
     * For the body, customContent wins over message; if both are null the body is left unset. A
     * Cancel button and the callback are added only when isConfirmation is true and onConfirm is
     * non-null. The single-space and multi-space Labels act as spacers in the action row.
     */
    private void showMessageBox(String title, String message, boolean isConfirmation, Runnable onConfirm, javafx.scene.Node customContent) {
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

        JFXButton okButton = new JFXButton("موافق");
        okButton.setButtonType(JFXButton.ButtonType.RAISED);
        
        JFXDialog dialog = new JFXDialog(stackPane, dialogContent,
                JFXDialog.DialogTransition.CENTER);

        if (isConfirmation && onConfirm != null) {
            JFXButton cancelButton = new JFXButton("إلغاء");
            cancelButton.setButtonType(JFXButton.ButtonType.RAISED);
            dialogContent.setActions(okButton, new Label(" "), cancelButton, new Label("      "));

            // The dialog is closed before onConfirm runs, so the callback may open another dialog
            // without overlapping this one.
            okButton.setOnAction(event -> {
                dialog.close();
                onConfirm.run();
            });

            cancelButton.setOnAction(event -> dialog.close());
        } else {
            dialogContent.setActions(okButton, new Label("      "));
            okButton.setOnAction(event -> dialog.close());
        }
        
        // Showing is queued on the JavaFX application thread rather than done immediately.
        Platform.runLater(() -> dialog.show());
    }

    @FXML private void signupButton_Handeller(ActionEvent event){
        // All three trimmed fields must be non-empty, and the phone must be exactly ten digits
        // starting with "05". For example, "0512345678" passes, while "512345678" (nine digits)
        // and "0612345678" fail.
        if(!schoolName.getText().trim().isEmpty() && !schoolCity.getText().trim().isEmpty() && !schoolPhone.getText().trim().isEmpty() && schoolPhone.getText().trim().matches("^[0][5][0-9]{8}$")){
            try{
                // The button is disabled while the signup runs and is re-enabled after both
                // connections are closed.
                signupButton.setDisable(true);
                // The remote connection is opened before the local one. A null result from either
                // shows a message and ends the process with status 1.
                Connection conn1 = MysqlConnection.connect();
                if(conn1 == null){
                    showMessageBox("رسالة تنبيه !!", "فشل الاتصال بقاعدة بيانات ، سيتم إغلاق البرنامج..");
                    System.exit(1);
                }
                Connection conn2 = SqliteConnection.connect();
                if(conn2 == null){
                    JOptionPane.showMessageDialog(null, "فشل الاتصال بقاعدة بيانات ، سيتم إغلاق البرنامج..");
                    System.exit(1);
                }
                // The raw field text is passed on. The fields are cleared only after
                // serverSignUpUser returns.
                serverSignUpUser(conn1, schoolName.getText(), schoolPhone.getText(), schoolCity.getText(), conn2);               
                schoolName.setText("");
                schoolPhone.setText("");
                schoolCity.setText("");
                conn2.close();
                conn1.close();
                signupButton.setDisable(false);
            }catch(Exception exception){
                exception.printStackTrace();
            }
        }else{
            showMessageBox("رسالة تنبيه !!", "أدخلت قيمة غير صحيحة في أحد الحقول !!");
        }
    }

    // Device identifier: hex MAC address of the interface bound to the local host address
    private String getDeviceID(){
        // Any exception returns "UNKNOWN". This includes a local host address with no matching
        // interface, where getByInetAddress yields null.
        try{
            java.net.InetAddress ip = java.net.InetAddress.getLocalHost();
            java.net.NetworkInterface network = java.net.NetworkInterface.getByInetAddress(ip);
            byte[] mac = network.getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two uppercase hex digits, and negative bytes print as
                // unsigned. For example, byte -1 gives "FF", so a six-byte MAC gives a
                // 12-character ID.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }catch(Exception e){
            return "UNKNOWN";
        }
    }

    /**
     * newID is always written to the row with this phone. The move notice is shown only when oldID
     * is non-blank and differs from newID; a null or blank oldID means a first binding, with no
     * notice.
     */
    private void setDeviceIDInServer(String phone, String oldID, String newID){
        boolean isTransfer = false;
        try(Connection conn = MysqlConnection.connect()){
            if(oldID != null && !oldID.trim().isEmpty()){
                if(!newID.equals(oldID)){
                    isTransfer = true;
                }
            }else{
                isTransfer = false;
            }

            String sql = "UPDATE signupTable SET deviceID = ? WHERE schoolPhone = ?";
            PreparedStatement pstmt  = conn.prepareStatement(sql);
            pstmt.setString(1,newID);
            pstmt.setString(2,phone);
            pstmt.executeUpdate();

            if(isTransfer){
                javafx.application.Platform.runLater(() -> 
                    showMessageBox("رسالة تنبيه !!", "تم نقل الترخيص الى هذا الجهاز فقط ..")
                );
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a row exists for the phone and its status is 1. A null connection, a
     * missing row, any other status, or an exception all return false.
     */
    private boolean checkStatusOnServer(String schoolPhone){
        String sql;
        sql = "SELECT status, deviceID FROM signupTable WHERE schoolPhone = ?";
        try(Connection conn = MysqlConnection.connect()){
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
                if (status == 1) {
                    String currentDeviceID = getDeviceID();
                    // For example, if the server holds null, setDeviceIDInServer is called with a
                    // null oldID: the ID is written and no notice appears. If the server holds a
                    // different ID, the row is rebound and the move notice is shown.
                    if (serverDeviceID == null || !(currentDeviceID.equals(serverDeviceID))) {
                        setDeviceIDInServer(schoolPhone, serverDeviceID, currentDeviceID);
                    }
                    return true;
                } else {
                    return false;
                }
            }else{
                rs.close();
                pstmt.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The date is stored as its LocalDate.toString form, yyyy-MM-dd. It is saved both encrypted
     * and as an HMAC of the same plain string, so both columns derive from one value. Any failure
     * is only printed.
     */
    private void localSignUpUser(Connection conn2, String schoolName, String schoolPhone, String schoolCity,String is_signup, LocalDate signupDate){
        try{
            String dateStr = signupDate.toString();
            String encrypted_date = CryptoUtils.encrypt(dateStr);
            String hmac = HashUtils.generateHMAC(dateStr);
            String sql2 = "INSERT INTO signup(schoolName, schoolPhone, schoolCity, is_signup, encrypted_date, hmac) VALUES (?, ?, ?, ?, ?, ?);";
            PreparedStatement pstmt2 = conn2.prepareStatement(sql2);
            pstmt2.setString(1,schoolName);
            pstmt2.setString(2,schoolPhone);
            pstmt2.setString(3,schoolCity);
            pstmt2.setString(4,is_signup);
            pstmt2.setString(5,encrypted_date);
            pstmt2.setString(6,hmac);
            pstmt2.executeUpdate();
            pstmt2.close();
        }catch(Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * In both branches the local row is written with is_signup set to "YES". That non-empty value
     * is what later makes the main window open StartPage instead of SignupPage.
     */
    private void serverSignUpUser(Connection conn1, String schoolName, String schoolPhone, String schoolCity,Connection conn2){
        String sql;
        try{
            sql = "SELECT signupCount FROM signupTable WHERE schoolPhone = ?;";
            PreparedStatement check = conn1.prepareStatement(sql);
            check.setString(1, schoolPhone);
            ResultSet rs = check.executeQuery();

            LocalDate today = LocalDate.now();
            if(rs.next()){
                int currentCount = rs.getInt("signupCount");
                rs.close();
                check.close();

                String updateSql = "UPDATE signupTable SET signupCount = ? WHERE schoolPhone = ?;";
                PreparedStatement updateStmt = conn1.prepareStatement(updateSql);
                // The count is read and then written back plus one, so a stored 3 becomes 4.
                updateStmt.setInt(1, currentCount + 1);
                updateStmt.setString(2, schoolPhone);
                updateStmt.executeUpdate();
                updateStmt.close();
                
                localSignUpUser(conn2, schoolName, schoolPhone, schoolCity, "YES", today);
                showMessageBox(schoolName, "تمت عملية التحقق من الحساب ..");
            }else{
                String deviceID = getDeviceID();
                sql = "INSERT INTO signupTable(schoolName, schoolPhone, schoolCity, signupCount, deviceID) VALUES (?, ?, ?, ?, ?);";
                PreparedStatement pstmt1 = conn1.prepareStatement(sql);
                pstmt1.setString(1, schoolName);
                pstmt1.setString(2, schoolPhone);
                pstmt1.setString(3, schoolCity);
                // A new remote row starts with signupCount 1 and this machine's device ID.
                pstmt1.setInt(4, 1);
                pstmt1.setString(5, deviceID);
                pstmt1.executeUpdate();
                pstmt1.close();

                localSignUpUser(conn2, schoolName, schoolPhone, schoolCity, "YES", today);
                showMessageBox("رسالة تأكيد !!", "تمت عملية التسجيل بنجاح ..");
            }
            // Verify the account status shortly after signup; close the app if it is inactive
            javafx.animation.PauseTransition delay = new javafx.animation.PauseTransition(javafx.util.Duration.seconds(0.5));  
            // The status check runs on the JavaFX thread after the pause and opens its own
            // connection. It therefore does not depend on conn1, which the button handler closes
            // as soon as this method returns.
            delay.setOnFinished(event -> {
                boolean canRun = checkStatusOnServer(schoolPhone);
                if(!canRun){
                    showMessageBox("رسالة تنبيه !!", "الحساب غير نشط .. يرجى التواصل مع الدعم الفني على الرقم 0500000000..");
                    // The five-second pause leaves the inactive-account dialog visible before
                    // Platform.exit closes the application.
                    javafx.animation.PauseTransition closeDelay = new javafx.animation.PauseTransition(javafx.util.Duration.seconds(5.0));
                    closeDelay.setOnFinished(closeEvent -> javafx.application.Platform.exit());
                    closeDelay.play();
                }
            });
            delay.play();
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }
}
