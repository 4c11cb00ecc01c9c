/**
 * Prints 1C00 through 1FFE in hex, thirty-two per line, after a leading newline.
 */
public class MakeThing {
	
	public static void main(String[] args) {
		int i,base = 0x1C00,max = 1023;
		for (i = 0; i < max; i++) {
			if (i%0x20==0)
				System.out.println();
			System.out.print(String.format("%X ",(base | i)));
		}
	}
}
