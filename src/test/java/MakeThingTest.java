/*
 * Expects a blank line, then hex tile numbers 1C00 through 1FFE, 32 to a line: the 1023 values
 * fill 31 full lines and a last line of 31.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class MakeThingTest {

	@Test
	public void printsTileNumbersThirtyTwoToALine() throws Exception {
		String[] lines = Console.run(MakeThing::main).split("\n", -1);
		assertEquals("", lines[0]);
		assertEquals(33, lines.length);
		assertEquals("1C00 1C01", lines[1].substring(0, 9));
		assertEquals(32, lines[1].trim().split(" ").length);
		assertEquals(31, lines[32].trim().split(" ").length);
		assertEquals("1FFE", lines[32].trim().substring(lines[32].trim().lastIndexOf(' ') + 1));
	}
}
