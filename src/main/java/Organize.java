/*
 * Rebuilds the local folder tree from the listing file. Each "=" line sets the current folder and
 * creates it, unless the folder is "-all". Each ":" line outside "-all" replaces the local file of
 * that name with a hard link to the hub file, when the hub file exists.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Organize {
	
	static final String address = "C:\\Users\\Sam\\Pictures\\Saved Pictures\\Yes";
    static final String mainHub = "C:\\Users\\Sam\\Dropbox\\Yes";
    
    static public void main (String args[]) throws IOException {
    	String sortedListPath = "C:\\Users\\Sam\\Dropbox\\Yes\\000 - sorted.txt";
    	FileReader sortedListR = new FileReader(sortedListPath);
    	BufferedReader br = new BufferedReader(sortedListR);
    	
    	String currentFolder = "";
    	String currentFile = "";
    	String line;

    	while ((line = br.readLine()) != null) {
    		if (line.startsWith("=")) {
    			String cur = line.substring(1);
    			currentFolder = address + "\\" + cur;
    			// mkdir only returns false when the folder already exists, so repeated runs
    			// continue.
    			if (!cur.equals("-all")) {
        			System.out.println(currentFolder);
    				new File(currentFolder).mkdir();
    			}
    		} else if (line.startsWith(":") && !currentFolder.equals(address + "\\-all")) {
    			currentFile = line.substring(1);
    			System.out.println(currentFile);
    			Path cur = Paths.get(currentFolder + "\\" + currentFile);
    			Path picInAll = Paths.get(mainHub + "\\" + currentFile);
    			
    			if (Files.exists(picInAll)) {
    				// A failed delete, such as for a file not present locally, is ignored so the
    				// link can still be made; createLink still throws if the old file remained.
    				try {
    					Files.delete(cur);
    				} catch (Exception e) {}
    				System.out.println(":" + currentFile);
    				Files.createLink(cur, picInAll);
    			}
    		}
    	}
    	br.close();
    	
    }
    
}
