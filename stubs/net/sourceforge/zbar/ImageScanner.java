/*
 * Stand-in for ZBar's ImageScanner: decodes the grey plane of a frame with ZXing.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        // ZXing reads every row of the frame, so ZBar's scan densities have nothing to set.
    }

    /** The number of codes found in the frame. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            // MultiFormatReader gives at most one code, so the count is only 0 or 1, where ZBar
            // reports every code it finds in the frame.
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            results.symbols.add(new Symbol(text));
        } catch (ReaderException e) {
            // no code in this frame
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
