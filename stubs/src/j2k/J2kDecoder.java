/*
 * Stand-in for the JPEG 2000 decoder of JMRTD's jj2000 image module (not on Maven Central), which
 * net.syvevex.BitmapPart and app.nfc.ImageDecoder call as j2k.J2kDecoder.decode. It decodes with the JJ2000 codec on Maven
 * Central (edu.ucar:jj2000), a JP2 file or a bare codestream, gray or RGB, into ARGB pixels.
 */
package j2k;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

public final class J2kDecoder {
    private J2kDecoder() {
    }

    public static J2kImage decode(InputStream inputStream) throws IOException {
        ParameterList defaults = new ParameterList();
        for (String[] parameter : Decoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);
        ISRandomAccessIO in = new ISRandomAccessIO(inputStream);
        FileFormatReader fileFormat = new FileFormatReader(in);
        fileFormat.readFileFormat();
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }
        HeaderInfo headerInfo = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(in, parameters, headerInfo);
        DecoderSpecs specs = header.getDecoderSpecs();
        int[] depth = new int[header.getNumComps()];
        for (int c = 0; c < depth.length; c++) {
            depth[c] = header.getOriginalBitDepth(c);
        }
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, headerInfo);
        InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
                header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs), depth, specs), specs);
        wavelet.setImgResLevel(reader.getImgRes());
        BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, parameters);

        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int components = Math.min(image.getNumComps(), 3);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFF000000);
        Coord tiles = image.getNumTiles(null);
        DataBlkInt block = new DataBlkInt();
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int c = 0; c < components; c++) {
                    int bits = image.getNomRangeBits(c);
                    int x0 = image.getCompULX(c) - image.getImgULX();
                    int y0 = image.getCompULY(c) - image.getImgULY();
                    block.ulx = 0;
                    block.uly = 0;
                    block.w = image.getTileCompWidth(image.getTileIdx(), c);
                    block.h = image.getTileCompHeight(image.getTileIdx(), c);
                    block = (DataBlkInt) image.getInternCompData(block, c);
                    int[] data = block.getDataInt();
                    for (int y = 0; y < block.h; y++) {
                        for (int x = 0; x < block.w; x++) {
                            // Samples are centred on zero; shift back and scale to 8 bits.
                            int v = data[block.offset + y * block.scanw + x] + (1 << (bits - 1));
                            v = Math.max(0, Math.min((1 << bits) - 1, v));
                            v = bits > 8 ? v >> (bits - 8) : v << (8 - bits);
                            int i = (y0 + y) * width + x0 + x;
                            if (components == 1) {
                                pixels[i] |= (v << 16) | (v << 8) | v;
                            } else {
                                pixels[i] |= v << (8 * (2 - c));
                            }
                        }
                    }
                }
            }
        }
        return new J2kImage(pixels, width, height);
    }
}
