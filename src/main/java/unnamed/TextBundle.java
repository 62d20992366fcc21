package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Every text the game shows, read from the UTF-8 resource /texts.txt: one text a line, and
 * line n is text n. A '|' inside a text breaks the line when a MessageBox shows it.
 */
public final class TextBundle {
    private static TextBundle instance;
    private String[] texts = new String[0];

    public static TextBundle getInstance() {
        if (instance == null) {
            instance = new TextBundle();
        }
        return instance;
    }

    public final void load() {
        try {
            InputStream in = getClass().getResourceAsStream("/texts.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            in.close();
            String all = new String(out.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            for (int start = 0, end; start < all.length(); start = end + 1) {
                end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                lines.addElement(all.substring(start, end));
            }
            this.texts = new String[lines.size()];
            lines.copyInto(this.texts);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An id past the file gives an empty text.
    public final String getText(int id) {
        if (id < 0 || id >= this.texts.length) {
            return "";
        }
        return this.texts[id];
    }
}
