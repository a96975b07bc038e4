/*
 * Collects a crash report from three parts: a description text the game appends to, a machine
 * summary built once, and the last twenty log lines fed by the logging filter. When a thread dies
 * with an uncaught exception, it writes these, together with the game version and the stack trace,
 * to a crash-<timestamp>.log file in the working directory.
 */
package com.alrovel.pulp.utils;

import com.alrovel.game.adapter.GameExceptionHandler;
import com.alrovel.pulp.PulpHeroVersion;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class FileDumpExceptionHandler implements GameExceptionHandler, Thread.UncaughtExceptionHandler {
    private static final StringBuffer machineDescription = new StringBuffer(512);
    private static final StringBuffer applicationDescription = new StringBuffer(2048);

    private static final int LOG_MESSAGES = 20;
    private static final String[] bufferLogMessages = new String[LOG_MESSAGES];
    /**
     * Slot the next message is written into; it wraps back to 0 after slot 19.
     */
    private static int bufferLogIndex = 0;

    /**
     * INSTANCE is declared after the static buffers, so they already exist when its constructor
     * appends the machine summary.
     */
    public static final FileDumpExceptionHandler INSTANCE = new FileDumpExceptionHandler();

    private FileDumpExceptionHandler(){
        machineDescription.append("OS: ").append(System.getProperty("os.name", "unknown"));
        machineDescription.append(" ").append(System.getProperty("os.arch", "unknown architecture"));
        machineDescription.append(", version ").append(System.getProperty("os.version", "unknown version")).append("\n");
        machineDescription.append("number of processors: ").append(Runtime.getRuntime().availableProcessors()).append("\n");
    }

    @Override
    public void printToDescription(String ... text) {
        for (String t : text) {
            applicationDescription.append(t);
        }
    }

    @Override
    public void printlnToDescription(String ... text) {
        printToDescription(text);
        applicationDescription.append("\n");
    }

    void printToLog(String logger, String message) {
        // Locking the array keeps messages from several logging threads from racing on the shared
        // index.
        synchronized (bufferLogMessages) {
            bufferLogMessages[bufferLogIndex] = String.format("%s - %s", logger, message);
            bufferLogIndex = (bufferLogIndex + 1) % LOG_MESSAGES;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable exception){
        try{
            // Replaces the T separator, dots and backslashes with underscores and colons with
            // hyphens, since colons are not allowed in Windows file names.
            String dateAndTimeString = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).replaceAll("[T\\\\.]", "_").replaceAll(":", "-");
            try (FileWriter writer = new FileWriter(new File("crash-" + dateAndTimeString + ".log"))) {
                PrintWriter printer = new PrintWriter(writer);
                printer.println("****************************************");
                printer.println("Game:");
                printer.println("****************************************");
                printer.println("Version: " + PulpHeroVersion.VERSION);
                printer.println();
                printer.println(applicationDescription.toString());
                printer.println("\n");
                printer.println("****************************************");
                printer.println("System:");
                printer.println("****************************************");
                printer.println(machineDescription.toString());
                printer.println("\n");
                printer.println("****************************************");
                printer.println("Log:");
                printer.println("****************************************");
                printer.println("...");

                // the ring buffer starts at index 0 until it has been filled once
                for (int i = 0, idx = bufferLogMessages[bufferLogIndex] != null ? bufferLogIndex : 0; i < LOG_MESSAGES && bufferLogMessages[idx] != null; idx = (idx + 1) % LOG_MESSAGES, i++) {
                    printer.println(bufferLogMessages[idx]);
                }

                printer.println("\n");
                printer.println("****************************************");
                printer.println("Stacktrace:");
                printer.println("****************************************");
                exception.printStackTrace(printer);
            }
        }catch (Exception ex) {
        }
    }
}
