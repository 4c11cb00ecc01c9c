/*
 * Reads a PNG palette image and turns each pixel into a 15-bit color, both as text and as a binary
 * file. The image is first redrawn into a 4-byte ABGR image, so the raster has one fixed byte
 * layout whatever the PNG's own type. Pixels are then read in raster order.
 */
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Prints every palette pixel as $RRGGBB, sixteen per %col(...) line, and packs each into a 15-bit
 * BGR word in palRet, which is written to the palette's folder as a .pal file.
 */
public class ImageToPal {
    public static void main(String[] args) throws IOException {
        String folder = "C:\\Users\\Sam\\Dropbox\\Arrows\\";
        String palFile = "starfield";
        String suffix = " pal";
        String ext = "pal";
        
        BufferedImage paletteImg = readIMG(folder + palFile + suffix + ".png");
        BufferedImage temp = new BufferedImage(paletteImg.getWidth(), paletteImg.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        ColorConvertOp rgb = new ColorConvertOp(null);
        // Drawing into the ABGR destination fixes the byte order that the loop below indexes.
        rgb.filter(paletteImg, temp);
        byte[] palRaster = ((DataBufferByte) temp.getRaster().getDataBuffer()).getData();
        
        int i,j,r,g,b,retL = palRaster.length;
        short bgr;
        // Each pixel takes 4 raster bytes in and 2 bytes out, so a 16-pixel palette gives 64
        // raster bytes and a 32-byte file.
        ByteBuffer palRet = ByteBuffer.allocate(retL/2);
        // raster is ABGR, 4 bytes per pixel
        for (i = 0, j = 0; i < retL; i += 4, j++) {
        	// In ABGR order, index i holds alpha, which is ignored; i+1 holds blue, i+2 green and
        	// i+3 red.
        	r = Byte.toUnsignedInt(palRaster[i+3]);
        	g = Byte.toUnsignedInt(palRaster[i+2]);
        	b = Byte.toUnsignedInt(palRaster[i+1]);
        	
            // pack into 15-bit BGR (5 bits per channel)
            bgr = (short)( 	(b/8)<<10 |
            				(g/8)<<5 |
            				(r/8)<<0 );
            
            // Groups of sixteen colors open with "%col(" and close with ")"; after the eighth
            // color the line continues with a backslash, newline and tab.
            if (j%16 == 0) {System.out.print("%col(");}
            System.out.print(String.format("$%02X%02X%02X",r,g,b));
            if (j%16 == 15) {System.out.print(")\n");} 
            else if (j%16 == 7) { System.out.print(",\\\n\t");}
            	else {System.out.print(", ");}
            // Dividing by 8 keeps the top 5 bits, so r=255, g=128, b=0 packs to 0x021F; reversing
            // the bytes stores it as 1F 02, little-endian, because ByteBuffer writes big-endian by
            // default.
            palRet.putShort(j * 2,Short.reverseBytes(bgr));
        }
        // The output goes beside the input, named without the " pal" suffix.
        writeFile(palRet.array(), folder + palFile + "." + ext);
    }

    public static void writeFile(byte[] map, String loc) throws IOException {
        // An existing file at the location is overwritten.
        try (FileOutputStream fileOutputStream = new FileOutputStream(loc)) {
            fileOutputStream.write(map);
        }
    }

    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] ret = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(ret);
        } catch (FileNotFoundException e) { throw e; } catch (IOException e) { throw e; }
        return ret;
    }

    /**
     * Returns null after printing the stack trace when reading fails; ImageIO.read also returns
     * null when no reader handles the file, and main uses the result directly.
     */
    public static BufferedImage readIMG(String imgName) {
        BufferedImage imgRead = null;
        try {
            imgRead = ImageIO.read(new File(imgName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgRead;
    }
}
