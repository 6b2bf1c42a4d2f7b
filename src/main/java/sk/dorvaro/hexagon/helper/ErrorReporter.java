/*
 * Records uncaught crashes and hands their stack traces over later. A lazily created singleton
 * sets itself as the process-wide default uncaught-exception handler. On a crash it writes the
 * trace to a time-named file ending in REPORT_SUFFIX in the app's files folder, then passes the
 * crash on to the handler that was set before it. On a later start, hasStoredReports checks for
 * such files, sendReports joins them into one plain-text share and deletes them, and deleteReports
 * only deletes them. init must run before any other instance method, because it sets the context
 * they all read.
 */
package sk.dorvaro.hexagon.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;

/**
 * Stores the stack trace of an uncaught crash in the files folder, so that the next start can
 * offer to send it.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * getReports lists only names with this ending, so other files in the same folder are never
	 * sent or deleted.
	 */
	private static final String REPORT_SUFFIX = ".stacktrace";
	private static ErrorReporter instance;

	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	/**
	 * Synchronized so that two threads asking at once cannot create two instances.
	 */
	public static synchronized ErrorReporter getInstance() {
		if (instance == null)
			instance = new ErrorReporter();
		return instance;
	}

	public void init(Context context) {
		// The application context is kept, not the passed one, so a stored handler does not hold
		// on to a screen.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init a second time would otherwise store this object as its own previous
		// handler, and every crash would recurse without end.
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try {
			// A name built from the current time lets several crashes leave separate files.
			File report = new File(context.getFilesDir(), System.currentTimeMillis() + REPORT_SUFFIX);
			PrintWriter writer = new PrintWriter(new FileOutputStream(report));
			e.printStackTrace(writer);
			writer.close();
		} catch (Exception ex) {
			Log.e("ErrorReporter", "report could not be written", ex);
		}
		// previousHandler stays null when no handler was set before init, and then the crash goes
		// no further.
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, e);
	}

	private File[] getReports() {
		File[] reports = context.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(REPORT_SUFFIX);
			}
		});
		// listFiles gives null when the folder cannot be listed, and an empty array keeps
		// hasStoredReports and both loops working.
		return reports == null ? new File[0] : reports;
	}

	public boolean hasStoredReports() {
		return getReports().length > 0;
	}

	public void sendReports(Context context) {
		StringBuilder text = new StringBuilder();
		for (File report : getReports()) {
			try {
				FileInputStream in = new FileInputStream(report);
				byte[] data = new byte[(int) report.length()];
				in.read(data);
				in.close();
				// Reports are joined in listing order, each followed by a newline.
				text.append(new String(data)).append('\n');
			} catch (Exception e) {
				Log.e("ErrorReporter", "report could not be read", e);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		// The chooser opens from the caller's context, since the stored one is the application's.
		context.startActivity(Intent.createChooser(send, null));
		// Deletion follows the start of the chooser whether or not the user sends, and it also
		// removes a report that could not be read.
		deleteReports();
	}

	public void deleteReports() {
		for (File report : getReports())
			report.delete();
	}
}
