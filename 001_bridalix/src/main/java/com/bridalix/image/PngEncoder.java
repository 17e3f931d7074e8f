package com.bridalix.image;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * PngEncoder takes a Java Image object and writes it as PNG data to an output stream.
 * <p>
 * Here is an example usage:<br><code>
 *   PngEncoder pngEncoder = new PngEncoder();<br>
 *   Image image = componentA.createImage();<br>
 *   //...<br>
 *   pngEncoder.encode(image, fileOutputStream);<br>
 *   fileOutputStream.close();
 * </code>
 */

public class PngEncoder {

  class IntHashtable {
    class Entry {
      int key, value;
      Entry next;
    }

    void put(int key, int value) {
      // Masking the sign bit keeps the modulo, and so the bucket index, non-negative for negative
      // keys.
      int index =  (key & 0x7FFFFFFF) % table.length;
      Entry e = table[index];
      for (; e != null; e = e.next)
        if (e.key == key) {
          e.value = value;
          return;
        }
      e = new Entry();
      e.key = key;
      e.value = value; 
      e.next = table[index];
      table[index] = e;
    }

    int get(int key) {
      int index =  (key & 0x7FFFFFFF) % table.length;
      Entry e = table[index];
      for (; e != null; e = e.next)
        if (e.key == key) 
          return e.value;
      // -1 can mean "absent" because every stored value is a palette index of 0 or more.
      return -1;
    }

    void clear() {
      for (int i = 0; i < table.length; i += 1)
        table[i] = null;
    }

    /**
     * Buckets chain, so more than 101 colors still fit. Clear empties the buckets but keeps the
     * array.
     */
    Entry table[] = new Entry[101];  // reasonable prime number
  }

  /**
   * Color type, indexed.
   */
public static final int COLOR_INDEXED = 3;
  /**
   * Color type, truecolor. This is the default.
   */
public static final int COLOR_TRUECOLOR = 2;
  /**
   * Color type, grascale.
   */
public static final int COLOR_GRAYSCALE = 0;

  /**
   * Default compression level.
   */
public static final int DEFAULT_COMPRESSION = Deflater.DEFAULT_COMPRESSION;
  /**
   * Fastest compression level.
   */
public static final int BEST_SPEED = Deflater.BEST_SPEED;
  /**
   * Most efficient compression level.
   */
public static final int BEST_COMPRESSION = Deflater.BEST_COMPRESSION;

  class PixelConsumer implements ImageConsumer {
    
    void setCompressionLevel(int level) {
      deflater.setLevel(level);
    }

    synchronized void encodeImage(Image image, DataOutputStream out) throws IOException {
      if (image == null || out == null)
        return;
      dataStream.reset();
      // The chunk type goes into the same buffer as the data so writeChunk can checksum both in
      // one pass.
      dataStream.write("IDAT".getBytes());
      deflater.reset();
      deflaterStream = new DeflaterOutputStream(dataStream, deflater);
      if (colorType == COLOR_INDEXED) {
        paletteStream.reset();             // reset to zero length
        paletteStream.write("PLTE".getBytes());
        palette.clear();
        paletteWritten = false;
      }
      producing = true;
      producer = image.getSource();
      producer.startProduction(this);
      // Production may run on another thread. This waits until imageComplete clears the flag, and
      // keeps waiting after an interrupt.
      while (producing)
      try {
        wait();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (completeStatus == IMAGEERROR || completeStatus == IMAGEABORTED)
        throw new IOException("Image production failed: " + completeStatus);
      // The header is written only now, because setDimensions fills it during production. The
      // palette also has to be complete before it is written.
      writeChunk(headerStream, out);
      if (colorType == COLOR_INDEXED) {
        // Pads the palette with black entries up to 256 (768 bytes). Example: 10 colors use 30
        // bytes, so 246 black entries are appended. A palette already copied whole gets no
        // padding.
        for (int i = paletteStream.size() - 4; i < 256 * 3; i += 3) {
          paletteStream.write(0);
          paletteStream.write(0);
          paletteStream.write(0);
        }
        writeChunk(paletteStream, out);
      }
      // Without finish the deflater holds back buffered output and dataStream would hold a
      // truncated stream.
      deflaterStream.finish();         // not necessary to close the stream but must finish up compression
      writeChunk(dataStream, out);
    }

    public void setDimensions(int width,int height) {
      headerStream.reset();
      try {
        DataOutputStream stream = new DataOutputStream(headerStream);
        stream.write("IHDR".getBytes());
        // DataOutputStream writes big-endian, which is the byte order PNG uses.
        stream.writeInt(width);
        stream.writeInt(height);
        // Grayscale rows carry 16-bit samples. Truecolor and indexed rows use 8 bits per sample.
        if (colorType == COLOR_GRAYSCALE)
          stream.write(16);                       // valid bit-depths: 1, 2, 4, 8, and 16
        else
          stream.write(8);                        // valid bit-depths: 1, 2, 4, 8, and 16
        stream.write(colorType);                  // valid colorType values: 0, 2, 3, 4, or 6
        stream.write(0);                          // compression method 0 (deflate/inflate)
        stream.write(0);                          // filter method 0 (adaptive filtering)
        stream.write(0);                          // interlace method 0 (no interlace)
      }
      catch (IOException e) {}
    }

    public void setColorModel(ColorModel model) {}

    public void setPixels(int x,int y,int w,int h,ColorModel model,int[] pixels,int off,int scansize) {
      if (model == null || pixels == null)
        return;
      int redLevel, greenLevel, blueLevel;
      // Sized for the widest row, truecolor at 3 bytes per pixel plus the filter byte. Grayscale
      // and indexed rows use only a prefix of it.
      if (rowBuffer == null || rowBuffer.length < w * 3 + 1)
        rowBuffer = new byte[w * 3 + 1];
      rowBuffer[0] = 0;               // filter type 0 (none)
      int rowOffset = 1;
      int paletteLength = paletteStream.size() - 4;
      int MAX_LEVEL =  252;
      int MID = 50;                   // lowest color level
      int DELTA = 41;                 // quantization step for color levels
      int rgb;
      // Each row is emitted as one scanline: a filter byte followed by w pixels read from
      // pixels[off + row * scansize].
      for (int row = 0; row < h; row += 1) {
      rowOffset = 1;
      for (int i = off + row * scansize; i < off + row * scansize + w; i += 1) {
        rgb = pixels[i];
        switch (colorType) {
        case COLOR_INDEXED:
          redLevel = model.getRed(rgb);
          greenLevel = model.getGreen(rgb);
          blueLevel = model.getBlue(rgb);
          float diff = Math.abs(redLevel - greenLevel);
          diff = Math.max(diff, Math.abs(redLevel - blueLevel));
          diff = Math.max(diff, Math.abs(blueLevel - greenLevel));
          // Pixels whose channels lie within 24 of each other, or are all dark, go to the gray
          // ramp instead of the color cube.
          if (diff <= 24 || (redLevel < MID && greenLevel < MID && blueLevel < MID)) {
            int gsl = (int)(redLevel * 0.3 + greenLevel * 0.59 + blueLevel * 0.11);
            // Gray snaps to multiples of 6 and is clamped to 6..252. Example: (100,110,105) gives
            // luminance 106, then 17.67 rounds to 18, giving 108.
            gsl = (int)Math.round(gsl / 6.0) * 6;  // 0, 6, 12, 18, ... 
            gsl = Math.max(gsl, 6);
            gsl = Math.min(gsl, MAX_LEVEL);
            rgb = (gsl << 16)|(gsl << 8)|gsl;
          }
          else {
            // Each channel snaps to 50 + k*41, so the only levels are 50, 91, 132, 173, 214 and
            // 255. Example: red 200 gives (150/41) = 3.66, which rounds to 4, giving 214.
            redLevel = (int)Math.round((redLevel - MID)/(double)DELTA) * DELTA + MID;
            greenLevel = (int)Math.round((greenLevel - MID)/(double)DELTA) * DELTA + MID;
            blueLevel = (int)Math.round((blueLevel - MID)/(double)DELTA) * DELTA + MID;
            redLevel = Math.max(redLevel, MID);
            greenLevel = Math.max(greenLevel, MID);
            blueLevel = Math.max(blueLevel, MID);
            rgb = (redLevel << 16)|(greenLevel << 8)|blueLevel;
          }
          int paletteIndex = palette.get(rgb);
          // At most 256 entries fit. The new index is the entry count, so the 6th color (15 bytes
          // so far) gets index 5.
          if (paletteIndex == -1 && paletteLength < 256 * 3) {
            paletteStream.write((byte)model.getRed(rgb));
            paletteStream.write((byte)model.getGreen(rgb));
            paletteStream.write((byte)model.getBlue(rgb));
            paletteIndex = paletteLength / 3;
            palette.put(rgb, paletteIndex);
            paletteLength += 3;
          }
          if (paletteIndex >= 0)            
            rowBuffer[rowOffset++] = (byte)(paletteIndex);
          else 
            rowBuffer[rowOffset++] = 0; // palette full, fall back to the first entry
          break;
        case COLOR_GRAYSCALE:
          redLevel = model.getRed(pixels[i]);
          greenLevel = model.getGreen(pixels[i]);
          blueLevel = model.getBlue(pixels[i]);
          // weighted luminance scaled to 16-bit precision
          int grayLevel = (int)((redLevel * 0.3 + greenLevel * 0.59 + blueLevel * 0.11) * 257.0);
          rowBuffer[rowOffset] = (byte)(grayLevel / 256);                 // high-order byte first 
          rowBuffer[rowOffset + 1] = (byte)(grayLevel % 256);             // low-order byte last
          rowOffset += 2;
          break;
        default:
          rowBuffer[rowOffset++] = (byte)model.getRed(pixels[i]);
          rowBuffer[rowOffset++] = (byte)model.getGreen(pixels[i]);
          rowBuffer[rowOffset++] = (byte)model.getBlue(pixels[i]);
        }
      }
      try {
        if (colorType == COLOR_TRUECOLOR)
          deflaterStream.write(rowBuffer, 0, w * 3 + 1);
        else if (colorType == COLOR_GRAYSCALE)
          deflaterStream.write(rowBuffer, 0, w * 2 + 1);  // 16 bits per pixel
        else
          deflaterStream.write(rowBuffer, 0, w + 1);       // 8 bits per pixel
      }
      catch (IOException e) {}
      }
    }

    public void setPixels(int x,int y,int w,int h,ColorModel model,byte[] pixels,int off,int scansize) {
      if (model == null || pixels == null)
        return;
      if (colorType == COLOR_INDEXED) {
        // The model's palette is copied whole, once per image. The pixel bytes are then written
        // directly as indices into it.
        if (!paletteWritten) {
          byte[] reds = new byte[256];
          byte[] greens = new byte[256];
          byte[] blues = new byte[256];
          ((IndexColorModel)model).getReds(reds);
          ((IndexColorModel)model).getGreens(greens);
          ((IndexColorModel)model).getBlues(blues);
          for (int i = 0; i < 256; i += 1) {
            paletteStream.write(reds[i]);
            paletteStream.write(greens[i]);
            paletteStream.write(blues[i]);
          }
          paletteWritten = true;
        }
        try {
          for (int row = 0; row < h; row += 1) {
            deflaterStream.write(0);             // set "none" filter type
            deflaterStream.write(pixels, off + row * scansize, w);
          }
        }
        catch (IOException e) {}
      }
      else 
      if (model != null && pixels != null) {    // convert to integers 
        int[] npixels = new int[pixels.length];
        int p;
        for (int i = 0; i < pixels.length; i += 1) {
          // The mask widens bytes as unsigned 0..255 values, which are then decoded through the
          // model like int pixels.
          p = (int)pixels[i] & 0xff;
          npixels[i] = p;
        }
        setPixels(x, y, w, h, model, npixels, off, scansize);
      }
    }

    /**
     * Called for every final status, including errors. It always releases encodeImage.
     */
    public synchronized void imageComplete(int status) {
      completeStatus = status;
      producer.removeConsumer(this);
      producing = false;
      notifyAll();
    }

    public void setProperties(Hashtable properties) {}

    public void setHints(int hintFlags) {}  

    PixelConsumer(int compressionLevel) {
      // Accepts -1 (Deflater default) through 9.
      if (compressionLevel < DEFAULT_COMPRESSION || compressionLevel > BEST_COMPRESSION)
        throw new IllegalArgumentException("Invalid compression: " + compressionLevel);
      palette = new IntHashtable();
      headerStream = new ByteArrayOutputStream();
      paletteStream = new ByteArrayOutputStream();
      dataStream = new ByteArrayOutputStream();
      deflater = new Deflater(compressionLevel);
    }

    private ImageProducer producer;
    private IntHashtable palette;
    private ByteArrayOutputStream headerStream, paletteStream, dataStream;
    private DeflaterOutputStream deflaterStream;
    private Deflater deflater;
    private byte[] rowBuffer;
    private boolean producing, paletteWritten;
    private int completeStatus;

  }

  /**
   * Constructs an encoder that employs truecolor color model and default compression.
   */
public PngEncoder() {
    this(COLOR_TRUECOLOR);
  }

  /**
   * Constructs an encoder using the specified color model and default compression.
   *
   * @param colorType    Either COLOR_INDEXED, COLOR_TRUECOLOR, or COLOR_GRAYSCALE.
   *                     Legal values are COLOR_INDEXED (8-bit indexed color), COLOR_TRUECOLOR (24-bit
   *                     color) and COLOR_GRAYSCALE (16-bit grayscale).
   */
public PngEncoder(int colorType) {
    this(colorType, DEFAULT_COMPRESSION);
  }

  /**
   * Constructs an encoder using the specified color model and compression level.
   *
   * @param colorType    Either COLOR_INDEXED, COLOR_TRUECOLOR, or COLOR_GRAYSCALE.
   *                     Legal values are COLOR_INDEXED (8-bit indexed color), COLOR_TRUECOLOR (24-bit
   *                     color) and COLOR_GRAYSCALE (16-bit grayscale).
   * @param compression  Compression level from 0 (no compression) through 9 (maximum compression).
   */
public PngEncoder(int colorType, int compression) {
    if (colorType != COLOR_TRUECOLOR && colorType != COLOR_INDEXED && colorType != COLOR_GRAYSCALE)
      throw new IllegalArgumentException("Invalid colorType, must be COLOR_INDEXED, COLOR_TRUECOLOR or COLOR_GRAYSCALE");
    this.colorType = colorType;
    crc = new CRC32();
    consumer = new PixelConsumer(compression);
  }

  /**
   * Sets the color type to be used in encoding. This method is thread-safe.
   *
   * @param colorType    COLOR_INDEXED, COLOR_TRUECOLOR or COLOR_GRAYSCALE
   */
public synchronized void setColorType(int colorType) {
    if (colorType != COLOR_TRUECOLOR && colorType != COLOR_INDEXED && colorType != COLOR_GRAYSCALE)
      throw new IllegalArgumentException("Invalid colorType, must be COLOR_INDEXED, COLOR_TRUECOLOR or COLOR_GRAYSCALE");
    // Takes effect on the next encode. The consumer reads colorType while producing rows.
    this.colorType = colorType;
  }

  /**
   * Gets the current color type used in encoding. This method is thread-safe.
   *
   * @return The current color type
   */
public synchronized int getColorType() {
      return colorType;
  }

  /**
   * Set new compression level. It applies to subsequent calls to encode.
   *
   * @param compressionLevel The new compression level (0-9).
   */
public synchronized void setCompression(int compressionLevel) {
    consumer.setCompressionLevel(compressionLevel);
  }

  /**
   * Gets the version of this code.
   *
   * @return The version.
   */
public static String getVersion() {
    return "1.1";
  }

  /**
   * Prints version information to the console.
   *
   * @param args Command-line arguments; not used.
   */
public static void main(String args[]) {
    System.out.println("Java PngEncoder " + getVersion());
    System.out.println("Copyright 2003-2005, Sample Vendor Ltd.");
  }

  /**
   * Encodes the image and sends the resulting PNG data to the given output stream.
   *
   * @param image     The Image object.
   * @param out       The stream receiving the PNG data.
   * @exception java.io.IOException If an I/O or other error occurs.
   */
public synchronized void encode(Image image, OutputStream out) throws IOException {
    if (image == null || image.getSource() == null || out == null)
      return;
    out.write(PNG_SIGNATURE);
    consumer.encodeImage(image, new DataOutputStream(out));
    out.write(IEND_CHUNK);
  }

  private void writeChunk(ByteArrayOutputStream stream, DataOutputStream out) throws IOException {
    if (stream == null || out == null)
      return;
    // The length field excludes the 4-byte chunk type at the start of the stream, but the CRC
    // below covers type and data together, as PNG requires.
    out.writeInt(stream.size() - 4);                        // determine length
    byte[] bytes = stream.toByteArray();
    out.write(bytes);
    crc.reset();
    crc.update(bytes);
    out.writeInt((int)crc.getValue());
  }

  private static final byte[] PNG_SIGNATURE = {-119,80,78,71,13,10,26,10};
  private static final byte[] IEND_CHUNK = {0,0,0,0,73,69,78,68,-82,66,96,-126};
  private int colorType;
  private CRC32 crc;
  private PixelConsumer consumer;
  private static final String licenseNotice =
    "IF YOU CAN READ THIS WITHOUT HAVING PURCHASED THE SOURCE CODE, YOU ARE IN VIOLATION OF THE LICENSE AGREEMENT. PLEASE PURCHASE A VALID LICENSE AT http://vendor.example/PngEncoder";
}
