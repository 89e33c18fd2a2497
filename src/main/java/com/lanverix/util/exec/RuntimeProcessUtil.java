package com.lanverix.util.exec;

import com.lanverix.logging.core.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class is used to handle executing command line by calling 
 * {@link Runtime#exec(String)}.
 * The well-known issue of using {@link Runtime#exec(String)} method to 
 * execute a program is that the called program can clog the pipe 
 * by not reading the output generated. So we need to implement the
 * workaround: create threads to read the output of called program.
 *  
 *
 */
public class RuntimeProcessUtil {
	private static final int TYPE_OUTPUT = 1;
    private static final int TYPE_ERROR = 2;
    
    /**
     * Poll period in milliseconds while waiting for either stream reader to finish.
     */
    private static final int SLEEP_INTERVAL = 500;
    
	/**
	 * This method executes a command by calling {@link Runtime#exec(String)}
	 * method. The lines of the standard output are returned, or the lines of
	 * the error output if the standard output is empty.
	 * @param strCmd the command to be executed.
	 * @return an ArrayList<String> contain the output generated, or null if
	 * there is no output.
	 * @throws IOException thrown by {@link Runtime#exec(String)}.
	 */
	public ArrayList<String> execute(String strCmd) 
			throws IOException {
		Logger.getLogger(RuntimeProcessUtil.class).debug("command: " + strCmd);
        
        Runtime rt = Runtime.getRuntime();
        
        // The command string is split on whitespace by Runtime.exec, so quoted arguments are not
        // kept together.
        Process proc = rt.exec(strCmd);
        
        	
        // any output?
        StreamHandler outputStreamHandler = 
        	new StreamHandler(proc.getInputStream(), TYPE_OUTPUT);
        
        // any error message?
        StreamHandler errorStreamHandler = 
        	new StreamHandler(proc.getErrorStream(), TYPE_ERROR);
        
        // kick them off
        outputStreamHandler.start();
        // Both streams are drained on their own threads so the child cannot block on a full pipe
        // buffer.
        errorStreamHandler.start();
                        
        // wait until one stream completes with lines, or both have ended,
        // before retrieving the result
        while ((outputStreamHandler.getArrOutput() == null ||
                outputStreamHandler.getArrOutput().isEmpty()) &&
                (errorStreamHandler.getArrOutput() == null ||
                errorStreamHandler.getArrOutput().isEmpty()) &&
                (outputStreamHandler.isAlive() || errorStreamHandler.isAlive())){
            try {
                Thread.sleep(SLEEP_INTERVAL);
            } catch (InterruptedException ex) {        
                // Interruption is logged and polling continues; the interrupt flag is not
                // restored.
                Logger.getLogger(RuntimeProcessUtil.class).error("Thread sleep interrupted.", ex);                
            }
        }
        
        // Standard output wins when non-empty even if error output also has lines; the other
        // reader may still be running.
        if (outputStreamHandler.getArrOutput() != null && 
                outputStreamHandler.getArrOutput().size() > 0){
            return outputStreamHandler.getArrOutput();
        }
        else if (errorStreamHandler.getArrOutput() != null && 
                errorStreamHandler.getArrOutput().size() > 0){
            return errorStreamHandler.getArrOutput();
        }
        
        // Returned both when neither stream produced lines and when the completed stream was
        // empty.
        return null;
	}

    /**
     * Internal class to handle input streams for subprocess.
     *
     */
    private class StreamHandler extends Thread {
        /**
         * Input stream of subprocess.
         */
        private InputStream is;
    
        /**
         * Stream type.
         */
        private int type;
    
        /**
         * Stream output.
         */
        private volatile ArrayList<String> arrOutput;

        public StreamHandler(InputStream is, int type) {
            this.is = is;
            this.type = type;
        }

        @Override
        public void run() {
            String line = null;
            InputStreamReader reader = null;
            BufferedReader br = null;
            ArrayList<String> arr = null; 

            try {
                reader = new InputStreamReader(is);
                br = new BufferedReader(reader);         
                arr = new ArrayList<String>();
                while ((line = br.readLine()) != null) {
                    Logger.getLogger(RuntimeProcessUtil.class).debug(line);
                    arr.add(line);
                }
                // Output is published only after end of stream, so a non-null list means the
                // stream is fully read.
                setArrOutput(arr);
            } catch (IOException e) {
                Logger.getLogger(RuntimeProcessUtil.class).error(
                    "Exception occurred when handling stream.", e);          
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ioe) {
                	
                }
            }
        }

        public ArrayList<String> getArrOutput() {
            return arrOutput;
        }

        /**
         * The field is volatile, so the update is visible to the polling thread.
         */
        private void setArrOutput(ArrayList<String> arrOutput) {
            this.arrOutput = arrOutput;
        }
    }
}
