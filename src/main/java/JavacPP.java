import com.sun.tools.javac.Main;

import java.io.File;
import java.io.PrintWriter;

/**
 * JavacPP is a utility to compile Java code without the drama usually associated with more traditional compilation methods.
 * 
 * @category Utility
 */
public class JavacPP {
	// keep track of number of classes compiled
	private static int classCount = 0;
	
	static {
		// route standard output and error through a timestamping Logger
		Logger logger = new Logger(System.out);
		// Runs before main, so even usage errors get timestamps, and error output goes to standard
		// output.
		System.setOut(logger);
		System.setErr(logger);
	}
	
	/**
	 * JavacPP utility that compiles source code into class.<br>
	 * usage: &lt;srcdir&gt; &lt;libdir&gt; &lt;destdir&gt;.<br>
	 * where srcdir is the source directory, libdir is the directory holding library jars,
	 * and destdir is the destination directory.
	 * 
	 * @param args - see summary
	 */
	public static void main(String[] args) {
		if (args.length != 3) {
			System.err.println("invalid arguments!");
			System.err.println("usage: <srcdir> <libdir> <destdir>");
			System.err.println("where <srcdir> is the source directory, and <destdir> is the destination directory.");
			return;
		}
		
		File srcDir = new File(args[0]);
		File libDir = new File(args[1]);
		File outDir = new File(args[2]);
		
		// check directory existence
		if (!srcDir.exists()) {
			System.err.println("source directory " + srcDir.getPath() + " does not exist!");
			return;
		}
		if (!outDir.exists()) {
			System.out.println("creating output folder: " + outDir.getPath());
			outDir.mkdir();
		}
		
		// Timing starts after the directory checks and covers path building and compilation.
		long startTime = System.currentTimeMillis();
		
		String sourcePath = buildSourcepath(srcDir);
		if (compile(sourcePath, srcDir, libDir, outDir) != 0) {
			System.err.println("compilation failed!");
			return;
		}
		
		// get time difference
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		// classCount is only filled while compile lists the source files, so this report must come
		// after compile.
		System.out.println("compiled " + classCount + " classes in " + elapsedTime + "ms");
		System.out.println("compilation complete.");
	}
	
	private static int compile(String sourcePath, File srcDir, File libDir, File outDir) {
		// The whole command line is split on single spaces, so no path given here may contain a
		// space.
		String args = "-d " + outDir.getPath() + " -cp " + buildLibFiles(libDir) + " -sourcepath " + sourcePath + " " + buildSourceFiles(srcDir);
		System.out.println("build arguments: \n\t" + args);
		System.out.println("compiling...");
		System.out.println("----------------------------------------");
		// call compiler
		return Main.compile(args.split(" "), new PrintWriter(System.out));
	}
	
	/**
	 * Returns srcDir and every subdirectory below it, depth first, each followed by the path separator.
	 */
	private static String buildSourcepath(File srcDir) {
		StringBuilder bldr = new StringBuilder();
		bldr.append(srcDir.getPath() + File.pathSeparator);
		
		for (File child : srcDir.listFiles()) {
			if (child.isDirectory()) {
				bldr.append(buildSourcepath(child));
			}
		}
		
		return bldr.toString();
	}
	
	private static String buildLibFiles(File libDir) {
		if (!libDir.exists()) {
			return "."; // if no library exists, then look in the current directory
		}
		
		StringBuilder bldr = new StringBuilder();
		bldr.append(libDir.getPath() + File.pathSeparator);
		
		for (File child : libDir.listFiles()) {
			if (child.getName().endsWith(".jar")) { // only bother with jars
				bldr.append(child.getPath() + File.pathSeparator);
			}
		}
		
		return bldr.toString();
	}
	
	private static String buildSourceFiles(File srcDir) {
		StringBuilder bldr = new StringBuilder();
		
		// Every .java file counts as a class and is passed to the compiler, and subdirectories
		// are walked recursively.
		for (File child : srcDir.listFiles()) {
			if (child.isDirectory()) {
				bldr.append(buildSourceFiles(child));
			} else if (child.getName().endsWith(".java")) {
				// increment class count
				++classCount;
				
				bldr.append(child.getPath() + " ");
			}
		}
		
		return bldr.toString();
	}
}
