/*
 * A stand-in for the network receipt and kitchen printers the app prints to (raw TCP, port 9100).
 * It listens on this machine and appends what each connection sends to one file per run,
 * target/printer-<start time>.txt unless another file is named, for a person or a test to read.
 * Start: java -cp target/classes printer.PrinterServer [address] [port] [file]   (127.0.0.1 9100)
 */
package printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PrinterServer {

    private final ServerSocket serverSocket;
    public final File file;

    public static void main(String[] args) throws IOException, InterruptedException {
        PrinterServer server = start(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 9100,
                args.length > 2 ? new File(args[2]) : null);
        System.out.println("Printer stand-in on " + server.serverSocket.getLocalSocketAddress() + ", writing " + server.file);
        Thread.currentThread().join(); // serves until the process is stopped
    }

    public static PrinterServer start(String address, int port, File file) throws IOException {
        return new PrinterServer(new ServerSocket(port, 50, InetAddress.getByName(address)),
                file != null ? file : new File("target", "printer-" + System.currentTimeMillis() + ".txt"));
    }

    private PrinterServer(ServerSocket serverSocket, File file) throws IOException {
        this.serverSocket = serverSocket;
        this.file = file;
        file.getAbsoluteFile().getParentFile().mkdirs();
        file.createNewFile();
        Thread acceptor = new Thread(this::accept, "printer-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept(); InputStream in = socket.getInputStream()) {
                byte[] job = in.readAllBytes();
                synchronized (this) {
                    try (OutputStream out = new FileOutputStream(file, true)) {
                        out.write(job);
                        out.write('\n');
                    }
                }
            } catch (IOException e) {
                // closed while accepting, or a client went away: the next connection is still taken
            }
        }
    }

    /** What has been printed so far in this run. */
    public synchronized String printed() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }
}
