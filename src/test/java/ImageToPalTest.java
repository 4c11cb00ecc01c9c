/*
 * Writes a 17-pixel PNG strip, runs ImageToPal.main, and checks the printed %col lines and the
 * .pal file. The lines hold eight colours each, a backslash continues one line onto the next, and
 * the seventeenth colour starts a new %col. The .pal file holds two bytes per colour.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class ImageToPalTest {

	@Test
	public void printsColourLinesAndWritesPalFile() throws Exception {
		BufferedImage pal = new BufferedImage(17, 1, BufferedImage.TYPE_INT_RGB);
		pal.setRGB(0, 0, 0xFF8000);
		pal.setRGB(1, 0, 0x0810F8);
		pal.setRGB(16, 0, 0xFFFFFF);
		ImageIO.write(pal, "png", new File("C:\\Users\\Sam\\Dropbox\\Arrows\\starfield pal.png"));

		String[] lines = Console.run(ImageToPal::main).split("\n");
		assertEquals("%col($FF8000, $0810F8, $000000, $000000, $000000, $000000, $000000, $000000,\\", lines[0]);
		assertEquals("\t$000000, $000000, $000000, $000000, $000000, $000000, $000000, $000000)", lines[1]);
		assertEquals("%col($FFFFFF, ", lines[2]);

		byte[] data = Files.readAllBytes(Paths.get("C:\\Users\\Sam\\Dropbox\\Arrows\\starfield.pal"));
		assertEquals(34, data.length);
		// Colours are packed little-endian as 5-bit blue, green and red. For 0xFF8000, red 31 and
		// green 16 give 16 << 5 | 31 = 0x021F, stored as 1F 02.
		assertArrayEquals(new byte[] {0x1F, 0x02, 0x41, 0x7C, 0, 0}, Arrays.copyOf(data, 6));
		assertArrayEquals(new byte[] {(byte) 0xFF, 0x7F}, Arrays.copyOfRange(data, 32, 34));
	}
}
