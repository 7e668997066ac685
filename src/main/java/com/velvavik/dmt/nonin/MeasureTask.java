/*
 * Opens an insecure RFCOMM socket to the given device on a background thread and sends the FORMAT
 * command. If the single reply byte is ACK, it reads five-byte frames until three days pass or the
 * task is cancelled. Byte 3 of each frame is stored in arr as an unsigned value, and on every 25th
 * count two earlier values go to test.txt as a CSV line. Lost connections are reported to the
 * client activity, and the end of measuring is reported in onPostExecute.
 */
package com.velvavik.dmt.nonin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.velvavik.dmt.DME_CertificationActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MeasureTask extends AsyncTask<Void,String,String> {

    BluetoothAdapter adapter;
    ArrayList<String> arr;
	   
	/**
	 * Sent once after connecting; the one-byte reply to it decides whether any frames are read.
	 */
	private static final byte[] FORMAT = new byte[]{0x02, 0x70, 0x04, 0x02, 0x02, 0x00, 0x78, 0x03};
	private static final byte ACK = 0x06;
	private static final UUID STANDARD_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private boolean run = true;

	private DME_CertificationActivity client;
	
	private BluetoothDevice btDevice;
	
	BluetoothSocket socket = null;
	
	int i = 0;
	
	public MeasureTask(DME_CertificationActivity client,BluetoothDevice btDevice) {
		this.client = client;
		this.btDevice = btDevice;
		adapter =  BluetoothAdapter.getDefaultAdapter();
	}

	public File getFileResource(){
        String filename = "test.txt";

        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdcardPath+'/'+filename);

        if(file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        return file;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		InputStream is = null;
	    OutputStream os = null;
	    FileWriter writer = null;
	    String reading = "";
	    // Discovery is stopped before connecting, since an active scan slows down RFCOMM
	    // connections.
	    adapter.cancelDiscovery();
		try {
		
			socket = btDevice.createInsecureRfcommSocketToServiceRecord(STANDARD_SPP_UUID);
			socket.connect();
			is = socket.getInputStream();
		    os = socket.getOutputStream();

            // getFileResource recreates the file empty, so append mode only collects this run's
            // lines.
            writer = new FileWriter(getFileResource(),true);

		    os.write(FORMAT);
		    os.flush();
		    byte[] response = new byte[1];
			// Only one byte is read; if it is not ACK, the loop is skipped and the empty reading
			// is returned.
			is.read(response);
			long startTime = System.currentTimeMillis();
		    // Caps the loop at 3 × 24 × 3600 × 1000 = 259,200,000 ms.
		    long measureTime = TimeUnit.MILLISECONDS.convert(
		            3,
		            TimeUnit.DAYS
		    );
		    
		    if (response[0] == ACK) {
				// i stays one ahead of arr's size: after k frames, i is k+1 and the newest entry
				// sits at index i-2.
				i=1;
				arr = new ArrayList<String>();
		        while (System.currentTimeMillis() - startTime < measureTime && this.run) {
					// isCancelled() is polled directly because onCancelled, which clears run, is
					// delivered only after this method returns.
					if (isCancelled()) {
						try {
							if (socket != null)
								socket.close();
							if (writer != null)
				                writer.close();
					        if (is != null)
					        	is.close();
	                        if (os != null)
	                        	os.close();
						} catch (IOException e) {}
						break;
	                }
                    byte[] res = new byte[5];
					// A frame may arrive in pieces, so all five bytes are awaited.
					new DataInputStream(is).readFully(res);
					// res[3] = PLETH
					i++;
	                
					int Pleth = unsignedByteToInt(res[3]);
		            reading =  String.format("%d\r\n", Pleth);
                    arr.add(String.valueOf(Pleth));
                    // At i=25 (24 frames), indices 20 and 8 are checked, three and fifteen frames
                    // before the newest at 23. Both must lie between 11 and 126 to be written.
                    if((i%25) == 0 &&  Integer.parseInt(arr.get(i - 5)) > 10 && Integer.parseInt(arr.get(i - 5)) < 127 && Integer.parseInt(arr.get(i - 17)) > 10 && Integer.parseInt(arr.get(i - 17)) < 127){
                        writer.write(arr.get(i - 5) + "," + arr.get(i - 17) +"\n");
                        writer.flush();
                    }
		        }
		    }

            is.close();
            return reading;

        } catch (Exception e) {
            Log.d("bluetooth",e.toString());
            publishProgress("Lost connection");
	    } finally {
			// Need to release as much of the BT resources as possible! 
			try {
				if (socket != null)
					socket.close();
				if (writer != null)
                    writer.close();
		        if (is != null)
		        	is.close();
                if (os != null) 
                	os.close();
			} catch (IOException e) {}
		}
		return reading;
	}
	
	@Override
    protected void onCancelled() {
		super.onCancelled();
		this.run = false;
	}

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Runs on the UI thread, so the activity can update its views directly.
        this.client.setResponse(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.client.setResponse("Measuring has ended");
    }

	private int unsignedByteToInt(byte b) {
		// Masks off sign extension, so the byte 0xC8 yields 200 instead of -56.
		return b & 0xFF;
	}
	
	private int unsignedByteToSpo2(byte b) {
		return b & 0x18;
	}
}
