/*
 * Starts the JavaFX program. It first makes sure the SQLite tables exist, exiting with status 1
 * when no connection can be made. It then loads the main view with the shared stylesheet and icon
 * and shows it.
 */
package main;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // This runs before the view loads, so anything the view reads from the database while
        // loading finds its tables.
        createTables();

        Parent root = FXMLLoader.load(getClass().getResource("/views/MainFXML.fxml"));
        Scene scene = new Scene(root);
        scene.getStylesheets().add(getClass().getResource("/css/SchoolStyle.css").toExternalForm());
        stage.setTitle("ExamSheets");
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/images/logo2.png")));
        stage.setScene(scene);
        stage.show();
    }

    /** Creates the tables that are missing; connect() has printed why when it returns null. */
    static void createTables() throws Exception {
        Connection conn = SqliteConnection.connect();
        if (conn == null) {
            System.exit(1);
        }
        String schema = new String(Main.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
        try (conn; Statement stmt = conn.createStatement()) {
            // The script is split at every semicolon, so a semicolon inside a literal would cut a
            // statement. The blank check drops the empty piece after the last semicolon.
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) {
                    stmt.executeUpdate(sql);
                }
            }
        }
    }

    public static void main(String[] args) {
        launch(args);
    }
}
