package coursedb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.server.web.WebServer;
import org.h2.tools.Server;

public class Start {

	private static final String URL = "jdbc:h2:mem:coursedb";

	private static final String DRIVER = "org.h2.Driver";
	
	private static final String SQL_SCHEMA_FILE = "schema.sql";
	
	private static final String SQL_DATA_FILE = "data.sql";
	
	public static void main(String[] args) {
		
		try {
			
			// wir laden den JDBC Treiber
			Class.forName(DRIVER);
	
			// wir stellen eine connection zur Datenbank her. In diesem Fall stellen wir den Bezug zu einer In-Memory-Datanbank her
			// In-Memory Datenbanken sind rein im Haupt-Speicher implementiert, also rein temporÃ¤r und somit sehr schnell.
			Connection connection = DriverManager.getConnection(URL);
			
			// wir legen Schema und Daten an und erzeugen somit unsere h2 DB Instanz
			executeSQLFile(connection, SQL_SCHEMA_FILE);
			// Data is loaded after the schema because its inserts need the tables to exist.
			executeSQLFile(connection, SQL_DATA_FILE);
			
			System.out.println("URL: " + URL);
			startWebServer(connection);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	
	}
	
	
	
    public static void startWebServer(Connection conn) throws SQLException {
        WebServer webServer = new WebServer();
        // Port "0" lets the system pick any free port, so several instances can run side by side.
        Server web = new Server(webServer, "-webAllowOthers", "-webPort", "0");
        web.start();
        webServer.setShutdownHandler(web::stop);
        String url = webServer.addSession(conn);
        try {
            Server.openBrowser(url);
            // The loop keeps the in-memory database open as long as the console runs; closing the
            // connection would discard it.
            while (!webServer.isStopped()) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // ignore
        }
    }	

	private static void executeSQLFile(Connection connection, String file) throws SQLException, IOException {
		
		try (Statement statement = connection.createStatement();
    	
    	BufferedReader br = new BufferedReader(new InputStreamReader(Start.class.getResourceAsStream(file)))) {

    	System.out.println("Read " + file + ": ");
    	
    	// Statements are split on a trimmed line ending in ";", so a semicolon in the middle of a
    	// line does not end a statement, and two statements on one line are sent together.
    	while (br.ready()) {
    		String sql = getNextStatement(br);
    		if(sql != null && sql.length()>0) {
    			System.out.println(sql);
    			statement.execute(sql);
    		}
    	}
    	
    	System.out.println("done.");
		}
	}
	

	private static String getNextStatement(BufferedReader br) throws IOException {
		StringBuilder sql = new StringBuilder();
		String line;
		
		do {
			line = br.readLine();
			
			if(line != null) {
				line = line.trim();
				
				if(line.length()>0) {
					sql.append(line);
					sql.append(" ");
				}
			}
		} while (line != null && !line.endsWith(";"));
		
		// Non-empty lines are joined with single spaces, so a line comment ("--") would swallow
		// everything after it in the same statement.
		return sql.toString().trim();
	}

	

}
