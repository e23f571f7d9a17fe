/*
 * Collects log and statistics text in two shared static buffers, ending each appended entry with a
 * newline.
 */
package app.debugreport;

public final class DebugLogBuffer {

  public static final DebugLogBuffer INSTANCE=null;

  public static StringBuilder logBuffer=new StringBuilder();
  public static StringBuilder statBuffer=new StringBuilder();

  public static final void appendLog(String s) {
    logBuffer.append(s).append("\n");
  }

  public static final void appendStat(String s) {
    statBuffer.append(s).append("\n");
  }

}
