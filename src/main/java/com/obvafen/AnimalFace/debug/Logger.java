/*
 * Routes messages by level to Android's Log and a terminal helper, and optionally appends them to
 * a timestamped text file in a cache directory. It also turns throwables into multi-line reports
 * and gathers a device bug report through a shell. One instance from newInstance holds the context
 * that the directory lookup and broadcasts depend on. Every level helper funnels into log, which
 * picks the Log call and terminal state code. When file output is on, log then hands the message
 * to writeToFile, which finds its file through getFileDirection, getRootDirection and
 * getDiskCacheDir.
 */
package com.obvafen.AnimalFace.debug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	
	/**
	 * Stays null until newInstance first runs; after that, every call returns this one object.
	 */
	private static Logger instance = null;
	
	public static final int LOG_LEVEL_OFF = 0;
	public static final int LOG_LEVEL_ERROR = 1;
	public static final int LOG_LEVEL_INFO = 2;
	public static final int LOG_LEVEL_DEBUG = 3;
	public static final int LOG_LEVEL_VERBOSE = 4;
	/**
	 * This threshold is compared in log, and since it equals the highest level, every level from 0
	 * to 4 passes.
	 */
	public static final int CURRENT_LOG_LEVEL = LOG_LEVEL_VERBOSE;
	public static final String APP_ID = "AnimalFace";	
	
	public String logDir = "logs";
	/**
	 * The pattern gives day, month, two-digit year, hour and minute with no separators, so the
	 * file name carries the minute the logger was built.
	 */
	private SimpleDateFormat logFileFormat = new SimpleDateFormat("dMMyyHHmm");
	private String logFilePrefix = logFileFormat.format(new Date());
	/**
	 * Built once when the object is created. The leading slash does no harm, because new
	 * File(parent, child) resolves it under the parent directory.
	 */
	public String logFileName =  "/" + APP_ID + logFilePrefix + "Log.txt" ;
	/**
	 * Set from the debugOnline flag; while it is false, log never touches the file system.
	 */
	public boolean writeLogsToFile = false;
	
	public Context mContext;
	
	
	private Logger(Context context, boolean debugOnline){
		mContext = context;
		writeLogsToFile = debugOnline;
	}
	
	public static Logger newInstance(Context context, boolean debugOnline){
		// Later calls return the first instance unchanged and ignore their own context and
		// debugOnline arguments.
		if(instance == null)
			instance = new Logger(context, debugOnline);
		return instance;
	}
			  
	public void init(){
		logFilePrefix = logFileFormat.format(new Date());
		// Records a verbose start entry through log, so it reaches the same outputs as any other
		// message.
		verbose(APP_ID, "Starting new Activity of App");
	}
	
	public void log(String classId, String msg, int logLevel){
		
		// Any level above CURRENT_LOG_LEVEL is dropped before anything is output.
		if (logLevel <= CURRENT_LOG_LEVEL) {
			// terminal states: 1 - work, 2 - error, 3 - complete
			switch (logLevel) {
			case LOG_LEVEL_VERBOSE:
				Log.v(classId, msg);
				sendToTerminal(classId + ": " + msg, - 1f , 1);
				break;
			// Debug messages make no Log call; they reach only the terminal helper and, when
			// enabled, the file.
			case LOG_LEVEL_DEBUG:
				sendToTerminal(classId + ": " + msg, - 1f , 1);
				break;
			case LOG_LEVEL_INFO:
				Log.i(classId, msg);
				sendToTerminal(classId + ": " + msg, - 1f , 3);
				break;
			case LOG_LEVEL_ERROR:
				Log.e(classId, msg);
				sendToTerminal(classId + ": " + msg, - 1f , 2);
				break;
			// LOG_LEVEL_OFF and unknown levels produce no Log or terminal output, but the file
			// write after the switch still runs for them when enabled.
			case LOG_LEVEL_OFF:
			default:
				//do nothing
				break;
			}
			//send log to file
			if(writeLogsToFile)
				writeToFile(classId, msg);
		}
	}	

	public void writeToFile(String classId, String msg) {
		try {
			File file = getFileDirection();
			// Opens in append mode with an 8192-character buffer, so each call adds one line after
			// earlier ones; the file is reopened and closed for every message.
			PrintWriter logFileToSubmit = new PrintWriter(new BufferedWriter(
					new FileWriter(file, true), 8192));
			logFileToSubmit.println(APP_ID+
							" " + new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date()) + 
							" " + classId + " : " + msg);
			logFileToSubmit.flush();
			logFileToSubmit.close();
		} catch (Exception e) {
			// Any failure, such as an unwritable directory, is printed and swallowed, so logging
			// never throws into the caller.
			e.printStackTrace();
		}
	}

	public File getFileDirection(){
		File root = getRootDirection();
		// Creates any missing directories first; FileWriter then creates the file itself.
		root.mkdirs();
		return new File (root, logFileName);
	}
	
	public File getRootDirection(){
		return getDiskCacheDir(mContext, logDir);
	}
	
	public static File getDiskCacheDir(Context context, String uniqueName) {
	    // Check if media is mounted or storage is built-in, if so, try and use external cache dir
	    // otherwise use internal cache dir
		File file;
		// Without a context, uniqueName is ignored and output goes to a fixed Logger folder at the
		// external storage root.
		if(context == null)
			file = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Logger");
		else
		{
		    // The external cache is chosen when storage is mounted or not removable, otherwise the
		    // internal cache. For example, mounted storage with uniqueName logs gives the external
		    // cache path plus /logs.
		    final String cachePath =
		    		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
		            !isExternalStorageRemovable() ? getExternalCacheDir(context).getPath() :
				        context.getCacheDir().getPath();				
			file = new File(cachePath + File.separator + uniqueName);
		}
		return file;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		// On API 9 and below, no query is made and storage counts as removable, so the external
		// cache is then used only when mounted.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			return Environment.isExternalStorageRemovable();
		return true;
	}
    
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheDir(Context context) {
		File file;
		// From API 9 the platform call is used; older versions build the same path by hand under
		// the external storage root.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			file = context.getExternalCacheDir();
		else {
			final String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			file = new File (Environment.getExternalStorageDirectory().getPath() + cacheDir);
		
		}
		return file;
	}
	
	
	public void verbose(String classId, String msg){
		log(classId, msg, LOG_LEVEL_VERBOSE);
	}
	
	public void debug(String classId, String msg){
		log(classId, msg, LOG_LEVEL_DEBUG);
	}
	
	public void error(String classId, String msg){
		log(classId, msg, LOG_LEVEL_ERROR);
	}
	
	public void error(String classId, Throwable throwable){
		// parceError expands the throwable into a multi-line report, which is then logged at error
		// level.
		log(classId, parceError(throwable), LOG_LEVEL_ERROR);
	}
	
	public void info(String classId, String msg){
		log(classId, msg, LOG_LEVEL_INFO);
	}
	
	public void activity(String classId, String msg){
		log(classId, msg, LOG_LEVEL_VERBOSE);
	}
	public void activity(Context act, String msg){
		// Uses the caller's simple class name as the log tag.
		log(act.getClass().getSimpleName(), msg, LOG_LEVEL_VERBOSE);
	}	
	
	
	public void sendToTerminal(String msg, float percent){
		sendToTerminal(msg, percent, 1);
	}
	
	/**
	 * Packs the text, a progress percent and a state code into a terminal.SEND intent; log always
	 * passes -1 as the percent.
	 */
	public void sendToTerminal(String msg, float percent, int state){
		Intent terminalIntent = new Intent();
		terminalIntent.setAction("terminal.SEND");
		terminalIntent.putExtra("termApp", APP_ID);
		terminalIntent.putExtra("termText", msg);
		terminalIntent.putExtra("termPercent", percent);
		terminalIntent.putExtra("termState", state);
	}
	
	
	public void bugReportToTerminal(String msg){
		bugReportToTerminal(msg, null);
	}
	
	public void bugReportToTerminal(String msg, File issueReport){
		Intent terminalIntent = new Intent();
		terminalIntent.setAction("terminal.REPORT");
		terminalIntent.putExtra("termApp", APP_ID);
		terminalIntent.putExtra("termText", msg);
		// The file extra is attached only when a report file is given, and mContext must be
		// non-null for the broadcast below.
		if(issueReport != null)
			terminalIntent.putExtra("termFile", issueReport);
	
		mContext.sendBroadcast(terminalIntent);
	}
	
	
	/**
	 * The report lists the message, then the whole cause chain with stack traces, then the
	 * exception's toString, then its own stack trace. Each block ends with a line holding one
	 * space.
	 */
	public String parceError(Throwable throwable){
		String bug = "**************************\n";
		if(throwable.getMessage()!=null)
			bug += "Message: " + throwable.getMessage() + "\n \n";
		bug = getCause(throwable, bug);
		if(throwable.toString()!=null)
			bug += "Exception: " + throwable.toString() + "\n \n";
		if(throwable.getStackTrace()!=null && throwable.getStackTrace().length>0){
			StackTraceElement [] stack = throwable.getStackTrace();
			bug+="StackTrace: " + "\n";
			for(StackTraceElement element: stack)
				bug+=element.toString() + "\n";
			bug+="\n \n";
		}
			
		return bug;
	}
	
	/**
	 * Appends the direct cause and its stack, then recurses while that cause has a further one.
	 * For A caused by B caused by C, the first call adds B, the recursive call adds C and stops.
	 */
	private String getCause(Throwable throwable, String bug){
		  Throwable cause = throwable.getCause();
		  if(cause!=null){
			  bug+="Cause: " + cause + "\n \n";
			  if(cause.getStackTrace().length>0){
				  StackTraceElement [] stack = cause.getStackTrace();
				  bug+="StackTrace: " + "\n";
				  for(StackTraceElement element: stack)
					  bug+=element.toString() + "\n";
				  bug+="\n \n";
			  }
		  }
		    
		  // Walk down the cause chain
		  if (cause != null && cause.getCause() != null) {
			  return getCause(cause, bug);
		  }else
		    return bug; 
	}
	
	
	
	 
	/**
	 * Writes dumpstate, dumpsys and logcat output to an IssueReport cache folder and joins them
	 * into one timestamped .rtf report. It then deletes the three partial files, blocking until
	 * the shell is done.
	 */
	public void submitBugreport() throws IOException, InterruptedException{
		  File bugreport = getDiskCacheDir(mContext, "IssueReport");
		  bugreport.mkdirs();
		  File[] fileList = {new File(bugreport.getPath()+"/dumpstate.txt"),
			  		   	 new File(bugreport.getPath()+"/dumpsys.txt"),
			  		   	 new File(bugreport.getPath()+"/Log.txt"),
			  		   	 new File(bugreport.getPath()+"/" + new SimpleDateFormat("dMMyyHHmm").format(new Date()) + "bugreport.rtf")};
		  // The report file is created up front; the cat redirection later overwrites it with the
		  // joined output.
		  fileList[3].createNewFile();
		  String[] commands = {"dumpstate > " + fileList[0].getPath(),
				  			   "dumpsys > " +fileList[1].getPath(),
				  			   "logcat -d > " +fileList[2].getPath(),
				  			   "cat " +fileList[0].getPath()+ " " +
								     fileList[1].getPath()+ " " +
								     fileList[2].getPath()+ " > "+ 
								     fileList[3].getPath()
							  };
		     
		  // Commands go through the shell's standard input, so sh, not exec, interprets the >
		  // redirections.
		  Process p = Runtime.getRuntime().exec("/system/bin/sh -");
		  DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
		   for (String tmpCmd : commands) {
		      os.writeBytes(tmpCmd+"\n");
		   }
		   // The shell ends at exit once it has run every command, so the files are complete.
		   os.writeBytes("exit\n");
		   os.close();
		   // Blocks the calling thread until the shell process has exited.
		   p.waitFor();
		   
		   // Stops before the last index, so only the joined report remains.
		   for(int i = 0; i < fileList.length-1; i++)
			   fileList[i].delete();
	  }
}
