/*
 * Reads /proc/stat to estimate CPU load as the share of non-idle ticks between two samples.
 * refresh opens the file, scans its lines and closes it. The aggregate cpu line reaches
 * computeUsage on a lazily created shared instance that keeps the previous totals. getCpuUsage
 * then returns the last computed percentage, or 0 if no sample has been taken yet.
 */
package com.sb.sdk.aeroprobe.model;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuUtilisationReader {

  private static CpuUtilisationReader instance;

  public CpuUtilisationReader() {}

  // Only the first "cpu" line (the aggregate of all cores) is used.
  private static void updateCpuStats(final int cpu, final String[] tokens) {
    if (cpu == -1) {
      if (instance == null) {
        instance = new CpuUtilisationReader();
      }
      instance.computeUsage(tokens);
    }
  }

  private static RandomAccessFile statFile;

  private static void openStatFile() throws FileNotFoundException {statFile = new RandomAccessFile("/proc/stat", "r");}

  public static int getCpuUsage() {
    int usage = 0;
    if (instance != null) {
      usage = instance.getUsage();
    }
    return usage;
  }

  private int usage = 0;

  private int getUsage() {
    return usage;
  }

  private static void readStatLines() {
    if (statFile != null) {
      try {
        statFile.seek(0);
        String currentLine;
        // Starting at -1 lets the first line carry the value updateCpuStats checks for; later cpuN
        // lines arrive with 0, 1 and so on and are dropped there.
        int n = -1;
        do {
          currentLine = statFile.readLine();
          parseCpuLine(n, currentLine);
          n++;
        } while (currentLine != null);
      } catch (final IOException e) {
        Log.e(" CpuUtilisationReader", "Ops: " + e);
      }
    }
  }

  public static void refresh() {
    try {
      openStatFile();
      readStatLines();
      closeStatFile();
    } catch (final FileNotFoundException e1) {
      statFile = null;
      Log.e("CpuUtilisationReader", "cannot open /proc/stat: " + e1);
    } catch (final IOException e2) {
      Log.e("CpuUtilisationReader", "cannot close /proc/stat: " + e2);
    }
  }

  @Override
  public String toString() {
    final StringBuilder b = new StringBuilder();
    if (instance != null) {
      b.append("Cpu Total : ").append(instance.getUsage()).append("%");
    }
    return b.toString();
  }

  /**
   * Splits a /proc/stat line and passes it on if its first token contains "cpu".
   */
  private static void parseCpuLine(final int cpuNumber, final String line) {
    if (line != null && line.length() > 0) {
      // Runs of spaces count as one separator, so padding between fields yields no empty tokens
      // for computeUsage to parse.
      final String[] tokens = line.split("[ ]+");
      if (tokens[0].indexOf("cpu") != -1) {
        updateCpuStats(cpuNumber, tokens);
      }
    }
  }

  private static void closeStatFile() throws IOException {
    if (statFile != null) {
      statFile.close();
    }
  }

  private long lastTotal = 0;
  private long lastIdle = 0;

  // Usage since the previous call: busy share of the elapsed ticks; token 4 is the idle time.
  public void computeUsage(final String[] tokens) {

    final long idle = Long.parseLong(tokens[4], 10);

    long total = 0;
    boolean first = true;

    for (final String token : tokens) {
      if (first) {
        first = false;
        continue;
      }
      total += Long.parseLong(token, 10);
    }

    // Example: previous total 1000 and idle 800, now total 1100 and idle 870, give totalTime 100,
    // idleTime 70, usedTime 30 and usage 30. On the first call the last values are 0, so the
    // result covers all ticks counted so far.
    final long idleTime = idle - lastIdle;
    final long totalTime = total - lastTotal;

    final long usedTime = totalTime - idleTime;

    usage = (int) ((usedTime / (float) totalTime) * 100);

    lastTotal = total;
    lastIdle = idle;
  }
}
