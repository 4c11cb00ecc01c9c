/*
 * Checks ManipLite's steps on small hand-made inputs. ABGR pixels become palette indexes, a
 * 128-pixel-wide raster is cut into 8x8 blocks, blocks are packed as interleaved bit planes, and
 * 15-bit colours are decoded into palettes whose slot 0 is black.
 */
package prineNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class ManipLiteTest {

	/**
	 * Pixel i takes four bytes; byte 4i stays 0, and the next three hold blue, green and red.
	 */
	private static void setPixel(byte[] abgr, int i, int r, int g, int b) {
		abgr[4 * i + 1] = (byte) b;
		abgr[4 * i + 2] = (byte) g;
		abgr[4 * i + 3] = (byte) r;
	}

	@Test
	public void tileRules() {
		// index: the first matching slot, within its own palette; rounding to 5 bits; unknown is 0
		int[] pal = new int[ManipLite.FOURBPP_ALL_PALETTES_SIZE];
		pal[0] = ManipLite.toRGB9(255, 255, 255);
		pal[20] = ManipLite.toRGB9(200, 100, 50);
		pal[3] = ManipLite.toRGB9(0, 0, 248);
		pal[35] = pal[3];
		byte[] pixels = new byte[4 * ManipLite.FOURBPP_RASTER_SIZE];
		setPixel(pixels, 0, 205, 101, 55);
		setPixel(pixels, 1, 0, 0, 255);
		setPixel(pixels, 2, 120, 0, 0);
		byte[] idx = ManipLite.index(pixels, pal, true);
		// 205,101,55 and 200,100,50 agree once each channel drops its low three bits; pal[20] is
		// slot 4 of the second palette, so the index is 4.
		assertEquals(4, idx[0]);
		// 255 and 248 share their top five bits.
		assertEquals(3, idx[1]);
		assertEquals(0, idx[2]);

		// get8x8: 16 blocks across a 128-pixel row, 8 rows each
		byte[] raster = new byte[ManipLite.FOURBPP_RASTER_SIZE];
		raster[130] = 1;
		raster[8] = 2;
		raster[1024 + 127] = 3;
		byte[][][] blocks = ManipLite.get8x8(raster, true);
		// Raster byte 130 is row 1, column 2. Byte 1024+127 is row 8, column 127, which is block
		// row 1, column 15, so block 16 + 15 = 31.
		assertEquals(1, blocks[0][1][2]);
		assertEquals(2, blocks[1][0][0]);
		assertEquals(3, blocks[31][0][7]);

		// export: rows of planes 0/1 interleaved, then planes 2/3; 2bpp keeps planes 0/1 only
		blocks = new byte[ManipLite.TWOBPP_BLOCK_COUNT][8][8];
		blocks[0][0][0] = 5;
		blocks[0][1][7] = 10;
		blocks[1][0][0] = 3;
		byte[] four = ManipLite.export8x8ToSPR(blocks, true);
		assertEquals(ManipLite.FOURBPP_DATA_SIZE, four.length);
		// 5 sets planes 0 and 2, and 10 sets planes 1 and 3. So pixel (0,0) sets bit 0x80 of bytes
		// 0 and 16, and pixel (7,1) sets bit 0x01 of bytes 3 and 19.
		assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 1}, new byte[] {four[0], four[1], four[2], four[3]});
		assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 1}, new byte[] {four[16], four[17], four[18], four[19]});
		// Value 3 sets planes 0 and 1 of block 1, which starts at byte 32 in 4bpp and at byte 16
		// in 2bpp.
		assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x80}, new byte[] {four[32], four[33]});
		byte[] two = ManipLite.export8x8ToSPR(blocks, false);
		assertEquals(ManipLite.TWOBPP_DATA_SIZE, two.length);
		assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 1}, new byte[] {two[0], two[1], two[2], two[3]});
		assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x80}, new byte[] {two[16], two[17]});
	}

	@Test
	public void paletteDecoding() {
		byte[] data = new byte[90];
		data[0] = 0x41;
		data[1] = 0x7C;
		data[2] = 0x1F;
		data[30] = (byte) 0xFF;
		data[31] = (byte) 0xFF;
		// Colours are read two bytes each into slots 1 to 15 of each palette while slot 0 stays
		// black, so bytes 0-1 fill pal[1] and bytes 30-31 fill pal[17].
		byte[][] pal = ManipLite.getPal(data, true);
		assertEquals(ManipLite.FOURBPP_ALL_PALETTES_SIZE, pal.length);
		assertArrayEquals(new byte[] {0, 0, 0}, pal[0]);
		assertArrayEquals(new byte[] {8, 16, (byte) 248}, pal[1]);
		assertArrayEquals(new byte[] {(byte) 248, 0, 0}, pal[2]);
		assertArrayEquals(new byte[] {0, 0, 0}, pal[16]);
		// The 5-bit fields are scaled by 8: 0x7C41 has red 1, green 2 and blue 31, giving 8, 16
		// and 248, and 0xFFFF still gives 248 in each channel.
		assertArrayEquals(new byte[] {(byte) 248, (byte) 248, (byte) 248}, pal[17]);
		assertArrayEquals(new byte[] {8, 16, (byte) 248}, ManipLite.getRGB(new byte[] {0x41, 0x7C}));
	}
}
