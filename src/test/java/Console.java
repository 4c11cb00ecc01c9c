import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program's main as a user would and returns what it printed. */
class Console {
	interface Program {
		void main(String[] args) throws Exception;
	}

	static String run(Program program) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out));
		try {
			program.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}
}
