// Stand-in for spritemanipulator.BetterJFileChooser, a class from another library that can't be
// had here: a JFileChooser with the one extra member PrineNor calls.
package spritemanipulator;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class BetterJFileChooser extends JFileChooser {

	/**Removes every choosable file filter, the accept-all filter included.*/
	public void removeAllFilters() {
		for (FileFilter f : getChoosableFileFilters()) {
			removeChoosableFileFilter(f);
		}
	}
}
