import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class MakeThingTest {

	@Test
	public void printsTileNumbersThirtyTwoToALine() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out));
		try {
			MakeThing.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String[] lines = out.toString().split("\n", -1);
		assertEquals("", lines[0]);
		assertEquals(33, lines.length);
		assertEquals("1C00 1C01", lines[1].substring(0, 9));
		assertEquals(32, lines[1].trim().split(" ").length);
		assertEquals(31, lines[32].trim().split(" ").length);
		assertEquals("1FFE", lines[32].trim().substring(lines[32].trim().lastIndexOf(' ') + 1));
	}
}
