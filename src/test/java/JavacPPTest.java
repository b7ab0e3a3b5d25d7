/*
 * Tests the JavacPP command-line tool end to end by launching it in a separate JVM inside a
 * per-test temporary folder, then checking its standard output and the class files it leaves
 * there. Each test lays out sources with write, calls run with the source, library and output
 * folder arguments, and checks results with exists. The last test drives Logger directly against
 * an in-memory stream instead.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavacPPTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	// runs the tool as its users do, in the temporary folder, and returns its standard output
	private String run(String... args) throws Exception {
		// The class path must be absolute because the child process runs with the temporary folder
		// as its working directory, where target/classes would not resolve.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "JavacPP");
		pb.command().addAll(java.util.Arrays.asList(args));
		Process p = pb.directory(tmp.getRoot()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Standard output is read to the end before waitFor, so a full pipe cannot stall the
		// child; standard error is inherited and never captured.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
	
	private void write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		// Creates package folders such as src/b/c before the file is written.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}
	
	private boolean exists(String path) {
		return new File(tmp.getRoot(), path).exists();
	}
	
	@Test
	public void compilesEveryFileIntoPackageFolders() throws Exception {
		write("src/a/A.java", "package a;\npublic class A {}\n");
		write("src/b/c/B.java", "package b.c;\npublic class B extends a.A {}\n");
		write("src/a/a.properties", "k=v\n");
		tmp.newFolder("out");
		String out = run("src", "lib", "out");
		// No lib folder exists in this test, and the expected build line shows the class path as
		// just the current folder.
		assertTrue(out, out.contains("build arguments: \n\t-d out -cp . -sourcepath "));
		assertTrue(out, out.contains("compiling...\n[") && out.contains("]: ----------------------------------------\n"));
		assertTrue(out, out.contains("]: compiled 2 classes in ") && out.contains("]: compilation complete.\n"));
		// The output folder was created beforehand, so no creation message may appear.
		assertFalse(out, out.contains("creating output folder"));
		assertTrue(exists("out/a/A.class") && exists("out/b/c/B.class"));
	}
	
	@Test
	public void createsMissingOutputFolder() throws Exception {
		write("src/A.java", "public class A {}\n");
		String out = run("src", "lib", "out");
		assertTrue(out, out.contains("]: creating output folder: out\n"));
		assertTrue(exists("out/A.class"));
	}
	
	@Test
	public void compilesAgainstLibraryJars() throws Exception {
		write("libsrc/lib/L.java", "package lib;\npublic class L { public static int v = 1; }\n");
		// The library is compiled first so its class file can be packed into lib/l.jar below.
		run("libsrc", "none", "libout");
		tmp.newFolder("lib");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(tmp.getRoot(), "lib/l.jar")))) {
			jar.putNextEntry(new ZipEntry("lib/L.class"));
			jar.write(Files.readAllBytes(new File(tmp.getRoot(), "libout/lib/L.class").toPath()));
		}
		write("src/U.java", "public class U { int x = lib.L.v; }\n");
		String out = run("src", "lib", "out");
		// The class path lists the library folder and then each jar, each entry followed by the
		// platform path separator.
		assertTrue(out, out.contains(" -cp lib" + File.pathSeparator + "lib/l.jar" + File.pathSeparator + " "));
		assertTrue(out, exists("out/U.class"));
	}
	
	@Test
	public void refusesBadArguments() throws Exception {
		String out = run("src", "lib");
		// Two arguments are too few; (?s) lets the trailing .* span any further lines.
		assertTrue(out, out.matches("(?s)\\[[^\\]]+\\]: invalid arguments!\n\\[[^\\]]+\\]: usage: <srcdir> <libdir> <destdir>\n.*"));
		out = run("missing", "lib", "out");
		assertTrue(out, out.contains("]: source directory missing does not exist!\n"));
		assertFalse(out, out.contains("compiling...") || exists("out"));
	}
	
	@Test
	public void reportsCompileErrorsOnStandardOutput() throws Exception {
		write("src/Bad.java", "public class Bad {\n\tint x = y;\n}\n");
		String out = run("src", "lib", "out");
		// Only standard output is captured, so the compiler's diagnostic must arrive there to
		// match.
		assertTrue(out, out.contains("\nsrc/Bad.java:2: error: cannot find symbol\n"));
		assertTrue(out, out.contains("]: compilation failed!\n") && !out.contains("compilation complete."));
		assertFalse(exists("out/Bad.class"));
	}
	
	@Test
	public void loggerStampsPrintedStringsOnly() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Logger logger = new Logger(bytes);
		logger.println("one");
		logger.print("two");
		logger.write('!');
		logger.flush();
		// The byte written after print gets no stamp of its own, and print adds no newline.
		assertTrue(bytes.toString(), bytes.toString().matches("\\[[^\\]]+\\]: one\n\\[[^\\]]+\\]: two!"));
	}
}
