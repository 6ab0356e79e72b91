/*
 * Writes each message as its varint size followed by its bytes, which is the framing protobuf's
 * parseDelimitedFrom reads back one message at a time.
 */
package app.nix.api.io;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes messages length-delimited, so that several can share one request body.
 */
public class MessageWriter {

    public static void write(OutputStream out, MessageLite message) throws IOException {
        message.writeDelimitedTo(out);
    }
}
