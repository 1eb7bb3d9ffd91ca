/*
 * Copies everything from an input stream into a file at a given path, in 1 KB chunks. The
 * constructor only stores the stream and the path, and moveIt does the copy. An existing file at
 * that path is truncated and overwritten.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMover {

    public FileMover(InputStream inputStream, String destination) {
        this.inputStream = inputStream;
        this.destination = destination;
    }



    String destination;
    InputStream inputStream;
    public void moveIt() throws IOException {


        File destinationFile = new File( destination );
        OutputStream os = new BufferedOutputStream( new FileOutputStream( destinationFile ));

        try {
            byte[] buffer = new byte[ 1024 ];
            int len;
            // The loop runs until read returns -1 at end of stream, and each chunk writes only the
            // len bytes that were read.
            while (( len = inputStream.read( buffer )) >= 0) {
                os.write( buffer, 0, len );
            }

            os.flush();
        } finally {
            // Only the output stream is closed here, even on failure; closing the input stream is
            // left to the caller.
            os.close();
        }
    }
}
