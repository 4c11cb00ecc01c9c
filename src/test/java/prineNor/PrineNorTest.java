/*
 * Opens PrineNor's window once for the whole class and writes PNG sheets into a sheets folder. It
 * drives the buttons, the path field and the success checkbox through the Swing event thread, then
 * reads dialogs back to check their messages and the .4bpp and .2bpp files written beside each
 * sheet. All tests share the one window, so each first sets the field and the checkbox itself.
 */
package prineNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives the window that PrineNor.main opens, as a user would. Needs a display. */
public class PrineNorTest {
	/**
	 * Made absolute so that the paths put in the field, and compared with it, carry the full
	 * folder.
	 */
	private static final File DIR = new File("sheets").getAbsoluteFile();
	private static Frame frame;
	private static JTextField field;

	@BeforeAll
	public static void openWindow() throws Exception {
		DIR.mkdirs();
		// Tile pixels (0,0), (1,0), (2,0), (7,1) and (8,0) in colours from the swatch rows: slots 1
		// to 4 of row 34 (4bpp) and slots 1 to 3 of row 66 (2bpp).
		int[] colours = {0, 0xF80000, 0x00F800, 0x0000F8, 0xF8F800};
		// 2048 bytes of 4bpp is 64 tiles, or 32 pixel rows at 16 tiles across; 2048 bytes of 2bpp
		// is 128 tiles, or 64 rows. So swatch rows 34 and 66 lie just below each tile area.
		BufferedImage sheet = new BufferedImage(128, 76, BufferedImage.TYPE_INT_RGB);
		for (int k = 1; k <= 4; k++) {
			sheet.setRGB(8 * k, 34, colours[k]);
			if (k < 4) sheet.setRGB(8 * k, 66, colours[k]);
		}
		sheet.setRGB(0, 0, colours[1]);
		sheet.setRGB(1, 0, colours[3]);
		sheet.setRGB(2, 0, colours[4]);
		sheet.setRGB(7, 1, colours[2]);
		sheet.setRGB(8, 0, colours[3]);
		ImageIO.write(sheet, "png", new File(DIR, "sheet.png"));
		// upper.PNG tests an uppercase extension; blocked.png will have its output name taken by a
		// folder.
		ImageIO.write(sheet, "png", new File(DIR, "upper.PNG"));
		ImageIO.write(sheet, "png", new File(DIR, "blocked.png"));

		PrineNor.main(new String[0]);
		// Polls up to 100 times at 50 ms, five seconds in all, for a showing frame with this exact
		// title.
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && f.getTitle().equals("PrineNor v1.7")) frame = f;
			}
		}
		assertNotNull(frame);
		// A null text makes find return the first text field, the path field every test sets.
		field = (JTextField) find(frame, null);
	}

	/** The button or box with this text, or the text field when text is null. */
	private static Component find(Container c, String text) {
		// Depth-first in component order: a child is tested before its descendants, and the first
		// match is returned.
		for (Component child : c.getComponents()) {
			if (text == null ? child instanceof JTextField
					: child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks the button and returns the dialog it opens, or null once the click is handled. */
	private static JDialog click(String text) throws Exception {
		AbstractButton button = (AbstractButton) find(frame, text);
		// invokeLater rather than invokeAndWait: a click that opens a modal dialog does not return
		// until the dialog closes, so waiting on it would hang here.
		SwingUtilities.invokeLater(button::doClick);
		// The empty task runs after the click's task, or while a modal dialog pumps events, so
		// polling starts once the click is under way.
		SwingUtilities.invokeAndWait(() -> {});
		// Up to 40 tries at 50 ms, two seconds; a null result always costs that whole wait.
		for (int i = 0; i < 40; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void close(JDialog dialog) throws Exception {
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	private static void setUp(String path, boolean showSuccess) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(path);
			AbstractButton box = (AbstractButton) find(frame, "Show success dialog");
			// doClick toggles the box, so it runs only when the state differs; all of this runs on
			// the event thread.
			if (box.isSelected() != showSuccess) box.doClick();
		});
	}

	private static void choose(String name) throws Exception {
		JDialog dialog = click("Load PNG");
		// The chooser is taken to be the first child of its dialog's content pane;
		// approveSelection acts as an OK press and closes the dialog.
		JFileChooser chooser = (JFileChooser) ((Container) dialog.getContentPane()).getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(new File(DIR, name));
			chooser.approveSelection();
		});
		// Lets the program finish handling the choice before the field is read.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static String message(JDialog dialog) {
		// A JOptionPane dialog holds the pane as the first child of its content pane.
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		return String.valueOf(pane.getMessage());
	}

	@Test
	public void loadPngPutsOnlyPngPathsInTheField() throws Exception {
		setUp("before", true);
		// notes.txt is never created and is not a PNG, so the field keeps its old text.
		choose("notes.txt");
		assertEquals("before", field.getText());
		choose("sheet.png");
		assertEquals(new File(DIR, "sheet.png").getPath(), field.getText());
	}

	@Test
	public void convert4bppWritesTilesBesideTheSheet() throws Exception {
		setUp(new File(DIR, "sheet.png").getPath(), true);
		JDialog yay = click("Convert 4bpp");
		assertEquals("YAY", yay.getTitle());
		assertTrue(message(yay).endsWith("sheet.4bpp"));
		close(yay);
		byte[] data = Files.readAllBytes(new File(DIR, "sheet.4bpp").toPath());
		assertEquals(2048, data.length);
		// Row 0 planes 0/1, row 1 planes 0/1, then row 0 plane 2; block 1 starts at byte 32.
		assertArrayEquals(new byte[] {(byte) 0xC0, 0x40, 0, 1}, new byte[] {data[0], data[1], data[2], data[3]});
		// Pixel (2,0) is slot 4, whose only set bit is plane 2, so row 0 plane 2 is 0x20. Slots 1,
		// 3 and 4 give row 0 its 0xC0 and 0x40.
		assertEquals(0x20, data[16]);
		assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x80}, new byte[] {data[32], data[33]});

		File upper = new File(DIR, "upper.PNG");
		byte[] sheet = Files.readAllBytes(upper.toPath());
		setUp(upper.getPath(), false);
		// With the success dialog off, no dialog shows and click returns null after its wait. The
		// .PNG extension is still swapped for .4bpp, and the sheet is left unchanged.
		assertNull(click("Convert 4bpp"));
		assertArrayEquals(sheet, Files.readAllBytes(upper.toPath()));
		assertEquals(2048, new File(DIR, "upper.4bpp").length());
	}

	@Test
	public void convert2bppWritesTilesBesideTheSheet() throws Exception {
		setUp(new File(DIR, "sheet.png").getPath(), true);
		close(click("Convert 2bpp"));
		byte[] data = Files.readAllBytes(new File(DIR, "sheet.2bpp").toPath());
		assertEquals(2048, data.length);
		// These are the same first bytes as in 4bpp: the yellow at (2,0) has no 2bpp swatch and
		// indexes to 0. Block 1 starts at byte 16 because a 2bpp tile is 16 bytes.
		assertArrayEquals(new byte[] {(byte) 0xC0, 0x40, 0, 1}, new byte[] {data[0], data[1], data[2], data[3]});
		assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x80}, new byte[] {data[16], data[17]});

		// The output name is taken by a folder, so nothing can be written.
		new File(DIR, "blocked.2bpp").mkdir();
		setUp(new File(DIR, "blocked.png").getPath(), true);
		JDialog warning = click("Convert 2bpp");
		assertEquals("Error writing sprite file", message(warning));
		close(warning);
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		setUp("", true);
		String[] before = DIR.list();
		JDialog warning = click("Convert 2bpp");
		assertEquals("Good job", warning.getTitle());
		assertEquals("Images must be one of the following types:\npng", message(warning));
		close(warning);
		// An empty path must leave the folder with the same number of entries.
		assertEquals(before.length, DIR.list().length);
	}
}
