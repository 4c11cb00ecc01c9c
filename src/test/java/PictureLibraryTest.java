/*
 * Exercises Organize, HardLinks and PornStats end to end. Each test builds hub files, library
 * folders and a sorted listing of "=folder" and ":file" lines, then runs main through Console. It
 * checks hard links, renamed files, written listings and the printed report, whose rows and
 * sections are pulled out by the row and section helpers. Only file sizes matter, so the files
 * hold filler bytes rather than pictures.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the library programs in the working folder (target/work), where each Windows path of theirs
 * is one plain name: a folder they list holds entries named like the files, and each file stands
 * beside it under its full name.
 */
public class PictureLibraryTest {
	private static final String HUB = "C:\\Users\\Sam\\Dropbox\\Yes";
	private static final String LIB = "C:\\Users\\Sam\\Pictures\\Saved Pictures\\Yes";
	/**
	 * The listing names each folder on a "=" line and each file in it on a following ":" line.
	 */
	private static final String LISTING = HUB + "\\000 - sorted.txt";

	@BeforeEach
	public void clean() {
		// Folders are emptied before they are deleted, because File.delete fails on a directory
		// that still has entries.
		for (File f : new File(".").listFiles()) {
			// The stats file stays: PornStats holds it open from when the class loads.
			if (f.getName().startsWith("C:\\Users\\Sam\\") && !f.getName().endsWith("STATS.txt")) {
				// Entries are deleted one level deep, since every folder the tests make is flat in
				// the working folder.
				for (File entry : f.isDirectory() ? f.listFiles() : new File[0]) entry.delete();
				f.delete();
			}
		}
	}

	private static void file(String name, int size) throws IOException {
		byte[] data = new byte[size];
		// Every byte equals the name's length, so contents are fixed; the reports only look at the
		// size.
		Arrays.fill(data, (byte) name.length());
		Files.write(Paths.get(name), data);
	}

	private static void folder(String name, String... entries) throws IOException {
		new File(name).mkdir();
		// These are empty entries that give the programs names to list; the sized files stand
		// beside them under their full path.
		for (String entry : entries) new File(name, entry).createNewFile();
	}

	private static boolean linked(String a, String b) throws IOException {
		// isSameFile is true for two names of one hard-linked file, which is how the tests tell a
		// link from an equal copy.
		return Files.isSameFile(Paths.get(a), Paths.get(b));
	}

	/** The words of the report line that starts with the name. */
	private static List<String> row(String report, String name) {
		for (String line : report.split("\n")) {
			// Requiring a space after the name stops "Anna" from matching a longer name; null when
			// no line matches.
			if (line.startsWith(name + " ")) return Arrays.asList(line.trim().split("\\s+"));
		}
		return null;
	}

	/** The lines of the report section under the header, up to the next rule. */
	private static List<String> section(String report, String header) {
		String[] lines = report.split("\n");
		int i = Arrays.asList(lines).indexOf(header) + 2;
		List<String> ret = new ArrayList<String>();
		// A line starting with "+" or "|" is the next rule or header, and it ends the section.
		for (; i < lines.length && !lines[i].startsWith("+") && !lines[i].startsWith("|"); i++) {
			// Runs of padding collapse to one space, so rows compare regardless of column widths.
			ret.add(lines[i].trim().replaceAll("\\s+", " "));
		}
		return ret;
	}

	@Test
	public void organizeLinksListedFilesToTheHub() throws Exception {
		file(HUB + "\\Anna 1.jpg", 2000);
		folder(LIB + "\\Beach");
		file(LIB + "\\Beach\\Anna 1.jpg", 1500);
		Files.write(Paths.get(LISTING), "=-all\n:Anna 1.jpg\n=Beach\n\n:Anna 1.jpg\n:Gone 1.jpg\n=Park\n:Anna 1.jpg\n".getBytes());

		// Organize must skip the blank line, make no -all folder, create Park, and make nothing
		// for Gone 1.jpg, which has no hub file.
		Console.run(Organize::main);
		assertFalse(new File(LIB + "\\-all").exists());
		assertFalse(new File(LIB + "\\-all\\Anna 1.jpg").exists());
		assertTrue(new File(LIB + "\\Park").isDirectory());
		assertTrue(linked(LIB + "\\Beach\\Anna 1.jpg", HUB + "\\Anna 1.jpg"));
		assertTrue(linked(LIB + "\\Park\\Anna 1.jpg", HUB + "\\Anna 1.jpg"));
		assertFalse(new File(LIB + "\\Beach\\Gone 1.jpg").exists());
	}

	@Test
	public void hardLinksLinksTheLibraryWritesTheListingAndReports() throws Exception {
		folder(HUB, "Anna 1.jpg", "Bea 1.jpeg");
		file(HUB + "\\Anna 1.jpg", 2000);
		file(HUB + "\\Bea 1.jpeg", 3000);
		// desktop.ini is a plain entry, not a folder; temp's copy must stay unlinked.
		folder(LIB, "-all", "Beach", "temp", "desktop.ini");
		folder(LIB + "\\-all", "Anna 1.jpg", "Bea 1.jpeg");
		folder(LIB + "\\Beach", "Bea 1.jpeg");
		folder(LIB + "\\temp", "Anna 1.jpg");
		for (String copy : new String[] {"-all\\Anna 1.jpg", "-all\\Bea 1.jpeg", "Beach\\Bea 1.jpeg", "temp\\Anna 1.jpg"}) {
			file(LIB + "\\" + copy, 2000);
		}

		String out = Console.run(HardLinks::main);
		// The .jpeg file is renamed to .jpg in the hub and in each library folder, and each
		// library copy becomes a link to its hub file.
		assertTrue(new File(HUB + "\\Bea 1.jpg").exists());
		assertFalse(new File(HUB + "\\Bea 1.jpeg").exists());
		assertTrue(linked(LIB + "\\-all\\Anna 1.jpg", HUB + "\\Anna 1.jpg"));
		assertTrue(linked(LIB + "\\-all\\Bea 1.jpg", HUB + "\\Bea 1.jpg"));
		assertTrue(linked(LIB + "\\Beach\\Bea 1.jpg", HUB + "\\Bea 1.jpg"));
		assertFalse(new File(LIB + "\\Beach\\Bea 1.jpeg").exists());
		assertFalse(linked(LIB + "\\temp\\Anna 1.jpg", HUB + "\\Anna 1.jpg"));

		List<String> listing = Files.readAllLines(Paths.get(LISTING));
		assertEquals(listing, Files.readAllLines(Paths.get(LIB + "\\-all\\000 - sorted.txt")));
		// Five lines: =-all with both files, then =Beach with its one file; temp does not appear.
		assertEquals(5, listing.size());
		assertTrue(listing.containsAll(Arrays.asList("=-all", ":Anna 1.jpg", ":Bea 1.jpg", "=Beach")));
		assertEquals(Arrays.asList("Beach", "1", "0", "MB", "-", "1", "-", "-"), row(out, "Beach"));
		assertEquals(Arrays.asList("Total", "girls", "2"), row(out, "Total girls"));
		assertTrue(out.contains("Organization run time:"));
	}

	@Test
	public void pornStatsReportsOnTheListing() throws Exception {
		Files.write(Paths.get(LISTING), ("=-all\n:Anna 1.jpg\n:Anna 2.png\n:Bea 1.gif\n:Cara 1.mp4\n"
				+ "=Beach\n:Anna 1.jpg\n:Bea 1.gif\n:Dora 1.png\n=Park\n:Anna 1.jpg\n:Anna 2.png\n").getBytes());
		file(LIB + "\\-all\\Anna 1.jpg", 2000);
		file(LIB + "\\-all\\Anna 2.png", 3000);
		file(LIB + "\\-all\\Bea 1.gif", 4000);
		file(LIB + "\\-all\\Cara 1.mp4", 500);
		file(LIB + "\\Beach\\Dora 1.png", 5000);

		String out = Console.run(PornStats::main);
		// The four -all files total 9500 bytes, which shows as 0 MB.
		assertEquals(Arrays.asList("-all", "4", "0", "MB", "1", "1", "1", "1"), row(out, "-all"));
		assertEquals(Arrays.asList("Beach", "3", "0", "MB", "1", "1", "1", "-"), row(out, "Beach"));
		assertEquals(Arrays.asList("Park", "2", "0", "MB", "1", "1", "-", "-"), row(out, "Park"));
		assertEquals(Arrays.asList("Anna", "2", "3", "1", "1", "-", "-"), row(out, "Anna"));
		assertEquals(Arrays.asList("Dora", "0", "1", "-", "-", "-", "-"), row(out, "Dora"));
		// Uniques: Anna 2, Bea 1, Cara 1, Dora 0, giving 4 over 4 names, or 1.00. Appearances are
		// counted outside -all, Beach 3 plus Park 2, giving 5 over 4, or 1.25.
		assertEquals(Arrays.asList("Total", "uniques", "(avg)", "4", "1.00"), row(out, "Total uniques"));
		assertEquals(Arrays.asList("Total", "appearances", "(avg)", "5", "1.25"), row(out, "Total appearances"));
		List<String> most = section(out, "| Girls with the most appearances");
		assertEquals(4, most.size());
		assertEquals("Anna 3", most.get(0));
		// Cara 1.mp4 is listed in -all and nowhere else, while Dora 1.png is in Beach but not in
		// -all.
		assertEquals(Arrays.asList("Cara 1.mp4"), section(out, "| Unused files: 1"));
		assertEquals(Arrays.asList("Dora 1.png"), section(out, "| Files not in All: 1"));
		assertEquals("Anna 1.jpg 2 Beach; Park", section(out, "| Most used files").get(0));
		// kB is bytes over 1024 cut to two decimals: 4000 gives 3.906, shown as 3.90, and 3000
		// gives 2.929, shown as 2.92.
		assertEquals(Arrays.asList("Dora 1.png 4.88 kB", "Bea 1.gif 3.90 kB", "Anna 2.png 2.92 kB", "Anna 1.jpg 1.95 kB"),
				section(out, "| Largest files"));
		assertEquals("Anna 1.jpg 1.95 kB", section(out, "| Smallest files").get(0));
		// Anna 1.jpg is recorded with the two folders beyond -all that hold it.
		assertTrue(Files.readAllLines(Paths.get(HUB + "\\000 - fileData.txt")).contains("Anna 1.jpg : { \"Beach\", \"Park\" }"));
		String stats = new String(Files.readAllBytes(Paths.get(HUB + "\\000 - STATS.txt")));
		// The stats file ends with the printed report from its first "Folder " heading onward.
		assertTrue(stats.endsWith(out.substring(out.indexOf("Folder "))));
	}

	@Test
	public void pornStatsSkipsEmptyLinesAndShowsLargeFiles() throws Exception {
		// The blank line between =-all and the file must not count as an entry.
		Files.write(Paths.get(LISTING), "=-all\n\n:Eve 1.mp4\n".getBytes());
		try (RandomAccessFile big = new RandomAccessFile(LIB + "\\-all\\Eve 1.mp4", "rw")) {
			// The file is made 102400000 bytes long without writing data. That is 97.66 MiB,
			// printed as 97 MB, and exactly 100000.00 kB.
			big.setLength(102400000);
		}

		String out = Console.run(PornStats::main);
		assertEquals(Arrays.asList("-all", "1", "97", "MB", "-", "-", "-", "1"), row(out, "-all"));
		assertEquals(Arrays.asList("Eve 1.mp4 100000.00 kB"), section(out, "| Largest files"));
	}
}
