/*
 * Walks each subfolder of a local picture tree and rewrites it against a central hub folder. It
 * first renames hub files from ".jpeg" to ".jpg". It then writes every folder and image name to
 * two identical listings, as "=folder" lines each followed by ":file" lines, which Organize reads
 * back. Along the way it replaces each local image with a hard link to the hub file of the same
 * fixed name, when that file exists. It ends by running another class's main and printing the
 * elapsed time.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HardLinks {
	static final String address = "C:\\Users\\Sam\\Pictures\\Saved Pictures\\Yes";
    static final String mainHub = "C:\\Users\\Sam\\Dropbox\\Yes";
    
    static public void main (String args[]) throws IOException {
    	Long start = System.currentTimeMillis();
    	
    	String sortedListPath = "C:\\Users\\Sam\\Dropbox\\Yes\\000 - sorted.txt";
    	String sortedListPersonalPath = "C:\\Users\\Sam\\Pictures\\Saved Pictures\\Yes\\-all\\000 - sorted.txt";
    	PrintWriter sortedList = new PrintWriter(sortedListPath);
    	PrintWriter sortedListPersonal = new PrintWriter(sortedListPersonalPath);
    	
    	File f = null;
    	
    	Files.getLastModifiedTime(Paths.get(sortedListPath));
    	
    	
    	f = new File (address);
    	
    	// The array is sized to every entry, so skipped names leave null slots at its end.
    	String[] folders = new String[f.list().length];
    	
    	int i = 0;
    	
    	for (String path : f.list()) {
    		if (path.equals("temp")) { continue; }
    		if (path.equals("desktop.ini")) { continue; }
    		if (path == null) { continue; }
    		folders[i] = path;
    		i++;
    	}
    	
    	
    	
    	File allFiles = new File (mainHub);
    	
    	// Only the lowercase ".jpeg" ending is rewritten, so "a.jpeg" in the hub becomes "a.jpg".
    	for (String fileX : allFiles.list())
    		if (isImage(fileX) && isJPEG(fileX)) {
    			String newFileX = fixJPEG(fileX);
    			Files.move(Paths.get(mainHub + "\\" + fileX), Paths.get(mainHub + "\\" + newFileX));
    			System.out.println("Moving '" + fileX + "' to '" + newFileX + "' (JPEG --> JPG)");
    		}
    	
    	for (String folder : folders) {
	    	String folderPath = address + "\\" + folder;

	    	File folderFiles = new File(folderPath);
	    	
	    	String[] fileList = folderFiles.list();
	    	
			// list() gives null when the path is not a directory, so plain files among the entries
			// produce no output.
			if (fileList != null) {
				System.out.println("=" + folder);
				sortedList.println("=" + folder);
				sortedListPersonal.println("=" + folder);
		    	for (String fileX : fileList) {
		    		// The fixed name is used for the listing, the hub lookup and the new link, so
		    		// a local "x.jpeg" ends up as a link named "x.jpg".
		    		String fixedFileX = fixJPEG(fileX);
		    		
	    			if (isImage(fileX)) {
	    				Path cur = Paths.get(folderPath + "\\" + fileX);
	    				Path curFix = Paths.get(folderPath + "\\" + fixedFileX);
	    				Path picInAll = Paths.get(mainHub + "\\" + fixedFileX);
	    				
	    				// isSameFile is true when the local file is already a hard link to the hub
	    				// copy, and those files are left alone; the exists check runs first
	    				// because isSameFile needs both files present.
	    				boolean link = Files.exists(picInAll) && Files.isSameFile(cur, picInAll);
	    				
	    				sortedList.println(":" + fixedFileX);
	    				sortedListPersonal.println(":" + fixedFileX);
	    				
	    				// replace the local copy with a hard link to the hub file
	    				if (!link) {
	    					if (Files.exists(picInAll)) {
			    				System.out.println(String.format(":%s (link: %s) -> Making link",fixedFileX,link));
			    				// The old file must go first because createLink fails when its
			    				// target path already exists.
			    				Files.delete(cur);
		    					Files.createLink(curFix, picInAll);
	    					}
	    				}
		    		}
		    	}
			}
			// Flushing after each folder keeps the listings on disk up to the last finished
			// folder.
			sortedList.flush();
			sortedListPersonal.flush();
    	}
    	sortedList.close();
    	sortedListPersonal.close();
    	
    	// The end time is taken before the following call, so the reported time covers only the
    	// organizing.
    	Long end = System.currentTimeMillis();
    	PornStats.main(args);
    	
    	long diff = end - start;
    	
    	// For example, 125432 ms gives 432 ms, then 125 s gives 5 s and 2 minutes, which prints as
    	// "02:05.432".
    	int mill = (int)(diff % 1000);
    	diff /= 1000;
    	int seconds = (int)(diff % 60);
    	diff /= 60;
    	int minutes = (int) diff;
    	
    	
    	System.out.println("===================================");
    	System.out.println("Organization run time:");
    	System.out.println(String.format("%1$02d:%2$02d.%3$03d",minutes,seconds,mill));
    }
    
    public static boolean isJPEG(String s) {
    	// This is a case-sensitive substring test anywhere in the name, not only in the extension.
    	return s.contains("jpeg");
    }
    
    public static String fixJPEG(String s) {
    	return s.replaceAll("\\.jpeg",".jpg");
    }
    
    public static boolean isImage(String s) {
    	// These are substring matches, so any name containing one of these words, such as
    	// "mp4notes.txt", counts as an image.
    	return s.contains("png") || s.contains("jpeg") || s.contains("jpg") || s.contains("gif") || s.contains("mp4");
    }
}
