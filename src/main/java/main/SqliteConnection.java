/*
 * Opens a JDBC connection to school.sqlite inside an ExamSheets folder under APPDATA, creating
 * that folder first if needed.
 */
package main;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

//sqlite connection class 

public class SqliteConnection {

	public static Connection connect() {
		Connection conn = null;
		try {
			// load the SQLite JDBC driver
			Class.forName("org.sqlite.JDBC");

			// If APPDATA is unset, getenv returns null and the path begins with the text "null".
			String appDataPath = System.getenv("APPDATA");
			String dbFolderPath = appDataPath + File.separator + "ExamSheets";
			File dbFolder = new File(dbFolderPath);
			if (!dbFolder.exists()) {
				dbFolder.mkdirs();
			}

			String dbPath = dbFolderPath + File.separator + "school.sqlite";
			String url = "jdbc:sqlite:" + dbPath;

			// create a connection to the database
			conn = DriverManager.getConnection(url);

		} catch (ClassNotFoundException | SQLException e) {
			System.out.println(e.getMessage());
		}

		// Returns null when the driver is missing or the connection fails, after printing the
		// message, so callers must check for null.
		return conn;

	}
}
