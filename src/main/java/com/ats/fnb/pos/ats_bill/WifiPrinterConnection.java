/*
 * Sends text to a network printer off the UI thread; execute takes the host as its first argument
 * and the text as its second. doInBackground checks that Wi-Fi is connected, opens a socket to the
 * host on port 9100, writes the text followed by a reset-and-cut sequence, and records any failure
 * in failed. onPostExecute then runs on the UI thread and shows a toast when failed was set.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class WifiPrinterConnection extends AsyncTask<String, Void, Void> {


    /**
     * Static, so each new instance's constructor replaces it and all instances share the latest
     * one.
     */
    static ConnectivityManager connManager ;
    Context mContext ;
    // Set when the host is unknown or the connection or the sending fails, so onPostExecute can
    // say so.
    boolean failed ;



    public WifiPrinterConnection(Context context){
        this.mContext = context ;
        this.connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (failed) {
            Toast.makeText(mContext, "Invalid IP Address", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        Socket socket = null;
        try {


            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Without Wi-Fi the task ends early with failed still false, so no toast is shown.
            if(!wifiInfo.isConnected()){

              return null ;
            }

            socket = new Socket(params[0], 9100); // Connect to Wifi Printer

            if (!socket.isConnected()){
                return null ;
            }



            PrintWriter out = new PrintWriter(socket.getOutputStream());
            out.println(params[1]);
            // Characters 27 and 29 are ESC and GS; the ESC @ and GS V 1 pair is written after the
            // text, behind two blank lines.
            String resetAndCut = new Character((char)27) + "@";


            resetAndCut += new Character((char)29)+ "V" + new Character((char)1) ;

            //Feed and cut paper
            out.println("\n\n" + resetAndCut);


            // Closing the writer flushes the buffered text to the socket, and checkError then
            // reports any error from writing or flushing.
            out.close();
            // PrintWriter keeps write errors to itself; checkError reports them.
            failed = out.checkError();

        }catch (UnknownHostException u){
            failed = true ;
        }catch (IOException e){
            failed = true ;
        }finally {
            // The socket is closed on every path, early returns included; an error while closing
            // is ignored and does not set failed.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }


}
