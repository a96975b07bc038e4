/*
 * Builds bug reports from exceptions and posts them as a form to a logging server. The private
 * constructor fills a machine summary that includes a CRC-based system id, and starts a
 * display-mode list that logDisplayMode extends. As an uncaught-exception handler it prints the
 * trace and, only in development mode, posts the machine summary and stack trace directly.
 * trySubmitException instead shows an editable Swing dialog and posts its text only when the user
 * confirms.
 */
package com.alrovel.pulp.utils;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.utils.compression.CRC;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OnlineExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * These are static but have no initializers, so the INSTANCE construction during class loading
     * is what sets them, once.
     */
    private static StringBuffer displayMode;
    private static StringBuffer machineDescription;

    public static final OnlineExceptionHandler INSTANCE = new OnlineExceptionHandler();

    private OnlineExceptionHandler(){
        displayMode = new StringBuffer(2048);
        displayMode.append("Display Modes:\n****************\n");

        machineDescription = new StringBuffer(512);
        machineDescription.append("OS: ").append(System.getProperty("os.name", "unknown"));
        machineDescription.append(" ").append(System.getProperty("os.arch", "unknown architecture"));
        machineDescription.append(", version ").append(System.getProperty("os.version", "unknown version")).append("\n");
        machineDescription.append("number of processors: ").append(Runtime.getRuntime().availableProcessors()).append("\n");
        machineDescription.append("system property hash: 0x").append(calculateSystemId()).append("\n");
    }

    private String calculateSystemId() {
        Runtime runtime = Runtime.getRuntime();

        CRC crc = new CRC();

        crc.UpdateByte(runtime.availableProcessors());

        crc.Update(System.getProperty("os.name", "generic os").getBytes());
        crc.Update(System.getProperty("os.arch", "any arch").getBytes());
        crc.Update(System.getProperty("os.version", "some version").getBytes());

        try {
            InetAddress hostAddress = InetAddress.getLocalHost();
            if(hostAddress != null) {
                String hostName = hostAddress.getHostName();
                if(hostName != null) {
                    crc.Update(hostName.getBytes());
                }
                // The hardware address comes only from the interface bound to the host's own
                // address; a null interface or null address simply adds nothing.
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(hostAddress);
                if(networkInterface != null) {
                    byte[] address = networkInterface.getHardwareAddress();
                    if(address != null) {
                        crc.Update(address);
                    }
                }
            }
        } catch (UnknownHostException e) {
            crc.Update("0.0.0.0".getBytes());
        } catch (SocketException e) {
            crc.Update("0.0.0.0".getBytes());
        } catch (NullPointerException e) {
            crc.Update("0.0.0.0".getBytes());
        } catch (Error e) {
            crc.Update("0.0.0.0".getBytes());
        }
        return Integer.toHexString(crc.GetDigest());
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex){
        try {
            if(ex != null) {
                ex.printStackTrace();
            }

            // Outside development mode the handler stops after printing the trace, so nothing is
            // sent.
            if(!PulpHero.isInDevelopmentMode()){
                return;
            }

            // Sends only the machine summary and stack trace, without the display-mode list or any
            // user comment.
            submitException(ex, buildExceptionString(ex));
        } catch (Throwable ex2) {
            System.out.println("Unable to submit error!");
            ex2.printStackTrace();
        }
    }

    public void logDisplayMode(String prefix, Graphics.DisplayMode displayMode, String suffix) {
        // The parameter shadows the static buffer, hence the class-qualified name. A mode is
        // written as 1920x1080x32 (60 hz); a zero refresh rate drops the bracket, and a null mode
        // writes only the prefix and suffix.
        OnlineExceptionHandler.displayMode.append(prefix);
        if(displayMode != null) {
            OnlineExceptionHandler.displayMode.append(displayMode.width).append("x").append(displayMode.height).append("x").append(displayMode.bitsPerPixel);
            if(displayMode.refreshRate != 0)
                OnlineExceptionHandler.displayMode.append(" (").append(displayMode.refreshRate).append(" hz)");
        }
        OnlineExceptionHandler.displayMode.append(suffix);
    }

    private static String buildExceptionString(Throwable ex) {
        StringWriter buffer = new StringWriter(1024);
        ex.printStackTrace(new PrintWriter(buffer));
        String stacktrace = buffer.toString();

        return
                "System:\n****************\n" +
                        OnlineExceptionHandler.machineDescription.toString()
                        + "\n\nStacktrace:\n****************\n"
                        + stacktrace
                        + "\n\n";
    }

    private static void showConfirmErrorBox(Throwable ex) throws Exception {
        StringWriter buffer = new StringWriter(1024);
        ex.printStackTrace(new PrintWriter(buffer));
        String stacktrace = buffer.toString();

        // The text area is editable and starts with a numbered template for the steps, followed by
        // the machine summary, stack trace and display modes. Whatever the user leaves in it is
        // exactly what gets sent.
        JTextArea textArea = new JTextArea(
                "Bug description:\n****************\n" +
                        "1.\n2.\n3.\n...\n\n"
                        + "System:\n****************\n"
                        + machineDescription.toString()
                        + "\n\nStacktrace:\n****************\n"
                        + stacktrace
                        + "\n\n"
                        + displayMode.toString()
        );
        textArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textArea.setSize(400, 300);
        JPanel pnl = new JPanel(new BorderLayout(0, 10));
        pnl.setPreferredSize(new Dimension(550, 340));
        JLabel desc = new JLabel("<html>" +
                "<body style='width: 425px'>" +
                "An unknown error has crushed Pathway's soul.\n" +
                "Please add a description of how this error occurred or anything else that might help us track down the bug:" +
                "</html>"
        );
        pnl.add(desc, BorderLayout.NORTH);
        pnl.add(new JScrollPane(textArea), BorderLayout.CENTER);
        pnl.add(new JLabel("\nBy pressing 'Ok' you are submitting this message to Northwind Games."), BorderLayout.SOUTH);

        // Blocks until the dialog closes; choosing Cancel or closing the window sends nothing.
        int result = JOptionPane.showConfirmDialog(null, pnl, "Pathway - Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null);
        if (result == JOptionPane.OK_OPTION) {
            submitException(ex, textArea.getText());
        }
    }

    /**
     * Reports a caught exception after user confirmation. Every failure, including a failed post,
     * is printed here rather than thrown. With a null ex no dialog appears, because building its
     * text throws and the catch handles it.
     */
    public static void trySubmitException(Throwable ex) {
        try {
            if(ex != null) {
                ex.printStackTrace();
            }
            showConfirmErrorBox(ex);
        } catch (Throwable ex2) {
            System.out.println("Unable to submit error!");
            ex2.printStackTrace();
        }
    }

    /**
     * Posts a form-encoded body with the fields version, java, os and computer, plus an ex field
     * carrying commentException when ex is non-null. The exception object itself only decides
     * whether that field is sent.
     */
    public static void submitException(Throwable ex, String commentException) throws MalformedURLException, IOException, ProtocolException, UnsupportedEncodingException {
        URL url = new URL("http://www.northwind.example/logging/logPathway.php");

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestMethod("POST");
        conn.connect();

        String hostname = null;
        try
        {
            InetAddress addr = InetAddress.getLocalHost();
            // A host name lookup that fails in any way gives "Unknown", so the computer field is
            // always filled.
            hostname = addr.getHostName();
        }
        catch (Exception e)
        {
            hostname = "Unknown";
        }

        try {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()), 1024);
        writer.write("version=" + PulpHeroVersion.VERSION); // version
        writer.write("&java="); // java
        writer.write(URLEncoder.encode(System.getProperty("java.version") + " " + System.getProperty("java.vendor") + '\n' +
                System.getProperty("java.vm.name"), "UTF-8"));
        writer.write("&os="); // os
        writer.write(URLEncoder.encode(System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " +
                System.getProperty("os.version"), "UTF-8"));
        writer.write("&computer="); // computer
        writer.write(URLEncoder.encode(hostname, "UTF-8"));

        if(ex != null){
            writer.write("&ex=");
            writer.write(URLEncoder.encode(commentException, "UTF-8"));
        }

        // Closing the writer flushes the body; the exchange completes only when the reply is read
        // below.
        writer.close();

        // read the server's response completely
        int count;
        // getInputStream waits for the reply and throws IOException on an HTTP error status; the
        // body is read to its end and discarded.
        BufferedInputStream input = new BufferedInputStream(conn.getInputStream(), 256);
        byte[] buffer = new byte[256];
        do {
            count = input.read(buffer);
        } while (count != -1);
        input.close();
        } finally {
            // Disconnects in every case, including when writing or reading throws; that exception
            // still reaches the caller.
            conn.disconnect();
        }
    }

}
