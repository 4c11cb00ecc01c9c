/*
 * Reads a text listing in which '=' lines name folders and ':' lines name files, and writes a
 * statistics report to the console and to the STATS file through printText. main makes one pass
 * over the listing. During that pass it prints a row per folder and builds one FileCount per
 * distinct file name. It also builds one GirlCount per name left after stripping a trailing "
 * <digits><optional letter>.<ext>" suffix. Files under the exact folder line "=-all" feed unique
 * counts and the all-files set, while every other folder feeds appearance counts and folder lists.
 * After the pass, lists are re-sorted several times to snapshot top entries, and each table is
 * printed in turn.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PornStats {
	
	/**
	 * Shared by every printText call; stays null if the file cannot be created.
	 */
	private static final PrintWriter STATS;
	/**
	 * Order matters: EXTS[i] is tallied in folderCount[i + 1], and slot 0 holds the total.
	 */
	private static final String[] EXTS;
	
	static {
		PrintWriter temp = null;
		try {
			temp = new PrintWriter( "C:\\Users\\Sam\\"
					+ "Dropbox\\Yes\\000 - STATS.txt" );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		STATS = temp;
		
		EXTS = new String[] { 
				"png", "jpg", "gif", "mp4"
		};
	}

	public static void main(String[] args) throws IOException {
		//Config vars
		int topXSize = 20;
		String folderHub 		= "C:\\Users\\Sam\\Pictures"
									+ "\\Saved Pictures\\Yes";
		String sortedListPath 	= "C:\\Users\\Sam\\Dropbox"
									+ "\\Yes\\000 - sorted.txt";
		PrintWriter fileDataWriter = new PrintWriter(
				"C:\\Users\\Sam\\Dropbox"
				+ "\\Yes\\000 - fileData.txt"
		);
		
		FileReader 		sortedList 		= new FileReader(sortedListPath);
		BufferedReader 	br 				= new BufferedReader(sortedList);
		File 			currentFileHandle = null;
		// The loop below builds three 130-character rules: horrule of dashes, plsrule as "+" with
		// dashes between, and bigrule1 as "|" with '=' between; bigrule stacks plsrule, three
		// bigrule1 lines and plsrule into a five-line banner.
		int 			horrulesize 	= 128;
		String 			horrule			= "-", 
							plsrule		= "+", 
							bigrule1	= "|";
		for (int i = 0; i < horrulesize; i++) {
			horrule 	+= "-";
			plsrule		+= "-";
			bigrule1	+= "=";
		}
		horrule		+= "-";
		plsrule		+= "+";
		bigrule1	+= "|";
		String bigrule = String.format("%1$s\n%2$s\n%2$s\n%2$s\n%1$s", plsrule, bigrule1);
		
		//Program vars
		String currentFile 			= null;
		List<GirlCount> girls 		= new ArrayList<GirlCount>();
		List<FileCount> fileData 	= new ArrayList<FileCount>();
		List<FileCount> notInAll 	= new ArrayList<FileCount>();
		List<String> 	unused 		= new ArrayList<String>();
		// Both maps serve as sets of file names; only keys are read, and each value is just the
		// map itself.
		HashMap<String, HashMap> used 			= new HashMap<String, HashMap>();
		HashMap<String, HashMap> allFiles 		= new HashMap<String, HashMap>();
		boolean onAll 				= false;
		int totalGirls 				= 0,
			totalUniques 			= 0, 
			totalAppearances		= 0;
		
		GirlCount[] mostUsed,
					mostUniques;
		FileCount[] mostUsedFiles,
					largestFiles,
					smallestFiles;
		
		String 	currentFolder 	= null,
				prevFolder 		= null;
		// Per-folder tally, reset on each '=' line: slot 0 counts every ':' line, slots 1 to 4
		// count png, jpg, gif and mp4.
		int [] 	folderCount 	= new int[5];
		long 	folderSize 		= 0,
				curFileSize 	= 0;
		
		printText(String.format("%1$-45s %2$7s %3$9s %4$15s %5$9s %6$9s %7$9s",
				"Folder", "Files", "Size", "PNG", "JPG", "GIF", "MP4"
				));
		printText(horrule);
		
		// Input lines starting with '=' open a folder and lines starting with ':' name a file in
		// it. Other lines, empty ones too, are skipped. The first line must exist.
		String line = br.readLine();
		do {
			
			if (line.startsWith("=")) {
				currentFolder = line.substring(1);
				
				// A folder's row is printed when the next '=' line arrives or the listing ends, so
				// prevFolder names the folder being closed.
				if (prevFolder != null) {
					printFolderRow(prevFolder, folderCount, folderSize);
				}
				// Only the exact line "=-all" switches to all-files mode; any other folder line
				// switches it off.
				onAll = line.equals("=-all");
				prevFolder = line.substring(1);
				for (int i = 0; i < folderCount.length; i++) {
					folderCount[i] = 0;
				}
				folderSize = 0;
				
			} else if (line.startsWith(":")) {
				
				currentFile = line.substring(1);
				// The suffix is one whitespace character, digits, an optional lowercase letter and
				// a lowercase extension. For example, "Name 12a.png" becomes "Name", while
				// "photo.png" or "Name 3.JPG" stay unchanged, so isNumbered is false and no
				// GirlCount is touched.
				String girl = currentFile.replaceAll("\\s[0-9]+[a-z]?\\.(png|jpg|gif|mp4)$", "");
				boolean isNumbered = !girl.equals(currentFile);
				
				//If this is a file we haven't seen before, create it
				FileCount fileCount = null;
				boolean fileCountFound = false;
				// File identity is the bare name, so the same name in two folders shares one
				// record, and the size comes from the first sighting.
				for (FileCount existingFile : fileData) {
					if (currentFile.equals(existingFile.getName())) {
						fileCountFound = true;
						fileCount = existingFile;
						// The stored size still feeds folderSize for this folder's row.
						curFileSize = existingFile.fileSize();
						break;
					}
				}
				if (!fileCountFound) {
					currentFileHandle = new File(
							folderHub
							+ "\\"
							+ currentFolder
							+ "\\"
							+ currentFile
					);
					// File.length returns 0 for a missing file, so such names fall below the
					// 1000-byte cut below.
					curFileSize = currentFileHandle.length();
					fileCount = new FileCount(currentFile, currentFileHandle.length());
					// Files of 1000 bytes or less get a record for this line only; they never
					// enter fileData or notInAll, so a later sighting measures them again.
					if (curFileSize > 1000) {
						fileData.add(fileCount);
						if (!onAll) {
							// A file lands here only when its first sighting is in a folder other
							// than "=-all".
							notInAll.add(fileCount);
						}
					}
				}
				// Under "=-all" the name is only registered; in any other folder it gains a folder
				// entry and is marked as used.
				if (onAll) { 
					allFiles.putIfAbsent(currentFile, allFiles);
				} else {
					fileCount.addFolder(currentFolder);
					used.putIfAbsent(currentFile, used);
				}
				
				if (isNumbered) {
					//If this is a girl we haven't seen before, create her
					//and add her to the stored list
					GirlCount girlCount = null;
					boolean girlCountFound = false;
					for (GirlCount existingGirl : girls) {
						if (girl.equals(existingGirl.getName())) {
							girlCountFound = true;
							girlCount = existingGirl;
							break;
						}
					}
					if (!girlCountFound) {
						girlCount = new GirlCount(girl);
						girls.add(girlCount);
					}
					//Increment girl count
					if (onAll) { 
						girlCount.addUnique(currentFile);
						totalUniques++;
					} else {
						girlCount.increment();
						totalAppearances++;
					}
				}

				//Increment file extension count
				for (int i = 0; i < EXTS.length; i++) {
					// The whole name must end in the lowercase extension; only matching files add
					// to folderSize, so other types count in slot 0 but add no bytes.
					if (currentFile.matches(".*\\." + EXTS[i])) {
						folderCount[i + 1]++;
						folderSize += curFileSize;
					}
				}
				folderCount[0]++;

			} 
		} while ((line = br.readLine()) != null);
		// Closes the last folder, which no later '=' line would print.
		if (prevFolder != null) {
			printFolderRow(prevFolder, folderCount, folderSize);
		}
		printText(bigrule);
		
		//Find out which files were not used
		for (Map.Entry<String, HashMap> entry : allFiles.entrySet()) {
			String key = entry.getKey();
			if (!used.containsKey(key)) {
				unused.add(key);
			}
		}
		
		//Sort girls for most used
		Collections.sort(girls, new Comparator<GirlCount>() {
    		@Override
    		public int compare(GirlCount g1, GirlCount g2) {
    			// Ascending by appearance count; .reversed() makes the sort descending, and
    			// Collections.sort is stable, so ties keep their prior order.
    			return Integer.compare(
    					g1.getCount(),
    					g2.getCount()
    					);
    		}
    	}.reversed());
		// Each top-X list takes at most topXSize entries, fewer when the list is shorter.
		mostUsed = girls.subList(0, Math.min(topXSize, girls.size())).toArray(new GirlCount[0]);
		//Sort girls for most unique files
		Collections.sort(girls, new Comparator<GirlCount>() {
    		@Override
    		public int compare(GirlCount g1, GirlCount g2) {
    			return Integer.compare(
    					g1.uniqueCount(),
    					g2.uniqueCount()
    					);
    		}
    	}.reversed());
		mostUniques = girls.subList(0, Math.min(topXSize, girls.size())).toArray(new GirlCount[0]);
		
		//Print list of files and associated lists
		for (FileCount file : fileData) {
			// Writes lines such as name : { "A", "B" }; a file with no folders gives name : {  }.
			String s = file.getName() + " : { ";
			List<String> fileList = file.getAllFolders();
			int lsize = fileList.size();
			int i = 0;
			for (String fl : fileList) {
				i++;
				s += '"' + fl + '"';
				if (i < lsize) {
					s += ", ";
				}
			}
			s += " }";
			fileDataWriter.println(s);
		}
		fileDataWriter.flush();
		
		//Sort files for most used
		Collections.sort(fileData, new Comparator<FileCount>() {
    		@Override
    		public int compare(FileCount f1, FileCount f2) {
    			// folderCount excludes folders whose names start with "All", so those sightings do
    			// not raise a file's rank.
    			return Integer.compare(
    					f1.folderCount(), 
    					f2.folderCount()
    			);
    		}
    	}.reversed());
		mostUsedFiles = fileData.subList(0, Math.min(topXSize, fileData.size())).toArray(new FileCount[0]);
		//Sort files for largest
		Collections.sort(fileData, new Comparator<FileCount>() {
    		@Override
    		public int compare(FileCount f1, FileCount f2) {
    			return Long.compare(
    					f1.fileSize(), 
    					f2.fileSize()
    			);
    		}
    	}.reversed());
		largestFiles = fileData.subList(0, Math.min(topXSize, fileData.size())).toArray(new FileCount[0]);
		//Sort files for smallest
		Collections.sort(fileData, new Comparator<FileCount>() {
    		@Override
    		public int compare(FileCount f1, FileCount f2) {
    			// Kept ascending for the smallest list; it only holds files above 1000 bytes.
    			return Long.compare(
    					f1.fileSize(), 
    					f2.fileSize()
    			);
    		}
    	});
		smallestFiles = fileData.subList(0, Math.min(topXSize, fileData.size())).toArray(new FileCount[0]);
		
		//Sort lists by name
		Collections.sort(girls, new Comparator<GirlCount>() {
    		@Override
    		public int compare(GirlCount g1, GirlCount g2) {
    			// Case-insensitive order for the per-name table printed below.
    			return g1.getName().compareToIgnoreCase(g2.getName());
    		}
    	});
		Collections.sort(unused, new Comparator<String>() {
    		@Override
    		public int compare(String s1, String s2) {
    			return s1.compareToIgnoreCase(s2);
    		}
    	});
		
		//Print list of girls and associated ext counts
		printText(String.format("%1$-35s %2$7s %3$15s %4$15s %5$9s %6$9s %7$9s",
				"Girl", "Unique", "Total", "PNG", "JPG", "GIF", "MP4"
				));
		printText(horrule);
		for (GirlCount girlCount : girls) {
			// Extension columns count only distinct files seen under "=-all", not appearances;
			// zero prints as "-".
			int PNGCount 	= girlCount.extensionCount("PNG"),
				JPGCount 	= girlCount.extensionCount("JPG"),
				GIFCount 	= girlCount.extensionCount("GIF"),
				MP4Count 	= girlCount.extensionCount("MP4");
			String PNGcountS 	= PNGCount == 0 ? "-" : Integer.toString(PNGCount),
				   JPGcountS	= JPGCount == 0 ? "-" : Integer.toString(JPGCount),
				   GIFcountS	= GIFCount == 0 ? "-" : Integer.toString(GIFCount),
				   MP4countS	= MP4Count == 0 ? "-" : Integer.toString(MP4Count);
			printText(String.format(
					"%1$-35s %2$7d %3$15s %4$15s %5$9s %6$9s %7$9s", 
					girlCount.getName(), 
					girlCount.uniqueCount(),
					girlCount.getCount(), 
					PNGcountS,
					JPGcountS,
					GIFcountS,
					MP4countS
			));
			// Counted while printing, so it ends equal to girls.size().
			totalGirls++;
		}
		printText(horrule);
		//Print stats
		printText(String.format(
				"%1$-35s %2$7d",
				"Total girls",
				totalGirls
		));
		// With no names at all, 0.0 / 0.0 yields NaN, which prints as "NaN".
		printText(String.format(
				"%1$-35s %2$7d %3$15.2f",
				"Total uniques (avg)",
				totalUniques,
				(double) totalUniques / (double) totalGirls
		));
		printText(String.format(
				"%1$-35s %2$7d %3$15.2f",
				"Total appearances (avg)",
				totalAppearances,
				(double) totalAppearances / (double) totalGirls
		));
		//Print lists of most used girls
		printText(bigrule);
		printText("| Girls with the most appearances");
		printText(plsrule);
		for (GirlCount girlCount : mostUsed) {
			printText(String.format("%1$-35s %2$7d", girlCount.getName(), girlCount.getCount()));
		}
		//Print lists of most unique girls
		printText(bigrule);
		printText("| Girls with the most unique files");
		printText(plsrule);
		for (GirlCount girlCount : mostUniques) {
			printText(String.format("%1$-35s %2$7d", girlCount.getName(), girlCount.uniqueCount()));
		}
		//Print list of unused files
		printText(bigrule);
		printText("| Unused files: " + unused.size());
		printText(plsrule);
		for (String fl : unused) {
			printText(fl);
		}
		//Print list of files not used in All
		printText(plsrule);
		printText("| Files not in All: " + notInAll.size());
		printText(plsrule);
		for (FileCount fl : notInAll) {
			printText(fl.getName());
		}
		//Print list of most used files
		printText(bigrule);
		printText("| Most used files");
		printText(plsrule);
		for (FileCount fileCount : mostUsedFiles) {
			ArrayList<String> list = fileCount.getFolders();
			String listS = "";
			// Joins folders with "; " and wraps after every five, padding continuation lines to
			// the width of the name and count columns. The last entry never wraps, so 6 folders
			// stay on one line, while 7 start a new line at the sixth.
			for (int i1 = 0; i1 < list.size(); i1++) {
				if (i1 + 1 < list.size()) {
					if (i1 % 5 == 0 && i1 > 0) {
						listS += String.format("\n%1$-35s %1$7s \t\t %2$s; ", "", list.get(i1));
					} else {
						listS += list.get(i1) + "; ";
					}
				} else {
					listS += list.get(i1);
				}
			}
			printText(String.format(
					"%1$-35s %2$7d \t\t %3$s", 
					fileCount.getName(), 
					fileCount.folderCount(),
					listS
			));
			printText(horrule);
		}
		//Print list of largest files
		printText(bigrule);
		printText("| Largest files");
		printText(plsrule);
		for (FileCount fileCount : largestFiles) {
			printFileSize(fileCount);
		}
		//Print list of smallest files
		printText(bigrule);
		printText("| Smallest files");
		printText(plsrule);
		for (FileCount fileCount : smallestFiles) {
			printFileSize(fileCount);
		}
		
		// Report lines reach the stats file only once this flush runs.
		STATS.flush();
		
	}
	
	/**
	 * Prints one table row from a folder's tallies. Size is turned into whole megabytes by integer
	 * division: 5,000,000 bytes gives 4 MB. Reassigning the parameter does not affect the caller's
	 * running total.
	 */
	private static void printFolderRow(String folder, int[] folderCount, long folderSize) {
		int PNGCount 	= folderCount[1],
			JPGCount 	= folderCount[2],
			GIFCount 	= folderCount[3],
			MP4Count 	= folderCount[4];
		String PNGcountS 	= PNGCount == 0 ? "-" : Integer.toString(PNGCount),
			   JPGcountS	= JPGCount == 0 ? "-" : Integer.toString(JPGCount),
			   GIFcountS	= GIFCount == 0 ? "-" : Integer.toString(GIFCount),
			   MP4countS	= MP4Count == 0 ? "-" : Integer.toString(MP4Count);
		folderSize /= 1048576;
		printText(String.format(
				"%1$-45s %2$7d %3$7d MB %4$15s %5$9s %6$9s %7$9s",
				folder,
				folderCount[0],
				folderSize,
				PNGcountS,
				JPGcountS,
				GIFcountS,
				MP4countS
				));
	}
	
	private static void printFileSize(FileCount a) {
		// Divides by 10.24 and puts a point before the last two integer digits, which gives kB.
		// For example, 2048 bytes becomes 200.000000, then "200", then "2.00".
		float fs = a.fileSize();
		fs /= 10.24f;
		// Locale.ROOT keeps '.' as the decimal separator, so indexOf('.') finds it.
		String fs2 = String.format(Locale.ROOT, "%f", fs);
		fs2 = fs2.substring(0, fs2.indexOf('.'));
		// Needs at least two integer digits; files in these lists exceed 1000 bytes, so 1001 bytes
		// gives "97" and prints ".97".
		String 	fs2a = fs2.substring(0, fs2.length() - 2),
				fs2b = fs2.substring(fs2.length() - 2);
		fs2 = fs2a + "." + fs2b;
		printText(String.format("%1$-35s %2$9s kB", a.getName(), fs2));
	}
	
	/**
	 * count holds appearances outside "=-all"; uniques holds distinct file names seen under
	 * "=-all", and uniqueCount tracks its size.
	 */
	private static class GirlCount {
		String name;
		int count;
		ArrayList<String> uniques;
		int uniqueCount;
		
		public GirlCount(String name) {
			this.name = name;
			this.count = 0;
			this.uniques = new ArrayList<String>();
			this.uniqueCount = 0;
		}
		public String getName() {
			return this.name;
		}
		public int increment() {
			this.count++;
			return this.count;
		}
		public int getCount() {
			return this.count;
		}
		/**
		 * Linear scan, so a file repeated under "=-all" is stored once.
		 */
		public void addUnique(String file) {
			boolean wasUnique = true;
			for (String existing : uniques) {
				if (existing.equals(file)) {
					wasUnique = false;
					break;
				}
			}
			if (wasUnique) {
				uniques.add(file);
				this.uniqueCount++;
			}
		}
		public int uniqueCount() {
			return this.uniqueCount;
		}
		public int extensionCount(String ext) {
			int ct = 0;
			for (String unique : uniques) {
				// Matches ".ext" anywhere in the name, ignoring case, so "PNG" counts "a.png".
				if (unique.toLowerCase().indexOf("." + ext.toLowerCase()) != -1) {
					ct++;
				}
			}
			return ct;
		}
	}
	
	/**
	 * folders leaves out names starting with "All" and drives ranking; allFolders keeps every
	 * folder for the file-data dump.
	 */
	private static class FileCount {
		String name;
		long fileSize;
		ArrayList<String> folders;
		ArrayList<String> allFolders;
		public FileCount(String name, long size) {
			this.name = name;
			this.fileSize = size;
			this.folders = new ArrayList<String>();
			this.allFolders = new ArrayList<String>();
		}
		public String getName() {
			return this.name;
		}
		public void addFolder(String f) {
			// Case-sensitive prefix test: "All 2" is left out of folders, while "Misc" or "all"
			// are kept.
			if (f.indexOf("All") != 0) {
				this.folders.add(f);
			}
			this.allFolders.add(f);
		}
		public ArrayList<String> getFolders() {
			return this.folders;
		}
		public ArrayList<String> getAllFolders() {
			return this.allFolders;
		}
		public int folderCount() {
			return this.folders.size();
		}
		public long fileSize() {
			return this.fileSize;
		}
	}
	
	/**
	 * Each report line goes to both outputs; the file side is buffered until STATS is flushed.
	 */
	public static void printText(String f) {
		System.out.println(f);
		STATS.println(f);
	}
	
}
