import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A PrintStream that prefixes every printed string with the current date and time.
 */
public class Logger extends PrintStream {
	private Date date = new Date();// the date for logging
	
	//format
	private final DateFormat df = new SimpleDateFormat();
	
	public Logger(OutputStream out) {
		super(out);
	}

	@Override
	public void print(String msg) {
		// update date to current time
		date = new Date();
		
		// Only print(String) adds the prefix; other overloads and raw writes, such as the
		// compiler's PrintWriter output, pass through unprefixed.
		super.print("[" + df.format(date) + "]: " + msg);
	}
}
