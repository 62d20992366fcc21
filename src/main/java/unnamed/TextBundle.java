package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
            // Counts the lines first, since CLDC has no split.
            int lines = 1;
            for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) {
                lines++;
            }
            this.texts = new String[lines];
            int start = 0;
            for (int line = 0; line < lines; line++) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String text = all.substring(start, end);
                if (text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                this.texts[line] = text;
                start = end + 1;
            }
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
