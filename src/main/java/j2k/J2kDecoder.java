package j2k;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.entropy.decoder.EntropyDecoder;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.quantization.dequantizer.Dequantizer;
import jj2000.j2k.roi.ROIDeScaler;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Decodes a JPEG 2000 image (JP2 file or bare codestream) with the JJ2000 decoder chain into
 * 8-bit ARGB pixels; one component is gray, three or more are RGB.
 */
public final class J2kDecoder {

    private J2kDecoder() {
    }

    public static J2kImage read(InputStream inputStream) throws IOException {
        ParameterList defaults = new ParameterList();
        String[][] parameters = Decoder.getAllParameters();
        for (int i = parameters.length - 1; i >= 0; i--) {
            if (parameters[i][3] != null) {
                defaults.put(parameters[i][0], parameters[i][3]);
            }
        }
        ParameterList pl = new ParameterList(defaults);

        RandomAccessIO in = new ISRandomAccessIO(inputStream);
        FileFormatReader fileFormat = new FileFormatReader(in);
        fileFormat.readFileFormat();
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }
        HeaderInfo headerInfo = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(in, pl, headerInfo);
        int components = header.getNumComps();
        DecoderSpecs specs = header.getDecoderSpecs();
        int[] depth = new int[components];
        for (int c = 0; c < components; c++) {
            depth[c] = header.getOriginalBitDepth(c);
        }
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, pl, specs, false, headerInfo);
        EntropyDecoder entropy = header.createEntropyDecoder(reader, pl);
        ROIDeScaler roi = header.createROIDeScaler(entropy, pl, specs);
        Dequantizer dequantizer = header.createDequantizer(roi, depth, specs);
        InverseWT wavelet = InverseWT.createInstance(dequantizer, specs);
        wavelet.setImgResLevel(reader.getImgRes());
        BlkImgDataSrc src = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, pl);

        int width = src.getImgWidth();
        int height = src.getImgHeight();
        int[] pixels = new int[width * height];
        int[] shifts = components >= 3 ? new int[]{16, 8, 0} : new int[]{16};
        Coord tiles = src.getNumTiles(null);
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                src.setTile(tx, ty);
                for (int c = 0; c < shifts.length; c++) {
                    DataBlkInt block = new DataBlkInt(0, 0, src.getTileCompWidth(src.getTileIdx(), c), src.getTileCompHeight(src.getTileIdx(), c));
                    block = (DataBlkInt) src.getInternCompData(block, c);
                    int offX = src.getCompULX(c) - (int) Math.ceil(src.getImgULX() / (double) src.getCompSubsX(c));
                    int offY = src.getCompULY(c) - (int) Math.ceil(src.getImgULY() / (double) src.getCompSubsY(c));
                    int bits = src.getNomRangeBits(c);
                    int fixedPoint = src.getFixedPoint(c);
                    int levelShift = 1 << (bits - 1);
                    int max = (1 << bits) - 1;
                    for (int y = 0; y < block.h; y++) {
                        for (int x = 0; x < block.w; x++) {
                            int v = (block.data[block.offset + y * block.scanw + x] >> fixedPoint) + levelShift;
                            v = Math.max(0, Math.min(max, v));
                            v = bits > 8 ? v >> (bits - 8) : v << (8 - bits);
                            int index = (offY + y) * width + offX + x;
                            if (components >= 3) {
                                pixels[index] |= 0xFF000000 | (v << shifts[c]);
                            } else {
                                pixels[index] = 0xFF000000 | (v << 16) | (v << 8) | v;
                            }
                        }
                    }
                }
            }
        }
        return new J2kImage(pixels, width, height);
    }
}
