package prineNor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import spritemanipulator.BetterJFileChooser;

/**
 * Swing front end that converts a 128-pixel-wide PNG sheet to 4bpp or 2bpp tile data, taking the
 * palettes from swatch rows in the same image.
 */
public class PrineNor {
	/**The version number of this build of the program.*/
	public static final String VERSION = "v1.7";
	/**These are the extensions of files that are allowed to be used as
	 *  as images to be patched.*/
	private static final String[] IMAGEEXTS = {"png"};

	// Use the system look and feel before any components are created.
	static {
		// Any failure is ignored, and the default look and feel stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}
	}

	/**Used for when getting a file path for images to be brought in/out,
	 *  of the program.*/
	private static final JTextField imageName = new JTextField("");

	/**The main program frame.*/
	private static final JFrame frame = new JFrame("Single Sheet PNG to 2BPP/4BPP");

	/* Major toggles */
	/**Whether or not to ignore success dialog messages.*/
	private static boolean ignoreSuccess = false;

	/**Vertical offset for palatte locations when cycling through horizontally.*/
	public static int[] palheights4bpp = {34, 43, 52};
	/**
	 * These rows lie below the 64 pixel rows turned into 2bpp tiles, so a 2bpp image needs at
	 * least 76 rows. The 4bpp rows sit below its 32 tile rows, so a 4bpp image needs at least 53.
	 */
	public static int[] palheights2bpp = {66, 75};

	/**
	 * Builds the window on the event dispatch thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {
				monsterMash();
			}
		});
	}

	/**
	 * This local frame is the visible window. The dialogs in convertPngToSprite are parented to
	 * the static frame field instead.
	 */
	public static void monsterMash() {
		final JFrame frame = new JFrame("PrineNor "+VERSION);

		// Setting up the various preferred dimensions
		final Dimension d = new Dimension(360, 152);


		// Setting up the main wrapper panel
		final Container fullWrap = new Container();
		final Container frameWrap = frame.getContentPane();

		fullWrap.setLayout(new GridBagLayout());
		final SpringLayout wrap = new SpringLayout();

		frameWrap.setLayout(wrap);
		frameWrap.setPreferredSize(d);
		frameWrap.setSize(d);

		// GBC setup
		final GridBagConstraints w = new GridBagConstraints();

		w.fill = GridBagConstraints.HORIZONTAL;
		// Starts at -1 so the first increment puts the path row at grid row 0.
		w.gridy = -1;

		// Setting up the file select Panel
		final JButton imageBtn = new JButton("Load PNG");

		w.gridy++;

		w.gridx = 0;
		w.gridwidth = 5;
		fullWrap.add(imageName,w);

		w.gridx = 5;
		w.gridwidth = 1;
		fullWrap.add(imageBtn,w);
		
		// Setting up the run buttons.
		final JButton runBtn4bpp = new JButton("Convert 4bpp");
		
		final JCheckBox showSucc = new JCheckBox("Show success dialog");
		showSucc.setSelected(true);
		showSucc.setFocusable(false);

		w.gridy++;

		w.gridx = 0;
		w.gridwidth = 2;
		fullWrap.add(runBtn4bpp,w);

		w.gridx = 2;
		w.gridwidth = 1;
		fullWrap.add(showSucc, w);

	
		final JButton runBtn2bpp = new JButton("Convert 2bpp");
		
		showSucc.setSelected(true);
		showSucc.setFocusable(false);

		w.gridy++;

		w.gridx = 0;
		w.gridwidth = 2;
		fullWrap.add(runBtn2bpp,w);

		// fullWrap sits 5 px below the top and spans the full width.
		wrap.putConstraint(SpringLayout.NORTH, fullWrap, 5, SpringLayout.NORTH, frame);
		wrap.putConstraint(SpringLayout.EAST, fullWrap, 0, SpringLayout.EAST, frame);
		wrap.putConstraint(SpringLayout.WEST, fullWrap, 0, SpringLayout.WEST, frame);
		frameWrap.add(fullWrap);


		// Set up the JFileChooser to load resources. 
		final BetterJFileChooser explorer = new BetterJFileChooser();
		explorer.setCurrentDirectory(new File("."));
		final FileNameExtensionFilter imgFilter = 
			new FileNameExtensionFilter("PNG files", IMAGEEXTS);

		// Only the PNG filter is offered, with no all-files choice.
		explorer.setAcceptAllFileFilterUsed(false);

		// Finishing frame
		frame.setSize(d);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.setLocation(200, 200);
		frame.setVisible(true);


		// Listeners
		final File noFile = new File("");

		imageBtn.addActionListener(event -> {
			explorer.removeAllFilters();
			// Resets the selection before each dialog.
			explorer.setSelectedFile(noFile);
			explorer.setFileFilter(imgFilter);

			int option = explorer.showOpenDialog(imageBtn);
			// Only cancel returns here. Any other result goes on to read the selection.
			if(option == JFileChooser.CANCEL_OPTION) return;
			String n = "";
			try {
				n = explorer.getSelectedFile().getPath();
			} 
			catch(NullPointerException e) {
				return;
			}
			finally {
				// finally also runs after the early return for a null selection. The field is
				// updated only when the name has a png extension, in any case.
				if(ManipLite.testFileType(n, IMAGEEXTS)) {
					imageName.setText(n);
				}
			}
		});
		
		showSucc.addChangeListener(event -> {
		    // Change events also fire on rollover and press, so reading isSelected keeps the flag
		    // in step with the box.
		    ignoreSuccess = !showSucc.isSelected();
		});
			   
		runBtn4bpp.addActionListener(event -> {
			// The flag is read at click time, so toggling the box affects the next conversion.
			convertPngToSprite(ignoreSuccess,true);
		});
		runBtn2bpp.addActionListener(event -> {
			convertPngToSprite(ignoreSuccess,false);
		});
	}

	/**Verifies whether the String argument is a parsable integer or not.*/
	public static boolean IsInteger(String string) {
		try {
			// An optional sign is accepted. Null, empty, or out-of-int-range text returns false.
			Integer.valueOf(string);
			return(true);
		}
		catch(NumberFormatException e) {
			return(false);
		}
	}

	/**Forces a file name String match the desired extension.*/
	public static String changeExtension(String file, String extension) {
		String filename = file;
		// Only the last dot counts: "a.b.png" with "4bpp" gives "a.b.4bpp", and a name with no dot
		// gets the extension appended. Pass the extension without a leading dot.
		if(filename.contains(".")) {
			filename = filename.substring(0,filename.lastIndexOf('.'));
		}
		filename = filename + "." + extension;
		return(filename);
	}

	/**Converts an image to a gameboy sprite format.*/
	public static boolean convertPngToSprite(boolean ignoreSuccessMessage, boolean fourbpp) {
		String imgName = imageName.getText();
		File imageFile = new File(imgName);
		int[] palette = null;

		boolean extensionERR = false;
		boolean patchingROM = false;

		// Verify the image extension.
		if(!ManipLite.testFileType(imgName,IMAGEEXTS)) {
			JOptionPane.showMessageDialog(frame,
			"Images must be one of the following types:\n"
			+ String.join(", ",IMAGEEXTS),
			"Good job",JOptionPane.WARNING_MESSAGE);
			extensionERR = true;
		}

		String ext = fourbpp ? "4bpp" : "2bpp";
		// Output goes next to the input, e.g. sheet.png or sheet.PNG becomes sheet.4bpp.
		String loc = changeExtension(imgName,ext);

		if(!extensionERR) {

			BufferedImage imgRead;
			try {
				imgRead = ImageIO.read(imageFile);
			} 
			catch(FileNotFoundException e) {
				JOptionPane.showMessageDialog(frame,
				"Image file not found",
				"Where'd it go?",JOptionPane.WARNING_MESSAGE);
				e.printStackTrace();
				return(false);
			}
			catch (IOException e) {
				JOptionPane.showMessageDialog(frame,
				"Error reading image",
				"Well huh",JOptionPane.WARNING_MESSAGE);
				e.printStackTrace();
				return(false);
			} 

			// Holds the 8*8 blocks of palette indices.
			byte[][][] eightbyeight;

			BufferedImage img = ManipLite.convertToABGR(imgRead);

			byte[] pixels;
			try {
				pixels = getImageRaster(img);
			} 
			catch(PNGException e) {
				JOptionPane.showMessageDialog(frame,
				e.getMessage(),
				"Puh-lease",JOptionPane.WARNING_MESSAGE);
				e.printStackTrace();
				return(false);
			}
			// Rounding must come before palette extraction. The palette readers store raw
			// channels, while index compares against toRGB9, which rounds. Reading swatches from
			// the rounded raster makes both sides multiples of 8.
			pixels = ManipLite.roundRaster(pixels);

			if(fourbpp) {
				palette = palExtract4bpp(pixels);
			}
			else {
				palette = palExtract2bpp(pixels);
			}

			try {
				if(!patchingROM) {
					new File(loc);
				}
			}
			catch(NullPointerException e) {
				JOptionPane.showMessageDialog(frame,
				"Invalid file name",
				"FFS",JOptionPane.WARNING_MESSAGE);
				e.printStackTrace();
			}

			// Convert all the pixels to their palette indices.
			eightbyeight = ManipLite.indexAnd8x8(pixels, palette, fourbpp);

			byte[] gfxData = ManipLite.export8x8ToSPR(eightbyeight,fourbpp);

			// Write the graphics data to the sprite file.
			try {
				ManipLite.writeFile(gfxData, loc);
			} 
			catch(IOException e) {
				JOptionPane.showMessageDialog(frame,
				"Error writing sprite file",
				"Well huh",JOptionPane.WARNING_MESSAGE);
				e.printStackTrace();
				return(false);
			}

			if(!ignoreSuccessMessage) {
				JOptionPane.showMessageDialog(frame,
				"Sprite file successfully "+(patchingROM ? "patched":"written")+" to:"+
				"\n"+new File(loc).getName(),
				"YAY",JOptionPane.PLAIN_MESSAGE);
			}

			return(true);
		}
		else {
			return(false);
		}
	}

	public static byte[] getImageRaster(BufferedImage img) 
	throws PNGException {
		return(ManipLite.getImageRaster(img));
	}

	/**
	 * The caller owns the reader and must close it.
	 */
	public static BufferedReader getFileReader(String path) 
	throws FileNotFoundException {
		FileReader fr = new FileReader(path);
		BufferedReader ret =
			new BufferedReader(fr);
		return(ret);
	}

	/** This exception is when a color that doesn't relate to a sprite's
	 *  palette is detected.*/
	public static class PNGException extends Exception {
		public PNGException(String message) {
			super(message);
		}
	}

	/** Reads the 4bpp palettes from the sheet rows listed in
	 *  {@link #palheights4bpp}.*/
	public static int[] palExtract4bpp(byte[] pixels) {
		int[] ret = new int[ManipLite.FOURBPP_ALL_PALETTES_SIZE];
		int pali = 0;
		int startAt = 0;
		int offSet = 0;
		int r, g, b;
		int k;
		for(int i = 0; i < palheights4bpp.length; i++) {
			// Each image row is 512 bytes (128 pixels * 4 ABGR bytes), so startAt is the first
			// byte of the swatch row. Row 34 starts at byte 17408.
			startAt = ((64 * 8) * palheights4bpp[i]);
			offSet = 0;
			for(int j = 0; j < ManipLite.FOURBPP_PALETTE_SIZE; j++) {
				k = startAt + offSet;
				System.out.println("S : "+startAt+"   O : "+offSet);
				b = Byte.toUnsignedInt(pixels[k+1]);
				g = Byte.toUnsignedInt(pixels[k+2]);
				r = Byte.toUnsignedInt(pixels[k+3]);
				// This is the same decimal packing as toRGB9 but without rounding. It relies on
				// the raster having been rounded already.
				ret[pali] = r*1000000 + g*1000 + b;
				pali++;
				// 32 bytes is 8 pixels, so swatches come from columns 0, 8, ..., 120, one per tile
				// width. Bytes k+1..k+3 are B, G, R, and alpha is skipped.
				offSet = offSet + (8 * 4);
			} 
		}
		// Slots 16-47 that hold palette 0's first color take the color at the same position in
		// palette 0. For example, slot 20 equal to slot 0 becomes slot 4's color, while slot 16 is
		// left as it was.
		for(int i = ManipLite.FOURBPP_PALETTE_SIZE; i < ManipLite.FOURBPP_ALL_PALETTES_SIZE; i++) {
			if(ret[i] == ret[0]) {
				ret[i] = ret[i % ManipLite.FOURBPP_PALETTE_SIZE];
			}
		}
		return(ret);
	}
	
	/** Reads the 2bpp palettes from the sheet rows listed in
	 *  {@link #palheights2bpp}.*/
	public static int[] palExtract2bpp(byte[] pixels) {
		// Two swatch rows of 16 colors each fill these 32 slots.
		int[] ret = new int[32];
		int pali = 0;
		int startAt = 0;
		int offSet = 0;
		int r, g, b;
		int k;
		for(int i = 0; i < palheights2bpp.length; i++) {
			startAt = ((64 * 8) * palheights2bpp[i]);
			offSet = 0;
			for(int j = 0; j < ManipLite.TWOBPP_PALETTE_SIZE; j++) {
				k = startAt + offSet;
				System.out.println("S : "+startAt+"   O : "+offSet);
				b = Byte.toUnsignedInt(pixels[k+1]);
				g = Byte.toUnsignedInt(pixels[k+2]);
				r = Byte.toUnsignedInt(pixels[k+3]);
				ret[pali] = r*1000000 + g*1000 + b;
				pali++;
				offSet = offSet + (8 * 4);
			} 
		}
		// Slots 4-31 equal to slot 0 take the color from slot i % 4. For example, slot 21 equal to
		// slot 0 becomes slot 1's color.
		for(int i = 4; i < 32; i++) {
			if(ret[i] == ret[0]) {
				ret[i] = ret[i % 4];
			}
		}
		return(ret);
	}
}
