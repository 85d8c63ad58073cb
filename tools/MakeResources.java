import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

/**
 * Writes every resource the game reads into src/main/resources/res/<id> (id = group << 10 | index).
 * Run from the project folder: java tools/MakeResources.java
 * Forms: images are PNG; sounds are Standard MIDI files; 1024 (word list) and 1025 (string table) are UTF-8 text;
 * level data (Level.loadData) is little-endian binary; frame sets (ResourceLoader.decodeFrames) are big-endian.
 * The art is placeholder: flat colours sized to the code's use; the fonts are drawn from the system's SansSerif.
 */
public class MakeResources {
    /**
     * The path is relative, so the tool must be run from the project folder or the files land
     * elsewhere.
     */
    static final Path OUT = Paths.get("src/main/resources/res");

    public static void main(String[] args) throws IOException {
        // This is set before any AWT class is used, so images can be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        // The empty last element ends the text with a line feed after "$".
        write(1024, String.join("\n", "idiot", "stupid", "dumb", "loser", "jerk", "moron", "fool", "crap",
                "damn", "hell", "butt", "poop", "twit", "dork", "sucks", "$", "").getBytes(StandardCharsets.UTF_8));
        // Line k of resource 1025 is string k.
        write(1025, strings().getBytes(StandardCharsets.UTF_8));

        // Fonts: 95 glyphs (chars 32..126), white (yellow for the HUD digits) with a dark shadow
        font(2048, 12, 0xFFFFFF);
        font(3072, 16, 0xFFFFFF);
        font(17408, 14, 0xFFD040);

        // Flat placeholders
        flat(4096, 160, 80, 0x2060A0);    // client logo, centred on white
        flat(5120, 160, 80, 0xA02020);    // publisher logo, centred on white
        flat(6144, 240, 24, 0x404040);    // title footer, along the bottom of the title screen
        flat(29696, 240, 320, 0x402828); // title, full screen
        flat(30720, 240, 320, 0x284028); // title (APAC_CHANGES), full screen
        flat(8194, 140, 12, 0x606060);    // menu header: stands in for the selected label (small font high)
        flat(8195, 240, 36, 0x283848);    // menu icon strip behind the selected item
        flat(24577, 200, 20, 0x505080);   // pause-menu cursor bar behind an item
        flat(15361, 110, 10, 0xC0C0C0);   // loading bar
        flat(9218, 40, 70, 0x3060C0);     // player sheet 0 (body)
        flat(9217, 16, 16, 0xF0E040);     // player sheet 1 (projectile)
        int[] foe = {0xC03030, 0x30A040, 0xA040C0, 0xE08020};
        for (int t = 0; t < 4; t++) {
            // Opponent type t gets a sheet at group 10 + t, index 1, next to its level data at
            // index 0 (see fighter below).
            flat(10241 + 1024 * t, 44, 72, foe[t]);
        }
        int[] ground = {0x6080A0, 0x807060, 0x804030, 0x203040};
        for (int s = 0; s < 4; s++) {
            flat(19456 + 1024 * s, 240, 120, ground[s]); // one background tile per stage: the arena is 3 x 240 wide
        }
        flat(25600, 240, 320, 0x605020);  // final picture, full screen

        // Images with a few flat regions (where the code clips parts out of them)
        BufferedImage img = image(20, 10);          // scroll arrows: up in the left half, down in the right half
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[] {1, 9, 5}, new int[] {8, 8, 1}, 3);
        g.fillPolygon(new int[] {11, 19, 15}, new int[] {1, 1, 8}, 3);
        png(8193, img);
        img = image(32, 16);                        // pause soft-key icon: MatchScreen shows its right half
        g = img.createGraphics();
        g.setColor(Color.WHITE);
        // There are two bars in each half, and the right half (x 16..31) holds those at 20 and 25.
        for (int x : new int[] {4, 9, 20, 25}) {
            g.fillRect(x, 3, 3, 10);
        }
        png(8196, img);
        img = image(105, 76);                       // HUD: MatchScreen.paintHud clips these regions
        g = img.createGraphics();
        // The frame is 105 x 51 on top. Below it come the health bar and the round marker (y
        // 51..62), and five 21 x 19 portraits span the full 105.
        fill(g, 0x303030, 0, 0, 105, 51);            // frame (left half; mirrored for the right)
        fill(g, 0xE03030, 0, 51, 84, 6);             // health bar
        fill(g, 0x3060C0, 0, 57, 21, 19);            // portraits: player, then opponent types 0-3
        for (int t = 0; t < 4; t++) {
            fill(g, foe[t], 21 * (t + 1), 57, 21, 19);
        }
        fill(g, 0xFFD040, 84, 51, 11, 11);           // round won marker
        png(16384, img);
        img = image(28, 7);                         // combo gauge: frame, and the pip in the last 2 columns
        g = img.createGraphics();
        fill(g, 0x404040, 0, 0, 26, 7);
        fill(g, 0xFFFFFF, 26, 0, 2, 7);
        png(16385, img);
        // These rectangles must match the tiles in objects().
        img = image(116, 30);                       // stage objects
        g = img.createGraphics();
        fill(g, 0x8B5A2B, 0, 0, 24, 24);             // crate
        fill(g, 0xE03030, 24, 0, 16, 16);            // health
        fill(g, 0xFFD700, 40, 0, 16, 16);            // coin
        fill(g, 0x40C0F0, 56, 0, 20, 20);            // scrolls: combo step 0, 1, 2
        fill(g, 0x40F080, 76, 0, 20, 20);
        fill(g, 0xF040C0, 96, 0, 20, 20);
        fill(g, 0x202020, 0, 24, 20, 6);             // shadow / remains
        png(14337, img);

        // Level data
        bar(15360, 11, 10, 10, 0, false); // loading: cell i of animation 0 is drawn at load step i (0..10)
        bar(8192, 6, 40, 36, 12, true);   // menu icon: a strip that sweeps in when the selection moves
        bar(24576, 4, 50, 20, 0, true);   // pause-menu cursor
        // For the player, the footprint is tile 28 and the shot is tile 6, drawn in state 6. The
        // last state is a two-cell projectile on sheet 1.
        fighter(9216, 40, 70, 28, 6, new int[] {6}, 16, 2, new int[] {4, 6, 4, 4, 6, 8, 8, 8, 8, -2});
        int[] states = {4, 6, 4, 4, 6, 10, 10, 10, 10, 4, 6, 4, 4, 6, 10, 10, 10, 10, -4, -3};
        // Opponents have no shot tile (-1). States 18 and 19 are projectiles of 4 and 3 cells on
        // tile 1 of sheet 0.
        fighter(10240, 44, 72, 56, -1, new int[0], 24, 1, states);
        fighter(11264, 44, 72, 46, -1, new int[0], 24, 1, states);
        // This opponent shoots with tile 16 in states 5, 6, 14 and 15.
        fighter(12288, 44, 72, 50, 16, new int[] {5, 6, 14, 15}, 24, 1, states);
        fighter(13312, 44, 72, 19, -1, new int[0], 24, 1, states);
        objects();
        int[][] items = { // per stage: item type (0 crate, 1 scroll), subtype, x, y; the first scroll is in the starting view
            {0, 1, 40, 140, 1, 0, 160, 260, 0, 2, 300, 320, 1, 1, 450, 140, 0, 2, 600, 300, 1, 2, 660, 200, 0, 0, 420, 250},
            {0, 2, 60, 320, 1, 0, 350, 150, 0, 1, 380, 150, 1, 1, 520, 330, 0, 2, 640, 160, 1, 2, 250, 350, 0, 0, 600, 250},
            {0, 1, 600, 140, 1, 0, 150, 150, 0, 2, 200, 330, 1, 1, 380, 300, 0, 2, 30, 150, 1, 2, 640, 250, 0, 1, 480, 170},
            {0, 2, 350, 140, 1, 0, 340, 270, 0, 1, 560, 330, 1, 1, 40, 150, 0, 2, 660, 220, 1, 2, 420, 300, 0, 1, 180, 340}};
        for (int s = 0; s < 4; s++) {
            Bin b = new Bin();
            // The item count is written as a 4-byte int, so 28 values give 7 items and each item
            // takes 16 bytes.
            b.i(items[s].length / 4);
            for (int k = 0; k < items[s].length; k += 4) {
                // Crates are 24 square and scrolls 20 square, as their tiles are in 14337.
                int type = items[s][k], subtype = items[s][k + 1], size = type == 0 ? 24 : 20;
                b.s(items[s][k + 2]).s(items[s][k + 3]).s(size).s(size);
                // Scroll subtypes 0, 1 and 2 start in states 6, 10 and 8, the idle scroll states
                // in objects().
                b.b(type == 0 ? 0 : new int[] {6, 10, 8}[subtype]).b(subtype).b(type); // state, item subtype, item type
                b.b(0).b(0).b(1).b(0).b(0); // consumed, flipped, active; two unused bytes
            }
            // The group is 23 and the index is the stage.
            write(23552 + s, b.bytes());
        }

        // Sounds
        midi(7168, 115, 24, 60, 55);                 // hit
        midi(7169, 115, 24, 72, 67);                 // block
        midi(7170, 0, 96, 67, 64, 60, 55);           // round lost
        midi(7171, 0, 72, 60, 64, 67, 72, 0, 72);    // round won
        // The three trailing rests add 144 ticks of silence before the end of the track.
        midi(7172, 80, 48, 57, 60, 64, 62, 60, 57, 55, 57, 0, 64, 67, 69, 67, 64, 62, 60, 57, 0,
                57, 60, 62, 64, 67, 64, 62, 60, 57, 0, 0, 0); // menu music
        midi(7173, 0, 24, 76, 79, 84);               // pick-up
        midi(7174, 0, 192, 48);                      // gong
        midi(7175, 0, 24, 72, 84);                   // sound on
        System.out.println("Resources written to " + OUT);
    }

    static String strings() {
        // There are 88 slots for ids 0..87. Ids without text become empty lines so every line
        // number stays its id. A later pair with the same id replaces the earlier one, and an id
        // of 88 or more throws.
        String[] s = new String[88];
        String[] table = {
            "0", "Select", "1", "Back", "2", "Yes", "3", "No", "5", "Save", "6", "Submit your score online?", "7", "Menu",
            "8", "Press 5", "9", "Enable sound?", "10", "Sound: on", "11", "Sound: off",
            "12", "Start a new game? The saved game will be lost.", "13", "Play", "16", "Help", "17", "About",
            "18", "High scores", "19", "More games", "20", "Exit", "21", "Resume", "22", "Main menu", "23", "Continue",
            "24", "Exit the game?",
            "29", "Beat four opponents to win the tournament. Win three rounds to beat one.<br>",
            "26", "Pick up a scroll to learn an attack: each scroll gives eight. Break crates for health and coins.",
            "27", "2, 4, 6, 8 or the arrows: move<br>5: attack<br>Left soft key: pause",
            "30", "2, 4, 6, 8 or the arrows: move<br>5: attack<br>Right soft key: pause",
            "32", "Fight Game<br>A fighting game for MIDP 2.0 phones.", "33", "Fight Game<br>A fighting game for phones.",
            "34", "Version ", "35", "Thanks for playing!", "36", "# deletes a letter",
            "39", "Save score", "40", "Name", "41", "Your score:", "42", "Enter your name:", "43", "Next",
            "45", "No scores yet", "46", "Visit the web site for more games?", "47", "Score",
            "50", "Quit to the main menu?", "51", "High scores", "53", "Retry", "54", "Online scores", "55", "Results",
            "61", "Get ready!", "62", "Fight", "63", "Pick up a scroll!", "64", "Round", "65", "You win!",
            "66", "You lose!", "67", "Time up: you win!", "68", "Time up: you lose!", "69", "Time up: draw!",
            "70", "Match won!", "71", "Match lost!", "72", "No winner!", "73", "You are the champion!",
            "74", "Double KO!", "75", "Time bonus", "76", "Health bonus", "77", "Perfect!", "78", "Win bonus",
            "79", "Coin bonus", "80", "Total", "82", "That name is not allowed. Please choose another.",
            "83", "Score", "84", "OK", "85", "Help", "86", "Final round!", "87", "Try again?"};
        for (int k = 0; k < table.length; k += 2) {
            s[Integer.parseInt(table[k])] = table[k + 1];
        }
        StringBuilder sb = new StringBuilder();
        for (String line : s) {
            sb.append(line == null ? "" : line).append('\n');
        }
        return sb.toString();
    }

    /** A frame set of 95 glyphs (frame i = char 32 + i) and its image id + 1. */
    static void font(int id, int lineH, int rgb) throws IOException {
        BufferedImage probe = image(1, 1);
        Graphics2D pg = probe.createGraphics();
        java.awt.Font f = null;
        // This picks the largest bold size, from lineH down to 7, whose ascent plus descent fits
        // lineH + 1, and keeps size 7 if none fits. lineH must be above 6 for a font to be picked.
        for (int size = lineH; size > 6; size--) {
            f = new java.awt.Font("SansSerif", java.awt.Font.BOLD, size);
            if (pg.getFontMetrics(f).getAscent() + pg.getFontMetrics(f).getDescent() <= lineH + 1) {
                break;
            }
        }
        java.awt.FontMetrics fm = pg.getFontMetrics(f);
        // Arrows are 3/4 of the line height, so lineH 12 gives 9 wide, and cells are at least that
        // wide.
        int arrow = lineH * 3 / 4, cellW = arrow;
        int[] adv = new int[95];
        for (int i = 0; i < 95; i++) {
            char c = (char) (32 + i);
            // '\\' and '[' hold the up and down arrows instead of their glyphs.
            adv[i] = c == '\\' || c == '[' ? arrow : fm.charWidth(c) + 1; // + 1 for the shadow
            cellW = Math.max(cellW, adv[i]);
        }
        // 16 columns by 6 rows give 96 cells for the 95 glyphs.
        BufferedImage img = image(16 * cellW, 6 * lineH);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(f);
        // Fields are written column by column (all 95 offsetX, then all offsetY, and so on). Only
        // srcX, srcY, width and height are set, and the rest stay 0.
        short[][] fields = new short[10][95]; // offsetX, offsetY, srcX, srcY, width, height, extraX, extraY, extraValue, extraIndex
        for (int i = 0; i < 95; i++) {
            char c = (char) (32 + i);
            int x = i % 16 * cellW, y = i / 16 * lineH;
            fields[2][i] = (short) x;
            fields[3][i] = (short) y;
            fields[4][i] = (short) adv[i];
            fields[5][i] = (short) lineH;
            // The clip keeps a wide glyph or its shadow from spilling into the neighbouring cell.
            g.setClip(x, y, cellW, lineH);
            // m is the arrow's centre and h half its width, so lineH 12 gives h 4.
            int m = x + arrow / 2, h = arrow / 2;
            for (int pass = 0; pass < 2; pass++) { // the shadow, then the glyph
                // The shadow is drawn one pixel right and down, under the glyph.
                int d = 1 - pass;
                g.setColor(pass == 0 ? new Color(0x202020) : new Color(rgb));
                if (c == '\\') {        // up arrow, in the upper half
                    g.fillPolygon(new int[] {m - h + d, m + h + d, m + d}, new int[] {y + 1 + h + d, y + 1 + h + d, y + 1 + d}, 3);
                } else if (c == '[') {  // down arrow, in the lower half
                    int b = y + lineH - 2;
                    g.fillPolygon(new int[] {m - h + d, m + h + d, m + d}, new int[] {b - h + d, b - h + d, b + d}, 3);
                } else {
                    g.drawString(String.valueOf(c), x + d, y + fm.getAscent() + d);
                }
            }
        }
        // The glyph sheet goes to id + 1, and the header below names it by index 1.
        png(id + 1, img);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (short[] column : fields) {
            for (short v : column) {
                // Shorts are big-endian, and write() keeps only the low 8 bits of each call.
                data.write(v >> 8);
                data.write(v);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length adds the 4 bytes of flags and header to the fields, so 1900 + 4 = 1904.
        int len = data.size() + 4;
        // char image id (in this group), byte (unused), short length + 4, char flags (0: all fields, all shorts), char header (frame count)
        out.write(new byte[] {0, 1, 0, (byte) (len >> 8), (byte) len, 0, 0, 0, 95});
        out.write(data.toByteArray());
        write(id, out.toByteArray());
    }

    /**
     * One animation of n cells; tile i is a bar (i + 1) * step wide and h high, drawn at (0, offY). Cell i draws
     * tile i, or with rest, tile i - 1 and the full bar in cell 0 (the menus show cell 0 once the animation ends).
     */
    static void bar(int id, int n, int step, int h, int offY, boolean rest) throws IOException {
        // The layout is a sheet count byte, then the sheet's tile table size in bytes (8 per x, y,
        // w, h tile), the tiles, and then the animations.
        Bin b = new Bin().b(1).s(n * 8);
        for (int i = 0; i < n; i++) {
            b.s(0).s(0).s((i + 1) * step).s(h);
        }
        // There is one animation of n cells, each as wide as the full bar and offY taller.
        b.s(1).s(n).s(n * step).s(h + offY);
        for (int i = 0; i < n; i++) {
            // A cell is one part, its size and zero box offsets. The part is x, y, tile and two
            // zero bytes.
            b.s(1).s(n * step).s(h + offY).s(0).s(0);
            // With rest, n = 6 gives tiles 5, 0, 1, 2, 3, 4, so the full bar comes first.
            b.s(0).s(offY).s(rest ? (i + n - 1) % n : i).b(0).b(0);
        }
        write(id, b.bytes());
    }

    /**
     * A fighter: every cell is w x h, boxX = boxY = 0 (no drift), and draws the body (tile 0) and the footprint
     * (tile body: 28 x 14 at the feet; findHitBox gives the fighter's box from it). The shot tile (16 x 16 in the
     * hand) is in every cell of the shotStates. counts[s] is state s's cell count; a negative count is a
     * projectile animation (p x p): on sheet 1 when there are two sheets, else tile 1 of sheet 0.
     * Animations 6 and 15 are 2 w wide (the opponent's special reach).
     */
    static void fighter(int id, int w, int h, int body, int shot, int[] shotStates, int p, int sheets, int[] counts)
            throws IOException {
        // There are enough tiles for both the footprint and the shot index to exist. The other
        // tiles are w x h placeholders, and tile 1 is the p x p projectile.
        int n = Math.max(body, shot) + 1;
        Bin b = new Bin().b(sheets).s(n * 8);
        for (int k = 0; k < n; k++) {
            // The footprint is centred at the feet, so 40 x 70 gives (6, 56).
            int[] t = k == body ? new int[] {(w - 28) / 2, h - 14, 28, 14}
                    : k == shot ? new int[] {w - 16, 20, 16, 16} : k == 1 ? new int[] {0, 0, p, p} : new int[] {0, 0, w, h};
            b.s(t[0]).s(t[1]).s(t[2]).s(t[3]);
        }
        if (sheets == 2) {
            // The second sheet's 8-byte table holds its one p x p projectile tile.
            b.s(8).s(0).s(0).s(p).s(p);
        }
        b.s(counts.length);
        for (int s = 0; s < counts.length; s++) {
            if (counts[s] < 0) {
                b.s(-counts[s]).s(p).s(p);
                for (int c = 0; c < -counts[s]; c++) {
                    b.s(1).s(p).s(p).s(0).s(0);
                    // The last part byte picks the sheet: sheet 1 when there are two sheets,
                    // otherwise tile 1 on sheet 0.
                    b.s(0).s(0).s(sheets == 2 ? 0 : 1).b(0).b(sheets - 1);
                }
                continue;
            }
            boolean shoots = false;
            for (int x : shotStates) {
                shoots |= x == s;
            }
            b.s(counts[s]).s(s == 6 || s == 15 ? 2 * w : w).s(h);
            for (int c = 0; c < counts[s]; c++) {
                // A cell has two parts (body tile 0 and the footprint), or three with the shot.
                b.s(shoots ? 3 : 2).s(w).s(h).s(0).s(0);
                b.s(0).s(0).s(0).b(0).b(0);
                b.s((w - 28) / 2).s(h - 14).s(body).b(0).b(0);
                if (shoots) {
                    b.s(w - 16).s(20).s(shot).b(0).b(0);
                }
            }
        }
        write(id, b.bytes());
    }

    /** Stage objects (14336): states 0-12 as PlayerActor and MatchScreen.paintWorld use them. */
    static void objects() throws IOException {
        int[][] tiles = {{0, 0, 24, 24}, {24, 0, 16, 16}, {40, 0, 16, 16}, {56, 0, 20, 20}, {76, 0, 20, 20},
                {96, 0, 20, 20}, {0, 24, 20, 6}, {0, 12, 24, 12}};
        // state: cells, tile (size is the tile's): 0 crate, 1 crate breaking, 2 health, 3 health taken, 4 coin,
        // 5 coin taken, 6/7 scroll of step 0 (idle/taken), 8/9 step 2, 10/11 step 1, 12 shadow and remains
        int[][] states = {{2, 0}, {4, 7}, {2, 1}, {3, 1}, {2, 2}, {3, 2}, {2, 3}, {3, 3}, {2, 5}, {3, 5}, {2, 4}, {3, 4}, {1, 6}};
        Bin b = new Bin().b(1).s(tiles.length * 8);
        for (int[] t : tiles) {
            b.s(t[0]).s(t[1]).s(t[2]).s(t[3]);
        }
        b.s(states.length);
        for (int[] st : states) {
            int[] t = tiles[st[1]];
            // Tile 7, the crate's lower half, gets a 24-high cell and sits at y 12, so the
            // breaking crate keeps the whole crate's footing.
            int w = t[2], h = st[1] == 7 ? 24 : t[3];
            b.s(st[0]).s(w).s(h);
            for (int c = 0; c < st[0]; c++) {
                b.s(1).s(w).s(h).s(0).s(0);
                b.s(0).s(h - t[3]).s(st[1]).b(0).b(0);
            }
        }
        write(14336, b.bytes());
    }

    /** A format-0 MIDI file: one program, notes of len ticks (96 a beat; pitch 0 is a rest). */
    static void midi(int id, int program, int len, int... notes) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // This is a program change on channel 0 at delta 0.
        t.write(new byte[] {0, (byte) 0xC0, (byte) program});
        int delta = 0;
        for (int note : notes) {
            if (note == 0) {
                // A rest only lengthens the wait before the next note on.
                delta += len;
                continue;
            }
            vlq(t, delta);
            t.write(new byte[] {(byte) 0x90, (byte) note, 100});
            vlq(t, len);
            t.write(new byte[] {(byte) 0x80, (byte) note, 0});
            delta = 0;
        }
        // Rests after the last note delay the end of the track.
        vlq(t, delta);
        t.write(new byte[] {(byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("MThd".getBytes(StandardCharsets.US_ASCII));
        // The header has length 6, format 0, one track and 96 ticks a beat.
        out.write(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 96});
        out.write("MTrk".getBytes(StandardCharsets.US_ASCII));
        int n = t.size();
        // The track length is big-endian.
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t.toByteArray());
        write(id, out.toByteArray());
    }

    static void vlq(ByteArrayOutputStream out, int v) {
        // At most two bytes are written, so values run 0..16383. 192 gives 0x81 0x40, and 192 (the
        // gong) is the largest here.
        if (v >= 128) {
            out.write(0x80 | v >> 7);
        }
        out.write(v & 0x7F);
    }

    static BufferedImage image(int w, int h) {
        // Pixels that are not drawn stay transparent.
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static void fill(Graphics2D g, int rgb, int x, int y, int w, int h) {
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
    }

    static void flat(int id, int w, int h, int rgb) throws IOException {
        BufferedImage img = image(w, h);
        fill(img.createGraphics(), rgb, 0, 0, w, h);
        png(id, img);
    }

    static void png(int id, BufferedImage img) throws IOException {
        ImageIO.write(img, "png", OUT.resolve(Integer.toString(id)).toFile());
    }

    static void write(int id, byte[] data) throws IOException {
        Files.write(OUT.resolve(Integer.toString(id)), data);
    }

    /** Little-endian writer for level data and object lists. */
    static class Bin {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * write() keeps the low 8 bits, so negative values come out in two's complement.
         */
        Bin b(int v) {
            out.write(v);
            return this;
        }

        /**
         * The low byte goes first, so s(0x0102) gives 02 01.
         */
        Bin s(int v) {
            return b(v).b(v >> 8);
        }

        /**
         * Four bytes are written, low short first.
         */
        Bin i(int v) {
            return s(v).s(v >> 16);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
