package main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

//mysql connection class (licence server)

public class MysqlConnection {

	/**
	 * Returns null if the driver is missing or the connection fails. The error is only printed, so
	 * callers must check for null. The server is set by EXAMSHEETS_DB_URL, EXAMSHEETS_DB_USER and
	 * EXAMSHEETS_DB_PASSWORD, and defaults to this machine.
	 */
	public static Connection connect() {
		Connection conn = null;
		try {
			// load the MySQL JDBC driver
			Class.forName("com.mysql.cj.jdbc.Driver");

			String url = setting("EXAMSHEETS_DB_URL", "jdbc:mysql://localhost:3306/examsheets");
			String user = setting("EXAMSHEETS_DB_USER", "examsheets");
			String password = setting("EXAMSHEETS_DB_PASSWORD", "");

			// create a connection to the database
			conn = DriverManager.getConnection(url, user, password);

		} catch (ClassNotFoundException | SQLException e) {
			System.out.println(e.getMessage());
		}

		return conn;

	}

	private static String setting(String name, String defaultValue) {
		String value = System.getenv(name);
		return value == null ? defaultValue : value;
	}
}
