package prineNor;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** <p>This class is a general tool to help with converting image data
 *  to 4bpp and 2bpp sprite data.
 *  </p> */
public final class ManipLite {
	
	/**The number of blocks per sprite (e.g. the number of sub sprite "images"
	 *  within a full sprite) in a 4bpp file.*/
	public static final int FOURBPP_BLOCK_COUNT = 64;
	/**The number of blocks per sprite (e.g. the number of sub sprite "images"
	 *  within a full sprite) in a 2bpp file.*/
	public static final int TWOBPP_BLOCK_COUNT = 128;
	/**Like {@link #FOURBPP_BLOCK_COUNT}, except this is the number of bytes (as 
	 *  in the 32 bytes that store 1 8*8 image in 4bpp) in a block.*/
	public static final int FOURBPP_BLOCK_SIZE = 32;
	/**
	 * 16 bytes per block: one byte per row for each of two bitplanes, 8 rows. 128 blocks * 16 =
	 * 2048, the same as TWOBPP_DATA_SIZE.
	 */
	public static final int TWOBPP_BLOCK_SIZE = 16;
	/**This variable represents the size of image data in gameboy advance sheet.
	 *  It is the size in number of bytes. 2KiB*/
	public static final int FOURBPP_DATA_SIZE = 2048;
	/**
	 * Both formats give the same byte total: 64 blocks * 32 bytes, or 128 blocks * 16 bytes.
	 */
	public static final int TWOBPP_DATA_SIZE = 2048;
	/**The size of one palette in a 4bpp sheet in number of colors.*/
	public static final int FOURBPP_PALETTE_SIZE = 16;
	/**The number of colors to be found in an entire 4bpp sheet. */
	public static final int FOURBPP_ALL_PALETTES_SIZE = 48;
	/**The size of one palette in a 2bpp sheet in number of colors.*/
	public static final int TWOBPP_PALETTE_SIZE = 16;
	/**The number of colors to be found in an entire 2bpp sheet. */
	public static final int TWOBPP_ALL_PALETTES_SIZE = 48;
	
	/**The size of a 4bpp raster (eg the same size as an imported PNG image)*/
	public static final int FOURBPP_RASTER_SIZE = 64*64;
	
	/**The size of a 2bpp raster (eg the same size as an imported PNG image)*/
	public static final int TWOBPP_RASTER_SIZE = 128*64;
	
	/**For each byte of a 4bpp block, an integer array {row, plane} is used.
	 *  For reference in the {@link #export8x8ToSPR} method, this
	 *  is what each index is storing:
	 *  
	 *  [0] = Row of the 8*8 block the byte encodes. 0..7
	 *  [1] = Bitplane of the pixel indices stored in the byte. 0..3
	 */
	public static final int[][] FOURBPPI =
		{{0,0},{0,1},{1,0},{1,1},{2,0},{2,1},{3,0},{3,1},{4,0},{4,1},{5,0},{5,1},{6,0},{6,1},
		 {7,0},{7,1},{0,2},{0,3},{1,2},{1,3},{2,2},{2,3},{3,2},{3,3},{4,2},{4,3},
		 {5,2},{5,3},{6,2},{6,3},{7,2},{7,3}};
		
	/**With 2bpp, the index for what byte to change and at what bitplaces within it
	 *  is in this array*/
	public static final int[][] TWOBPPI =
		{{0,0},{0,1},{1,0},{1,1},{2,0},{2,1},{3,0},{3,1},{4,0},{4,1},{5,0},{5,1},{6,0},{6,1},
		 {7,0},{7,1}};
		 
	private ManipLite() {
		
	}
		
	/**Takes a set of pixels and generates a byte[] that has the index of the 
	 *  pixels of the raster, in terms of the index numbers of its color in
	 *  the palette array inputed.*/
	public static byte[] index(byte[] pixels, int[] pal, boolean fourbpp) {
		int raster_size, palette_size;
		if(fourbpp) {
			raster_size = FOURBPP_RASTER_SIZE;
			palette_size = FOURBPP_PALETTE_SIZE;
		}
		else {
			raster_size = TWOBPP_RASTER_SIZE;
			palette_size = TWOBPP_PALETTE_SIZE;
		}
		byte[] ret = new byte[raster_size];
		int pos, r, g, b, rgb;
		for(int i = 0;i < raster_size;i++) {
			// Pixels are 4-byte ABGR, as convertToABGR produces, so offset 0 is alpha and is
			// skipped. The pixels array needs at least 4 * raster_size bytes.
			pos = 4*i;
			b = Byte.toUnsignedInt(pixels[pos+1]);
			g = Byte.toUnsignedInt(pixels[pos+2]);
			r = Byte.toUnsignedInt(pixels[pos+3]);
			rgb = toRGB9(r, g, b);
			// The first matching entry wins, and a color found in no entry leaves index 0. s %
			// palette_size gives the index within its own palette, e.g. s = 20 gives 4.
			for(int s = 0;s < pal.length;s++) {
				if(pal[s] == rgb) {
					ret[i] = (byte) (s % palette_size);
					break;
				}
			}
		}
		return(ret);
	}
	
	/**
	 * Splits a row-major index raster 128 pixels wide into 8*8 blocks, numbered left to right, 16
	 * per block row. 4bpp reads 4096 indices (32 rows, 64 blocks) and 2bpp reads 8192 (64 rows,
	 * 128 blocks). Example: i = 130 is row 1, column 2 of block 0, and i = 1024 starts block 16.
	 */
	public static byte[][][] get8x8(byte[] pixels, boolean fourbpp) {
		int raster_size, block_count;
		if(fourbpp) {
			raster_size = FOURBPP_RASTER_SIZE;
			block_count = FOURBPP_BLOCK_COUNT;
		}
		else {
			raster_size = TWOBPP_RASTER_SIZE;
			block_count = TWOBPP_BLOCK_COUNT;
		}
		
		int largeCol = 0, intRow = 0, intCol = 0, index = 0;
		byte[][][] eightbyeight = 
			new byte[block_count][8][8];
		for(int i = 0;i < raster_size;i++) {
			
			eightbyeight[index][intRow][intCol] = pixels[i];
			
			// Logic to progress the corresponding 4bpp img pixel index
			intCol++;
			if(intCol == 8) {
				index++;
				largeCol++;
				intCol = 0;
				// One 128-pixel line has crossed all 16 blocks of this block row, so step back to
				// its first block for the next pixel row.
				if(largeCol == 16) {
					index = index - 16;
					largeCol = 0;
					intRow++;
					// After 8 pixel rows the block row is complete, so move on to the next 16
					// blocks.
					if(intRow == 8) {
						index = index + 16;
						intRow = 0;
					}
				}
			}
		}
		return(eightbyeight);
	}
	
	/**Combines the functionality of both {@link #get8x8(byte[], boolean)} and
	 *  {@link #index(byte[], int[], boolean)}.*/
	public static byte[][][] indexAnd8x8(byte[] pixels, int[] palette, 
										 boolean fourbpp) {
		return(get8x8(index(pixels, palette, fourbpp), fourbpp));
	}
	
	/**Converts the raw byte SNES palette data from the SNES sprite file to 
	 *  a simple byte[NUM_COLORS_IN_ALL_PALETTES][3].*/
	public static byte[][] getPal(byte[] pal, boolean fourbpp) {
		int palette_size, super_pal_size;
		if(fourbpp) {
			palette_size = FOURBPP_PALETTE_SIZE;
			super_pal_size = FOURBPP_ALL_PALETTES_SIZE;
		}
		else {
			palette_size = TWOBPP_PALETTE_SIZE;
			super_pal_size = TWOBPP_ALL_PALETTES_SIZE;
		}
		byte[][] ret = new byte[super_pal_size][3];
		// Slots at multiples of palette_size read no input and stay {0,0,0}. Every other slot
		// takes the next 2 bytes, so 48 slots need 90 bytes. Example: slot 17 is the 16th color
		// read, from bytes 30 and 31.
		int pos, byteLoc = 1;
		for(int i = 0;i < super_pal_size;i++) {
			if((i%palette_size) == 0) {
				ret[0][0] = 0;
				ret[0][1] = 0;
				ret[0][2] = 0;
			}
			else {
				pos = 2*byteLoc++ - 2;
				ret[i] = getRGB(pal[pos], pal[pos+1]);
			}
		}
		return(ret);
	}
	
	/**Takes the least significant and most significant bits, respectively, of
	 *  an SNES palette color and returns simple RGB8 color values.*/
	public static byte[] getRGB(byte c555a, byte c555b) {
		byte[] ret = new byte[3];
		short color = 0;
		// Little-endian 15-bit color: red in bits 0-4, green in 5-9, blue in 10-14, and bit 15 is
		// dropped. Each 5-bit value is scaled by 8 to 0..248, e.g. bytes 0x1F,0x00 give {248,0,0}.
		// Values of 128 and up read as negative Java bytes.
		color = (short) Byte.toUnsignedInt(c555b);
		color = (short) ((color << 8) | Byte.toUnsignedInt(c555a));
		
		ret[0] = (byte) ((((color >> 0) & 0x1F)) << 3);
		ret[1] = (byte) ((((color >> 5) & 0x1F)) << 3);
		ret[2] = (byte) ((((color >> 10) & 0x1F)) << 3);
		
		return(ret);
	}
	
	/**See {@link #getRGB(byte, byte)}, except this simplifies it by inputing
	 *  an array.*/
	public static byte[] getRGB(byte[] c555) {
		return(getRGB(c555[0], c555[1]));
	}
	
	/**Simply writes the array of 8*8 images to a byte[], readable to a GBA
	 *  sprite sheet file.
	 *  
	 *  Indices from left to right (for [4][4] images) 
	 *  
	 *  [x][y],[x2][y2]
	 *  
	 *  [x3][y3],[x4][y4]*/
	public static byte[] export8x8ToSPR(byte[][][] eightbyeight, boolean fourbpp) {
		int data_size, block_count, block_size;
		int[][] bitpixels;
		if(fourbpp) {
			data_size = FOURBPP_DATA_SIZE;
			block_count = FOURBPP_BLOCK_COUNT;
			block_size = FOURBPP_BLOCK_SIZE;
			bitpixels = FOURBPPI;
		}
		else {
			data_size = TWOBPP_DATA_SIZE;
			block_count = TWOBPP_BLOCK_COUNT;
			block_size = TWOBPP_BLOCK_SIZE;
			bitpixels = TWOBPPI;
		}
		byte[] ret = new byte[data_size];
		byte b, byteX;
		int pos = 0, row, plane;
		boolean bitOn;
		// Each output byte holds one row of one bitplane, with column 0 in the most significant
		// bit. The table writes planes 0 and 1 interleaved for rows 0-7, then planes 2 and 3. 2bpp
		// stops after the first 16 bytes, so only the low two bits of each index reach the output.
		for(int i = 0;i < block_count;i++) {
			for(int j = 0;j < block_size;j++) {
				b = 0;
				for(int k = 0;k < 8;k++) {
					row = bitpixels[j][0];
					plane = bitpixels[j][1];
					byteX = eightbyeight[i][row][k];
					// Plane is at most 3, so the masked value is never negative and > 0 tests the
					// bit.
					bitOn = (byteX & (1 << plane)) > 0;
					b <<= 1;
					if(bitOn) {
						b |= 1;
					}
					
					
				}
				ret[pos++] = b;
			}
		}
		return(ret);
	}
	
	/**Rounds each color channel of the palette values down to a multiple
	 *  of 8, the precision of the 5 bits per channel sprite colors.*/
	public static int[] roundPalette(int[] pal) {
		int[] ret = new int[pal.length];
		int r, g, b, cur;
		for(int i = 0;i < pal.length;i++) {
			cur = pal[i];
			// Unpacks the decimal form from toRGB9, e.g. 255128064 gives r=255, g=128, b=64, which
			// is stored back as 248128064.
			r = cur / 1000000;
			g = (cur % 1000000) / 1000;
			b = cur % 1000;
			
			r = roundVal(r);
			g = roundVal(g);
			b = roundVal(b);
			
			ret[i] = toRGB9(r, g, b);
		}
		return(ret);
	}
	
	/**
	 * Every byte is rounded, alpha included. Bytes are read unsigned, so 0xFF becomes 248.
	 */
	public static byte[] roundRaster(byte[] raster) {
		byte[] ret = new byte[raster.length];
		int v;
		for(int i = 0; i < raster.length; i++) {
			v = Byte.toUnsignedInt(raster[i]);
			v = roundVal(v);				
			ret[i] = (byte) v;
		}
		return(ret);
	}
	
	public static int roundVal(int v) {
		int ret;
		// Integer division truncates toward zero: 255 gives 248, 7 gives 0, and -9 gives -8.
		ret = (v/8)*8;
		return(ret);
	}
	
	/**Takes an RGB8 color and returns the number in the format used by the 
	 *  {@code roundPalette} and {@code toRGB9} methods.*/
	public static int toRGB9(int r, int g, int b) {
		r = roundVal(r);
		g = roundVal(g);
		b = roundVal(b);
		// Three decimal digits per channel, so the largest result, 248248248, fits an int.
		// Example: (200, 100, 50) rounds to (200, 96, 48) and packs to 200096048.
		return(r*1000000 + g*1000 + b);
	}
	
	/**Converts a {@link java.awt.image.BufferedImage} to
	 *  {@link java.awt.image.BufferedImage#TYPE_4BYTE_ABGR}. Returns 
	 *  new converted image.*/
	public static BufferedImage convertToABGR(BufferedImage img) {
		BufferedImage ret = null;
		ret = new BufferedImage(img.getWidth(), 
								img.getHeight(),
								BufferedImage.TYPE_4BYTE_ABGR);
		// A null profile converts into ret's own color model. The result is a byte raster of
		// A,B,G,R per pixel, which index and the palette readers rely on.
		ColorConvertOp rgb = new ColorConvertOp(null);
		rgb.filter(img, ret);
		return(ret);
	}
	
	public static byte[] getImageRaster(BufferedImage img) {
		// The raster must be byte-backed, such as TYPE_4BYTE_ABGR, or the cast fails. The returned
		// array is the image's own buffer, so writing to it changes the image.
		byte[] pixels = 
			((DataBufferByte) img.getRaster().getDataBuffer()).getData(); 
		return(pixels);
	}
	
	public static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] ret = new byte[(int) file.length()];
		try(FileInputStream input = new FileInputStream(file)) {
			input.read(ret);
		} 
		catch (FileNotFoundException e) {
			throw(e);
		}
		catch (IOException e) {
			throw(e);
		}
		return(ret);
	}
	
	public static void writeFile(byte[] map, String loc) throws IOException {
		try(FileOutputStream fileOutputStream = new FileOutputStream(loc)) {
		    fileOutputStream.write(map);
		}
	}
	
	/**Tests to see if a file matches the specified extension.*/
	public static boolean testFileType(String fileName, String type) {
		String filesType = getFileType(fileName);
		
		return(filesType.equalsIgnoreCase(type));
	}
	
	/**See {@link #testFileType(String, String)}, except this method
	 *  will test for a {@code String[]} of file types.*/
	public static boolean testFileType(String fileName, String[] type) {
		String filesType = getFileType(fileName);
		
		boolean match = false;
		// Every entry is compared, and an empty array returns false.
		for(String t : type) {
			if(filesType.equalsIgnoreCase(t)) match = true;
		}
		
		return(match);
	}

	/**Gets the file extension from the inputed file name.*/
	public static String getFileType(String fileName) {
		// With no dot, lastIndexOf gives -1 and the whole name is returned. "a.b.png" gives "png".
		String ret = fileName.substring(fileName.lastIndexOf(".") + 1);
		
		return(ret);
	}
	
	public static byte[][] convertArray(int[][] values) {
		// Row length comes from values[0], so values must not be empty and every row must be at
		// least that long. Each value keeps only its low 8 bits, e.g. 200 becomes -56.
		byte[][] ret = new byte[values.length][values[0].length];
		for(int i = 0;i < ret.length;i++) {
			for(int j = 0;j < ret[i].length;j++) {
				ret[i][j] = (byte) values[i][j];
			}
		}
		return(ret);
	}
	
}
