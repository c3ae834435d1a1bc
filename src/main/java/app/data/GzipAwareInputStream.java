/*
 * Wraps a byte region as an input stream, optionally gunzipping it first while keeping the bytes
 * before offset as an unchanged prefix, so the readable region always starts at offset. For
 * example, offset 4 with 100 compressed bytes that inflate to 300 gives a 304-byte array, read
 * from index 4 for 300 bytes.
 */
package app.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipAwareInputStream extends ByteArrayInputStream {
    public GzipAwareInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
        this.offset = offset;
        this.length = length;
    }

    public static GzipAwareInputStream create(byte[] buf, int offset, int length, boolean compressed) throws IOException {
        byte[] decoded = compressed ? gunzip(buf, offset, length) : buf;
        // For compressed input, the length is whatever gunzip produced after the prefix.
        return new GzipAwareInputStream(decoded, offset, compressed ? decoded.length - offset : length);
    }
    public static byte[] gunzip(byte[] bytes, int offset, int length) throws IOException {
        try  {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes, offset, length);
            GZIPInputStream gis = new GZIPInputStream(bis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while((len = gis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            gis.close();
            bis.close();
            bos.close();
            byte[] destination = new byte[bos.size() + offset];
            System.arraycopy(bytes, 0, destination, 0, offset);
            byte[] decodedBytes = bos.toByteArray();
            System.arraycopy(decodedBytes, 0, destination, offset, decodedBytes.length);
            return destination;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] getBuffer() {
        return super.buf;
    }

    /**
     * offset and length keep the constructor arguments; reads move only the inherited position.
     */
    public int offset;
    public int length;
}
