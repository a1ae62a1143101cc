/*
 * Builds and shows a modal, right-to-left dialog with a title, either a text message or a
 * caller-supplied node, and one or two buttons. All construction is queued onto the JavaFX
 * application thread through Platform.runLater, so every overload returns before the dialog
 * appears. The three shorter overloads delegate to the five-argument method.
 */
package helpers;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CustomDialog {

    public static void show(String title, String message, boolean isConfirmation, Runnable onConfirm,
            javafx.scene.Node customContent) {
        // Because the work is queued, code after a call to show runs without waiting for the user
        // to dismiss the dialog.
        Platform.runLater(() -> {
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.TRANSPARENT);

            VBox layout = new VBox(25);
            layout.setAlignment(Pos.CENTER);
            layout.setNodeOrientation(javafx.geometry.NodeOrientation.RIGHT_TO_LEFT);
            layout.getStyleClass().add("custom-dialog-layout");

            Label titleLabel = new Label(title);
            titleLabel.getStyleClass().add("custom-dialog-title");

            javafx.scene.Node messageNode;
            // A non-null customContent replaces the message label entirely, and the message string
            // is ignored.
            if (customContent != null) {
                messageNode = customContent;
            } else {
                Label messageLabel = new Label(message);
                messageLabel.getStyleClass().add("custom-dialog-message");
                messageNode = messageLabel;
            }

            HBox buttons = new HBox(15);
            buttons.setAlignment(Pos.CENTER);

            Button okButton = new Button("موافق");
            okButton.setDefaultButton(true);
            okButton.getStyleClass().add("custom-dialog-button");
            // The stage closes before onConfirm runs, so the callback executes after the dialog is
            // gone.
            okButton.setOnAction(e -> {
                dialogStage.close();
                if (isConfirmation && onConfirm != null) {
                    onConfirm.run();
                }
            });

            // A Cancel button appears only when both conditions hold. For example, show(t, m,
            // true, null) shows a lone OK that just closes.
            if (isConfirmation && onConfirm != null) {
                Button cancelButton = new Button("إلغاء");
                cancelButton.setCancelButton(true);
                cancelButton.getStyleClass().add("custom-dialog-button");
                cancelButton.setOnAction(e -> dialogStage.close());
                buttons.getChildren().addAll(okButton, cancelButton);
            } else {
                buttons.getChildren().add(okButton);
            }

            layout.getChildren().addAll(titleLabel, messageNode, buttons);

            // Dim the background behind the dialog
            StackPane root = new StackPane(layout);
            // The semi-transparent backdrop is the only fill painted, because the stage style and
            // the scene fill are both transparent.
            root.setStyle("-fx-background-color: rgba(0, 0, 0, 0.4); -fx-padding: 40;");

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);

            // Link the stylesheet
            scene.getStylesheets().add(CustomDialog.class.getResource("/css/SchoolStyle.css").toExternalForm());

            dialogStage.setScene(scene);
            // Blocks this queued task until the dialog closes; this must run on the FX thread,
            // which runLater guarantees.
            dialogStage.showAndWait();
        });
    }

    public static void show(String title, String message) {
        show(title, message, false, null, null);
    }

    public static void show(String title, String message, boolean isConfirmation, Runnable onConfirm) {
        show(title, message, isConfirmation, onConfirm, null);
    }

    /**
     * This overload always asks for confirmation and passes a null message; with a null onConfirm
     * only OK is shown.
     */
    public static void show(String title, javafx.scene.Node customContent, Runnable onConfirm) {
        show(title, null, true, onConfirm, customContent);
    }
}
