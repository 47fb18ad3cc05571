// Stand-in for the sprite hosts the app downloads from (the animated sprite folders read by
// SpriteFragment and the size-comparison art read by SizeComparator), which can't be reached here.
// A small HTTP server on 127.0.0.1: it answers /images/normal-sprite/<name>.gif,
// /images/shiny-sprite/<name>.gif and /pokemon/gen7/sunmoon/<nnn>.png with a placeholder GIF (one
// solid disc on a transparent square, its colour picked from the name; shiny ones take another
// colour) and anything else with 404. The app reaches it through R.string.sprite_host.
// Run it alone with: java -cp target/classes spritehost.SpriteServer [port]
package spritehost;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpriteServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Pattern PATH = Pattern.compile("/images/(normal|shiny)-sprite/([^/]+)\\.gif|/pokemon/gen7/sunmoon/(\\d+)\\.png");
    private static final int[] COLOURS = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0xFB8C00, 0x00ACC1, 0x6D4C41};

    private SpriteServer() {}

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Starts serving on 127.0.0.1:port; stop it with {@code server.stop(0)}. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            byte[] body = m.matches() ? placeholder(m.group(3) != null ? m.group(3) : m.group(2), "shiny".equals(m.group(1))) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/gif");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** 96x96 GIF: a disc in the name's colour (shiny: the next colour) on a transparent square. */
    static byte[] placeholder(String name, boolean shiny) {
        int colour = COLOURS[(Math.floorMod(name.hashCode(), COLOURS.length) + (shiny ? 1 : 0)) % COLOURS.length];
        int size = 96;
        byte[] pixels = new byte[size * size];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                pixels[y * size + x] = (byte) (Math.hypot(x - 47.5, y - 47.5) <= 40 ? 1 : 0);
        return gif(size, size, new int[]{0, colour, 0, 0}, pixels);
    }

    /** GIF89a with a 4-colour table, colour 0 transparent, LZW-compressed image data. */
    static byte[] gif(int width, int height, int[] palette, byte[] pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[]{(byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8), (byte) 0x91, 0, 0});
        for (int c : palette) out.writeBytes(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0});
        out.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8), 0, 2});
        byte[] data = lzw(2, pixels);
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.writeBytes(new byte[]{0, 0x3B});
        return out.toByteArray();
    }

    /** Variable-width LZW codes packed least significant bit first. */
    private static byte[] lzw(int minCodeSize, byte[] pixels) {
        int clear = 1 << minCodeSize, end = clear + 1, next = end + 1, width = minCodeSize + 1;
        Map<Integer, Integer> table = new HashMap<>();
        Codes codes = new Codes();
        codes.write(clear, width);
        int prefix = pixels[0];
        for (int i = 1; i < pixels.length; i++) {
            int key = (prefix << 8) | pixels[i];
            Integer known = table.get(key);
            if (known != null) {
                prefix = known;
                continue;
            }
            codes.write(prefix, width);
            if (next == 4096) {
                // table full: start a new one
                codes.write(clear, width);
                table.clear();
                next = end + 1;
                width = minCodeSize + 1;
            } else {
                if (next == 1 << width) width++;
                table.put(key, next++);
            }
            prefix = pixels[i];
        }
        codes.write(prefix, width);
        if (next == 1 << width && width < 12) width++;
        codes.write(end, width);
        return codes.finish();
    }

    private static final class Codes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private long bits;
        private int count;

        void write(int code, int width) {
            bits |= (long) code << count;
            count += width;
            for (; count >= 8; count -= 8, bits >>>= 8) out.write((int) bits & 0xFF);
        }

        byte[] finish() {
            if (count > 0) out.write((int) bits);
            return out.toByteArray();
        }
    }
}
