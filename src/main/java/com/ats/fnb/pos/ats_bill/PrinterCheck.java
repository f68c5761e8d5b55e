/*
 * A test screen for a network printer. Pressing send opens a TCP socket to the typed address on
 * port 9100 and writes a greeting line followed by the control sequences. Any failure to resolve
 * or connect shows a toast and clears the input, and the socket is closed in every case.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class PrinterCheck extends Activity {
    EditText textOut;
    TextView textIn;
    String ip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Send opens its socket on the UI thread, so network access is permitted there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        textOut = findViewById(R.id.textout);
        final Button sendButton = findViewById(R.id.send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ipaddress = textOut.getText().toString();
                Socket socket = null;
                try {
                    // An unresolvable host throws UnknownHostException, and a refused or
                    // unreachable connection throws IOException. Both are caught below.
                    socket = new Socket(ipaddress, 9100);

                    if (!socket.isConnected()){
                        Toast.makeText(PrinterCheck.this,"Invalid IP Address",
                                Toast.LENGTH_SHORT).show();
                        textOut.setText("");
                    }

                    // This writer does not flush automatically, so the text stays buffered until
                    // the close call below.
                    PrintWriter writer = new PrintWriter(socket.getOutputStream());
                    writer.println("HI" + "," + "test" +" from Android Device");
                    // ESC @ resets the printer, GS V 1 cuts the paper
                    String resetPrinter = (char) 27 + "@";
                    String cutPaper = (char) 29 + "V" + (char) 1;
                    // Three blank lines feed paper before the reset and cut sequence is sent.
                    writer.println("\n\n\n" + resetPrinter + cutPaper);
                    // Closing flushes the buffered text and closes the socket's output stream.
                    writer.close();

                } catch (UnknownHostException e) {
                    Toast.makeText(PrinterCheck.this,"Invalid IP Address",
                            Toast.LENGTH_SHORT).show();
                    textOut.setText("");
                } catch (IOException e) {
                    Toast.makeText(PrinterCheck.this,"Invalid Ip Address",
                            Toast.LENGTH_SHORT).show();
                    textOut.setText("");
                }finally {
                    // socket is still null when the constructor threw, so only an opened socket is
                    // closed here.
                    if (socket != null){
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

    }
}
