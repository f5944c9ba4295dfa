// Part of the stand-in for the app's servers: maps.example (region lists, offline maps and PDF reports) and image.ibb.co (the profile picture).
package stub.server;

import static stub.server.StubServer.json;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.row;
import static stub.server.StubServer.rows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The region lists that Mbtile_Download reads (mst_states, rel_state_districts, rel_district_blocks),
 * the download links of a block's files (srv_block_maps) and the files themselves: an MBTiles file
 * with plain PNG tiles around the block's point, and a one-page PDF report with one bookmark.
 */
final class MapsRoutes {

    static final String MAPS = "maps.example", IMAGES = "image.ibb.co";
    static final int MAX_ZOOM = 16;

    private MapsRoutes() {
    }

    static void define() {
        StubServer.route("GET", "/explore/php/getStateList.php", MapsRoutes::states, MAPS);
        StubServer.route("GET", "/explore/php/getPAList.php", MapsRoutes::regionList, MAPS);
        StubServer.route("GET", "/clart/getDownloadLink.php", r -> link(r, "mbtiles", "MBTiles map", ".mbtiles"), MAPS);
        StubServer.route("GET", "/clart/getPDFLink.php", MapsRoutes::pdfLink, MAPS);
        StubServer.route("GET", "/clart/files/(\\d+)\\.mbtiles", MapsRoutes::mbtilesFile, MAPS);
        StubServer.route("GET", "/clart/files/(\\d+)_(pub|ind)\\.pdf", MapsRoutes::pdfFile, MAPS);
        StubServer.route("GET", "/gnMYNy/download.jpg", r -> image(), IMAGES);
    }

    /** getStateList.php: every state, names and codes in parallel lists. */
    private static StubServer.Resp states(StubServer.Req r) {
        return list("responseTypegetStateList", "State", rows("SELECT id, strState AS name FROM mst_states ORDER BY id"),
                "No states");
    }

    /** getPAList.php?sc=&amp;sn= lists a state's districts; ?stateCode=&amp;distCode=&amp;… a district's blocks. */
    private static StubServer.Resp regionList(StubServer.Req r) {
        if (r.params.containsKey("distCode")) {
            return list("responseTypegetgnPAList", "Block", rows("SELECT b.id, b.strBlock AS name FROM rel_district_blocks b"
                            + " JOIN rel_state_districts d ON d.id = b.intDistrictId"
                            + " WHERE d.id = ? AND d.intStateId = ? ORDER BY b.strBlock", r.param("distCode"), r.param("stateCode")),
                    "No blocks for district " + r.param("distName") + " (" + r.param("distCode") + ")");
        }
        return list("responseTypegetgnPAList", "Dist", rows("SELECT id, strDistrict AS name FROM rel_state_districts"
                        + " WHERE intStateId = ? ORDER BY strDistrict", r.param("sc")),
                "No districts for state " + r.param("sn") + " (" + r.param("sc") + ")");
    }

    /** {flag: "1", getgn&lt;Level&gt;NameList: [...], getgn&lt;Level&gt;CodeList: [...]}, or flag "0" and a message. */
    private static StubServer.Resp list(String flag, String level, List<Map<String, Object>> found, String none) {
        if (found.isEmpty()) {
            return json(200, obj(flag, "0", "message", none));
        }
        List<Object> names = new ArrayList<>(), codes = new ArrayList<>();
        for (Map<String, Object> f : found) {
            names.add(f.get("name"));
            codes.add(String.valueOf(f.get("id")));
        }
        return json(200, obj(flag, "1", "getgn" + level + "NameList", names, "getgn" + level + "CodeList", codes));
    }

    /** getPDFLink.php?code=&amp;type=pub|ind */
    private static StubServer.Resp pdfLink(StubServer.Req r) {
        String type = r.param("type");
        if (type.equals("pub")) {
            return link(r, "pdf_public", "public works report", "_pub.pdf");
        }
        if (type.equals("ind")) {
            return link(r, "pdf_individual", "individual assets report", "_ind.pdf");
        }
        return json(200, obj("status", "false", "message", "type must be pub or ind, not " + type));
    }

    /** status "true" and the file's link when the block has it, else status "false" and a message. */
    private static StubServer.Resp link(StubServer.Req r, String column, String what, String suffix) {
        Map<String, Object> b = block(r.param("code"));
        if (b == null) {
            return json(200, obj("status", "false", "message", "No block with code " + r.param("code")));
        }
        if (((Number) b.get(column)).intValue() != 1) {
            return json(200, obj("status", "false", "message", "No " + what + " for block " + b.get("strBlock")));
        }
        return json(200, obj("status", "true", "message", "The " + what + " of block " + b.get("strBlock"),
                "link", "https://" + MAPS + "/clart/files/" + b.get("id") + suffix));
    }

    private static Map<String, Object> block(String code) {
        return row("SELECT b.id, b.strBlock, m.* FROM rel_district_blocks b"
                + " JOIN srv_block_maps m ON m.block_id = b.id WHERE b.id = ?", code);
    }

    private static StubServer.Resp notFound(StubServer.Req r) {
        return json(404, obj("status", "false", "message", "No such file: " + r.path));
    }

    // ---- the files ---------------------------------------------------------------------------

    /** An MBTiles 1.1 file: metadata, and one plain tile per zoom level 0..MAX_ZOOM with its neighbours. */
    private static StubServer.Resp mbtilesFile(StubServer.Req r) {
        Map<String, Object> b = block(r.match.group(1));
        if (b == null || ((Number) b.get("mbtiles")).intValue() != 1) {
            return notFound(r);
        }
        double lat = ((Number) b.get("lat")).doubleValue(), lon = ((Number) b.get("lon")).doubleValue();
        Path dir = null;
        try {
            dir = Files.createTempDirectory("stub-mbtiles");
            Path file = dir.resolve("map.mbtiles");
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file); Statement st = c.createStatement()) {
                st.execute("CREATE TABLE metadata (name TEXT, value TEXT)");
                st.execute("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
                st.execute("CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row)");
                // The bounds are a fixed box 0.05 degrees each way around the block's point, and
                // the centre zoom is fixed at 12; neither is taken from any other data of the
                // block.
                String[][] meta = {{"name", String.valueOf(b.get("strBlock"))}, {"type", "baselayer"}, {"version", "1.1"},
                        {"description", "Offline map of block " + b.get("strBlock")}, {"format", "png"},
                        {"minzoom", "0"}, {"maxzoom", String.valueOf(MAX_ZOOM)},
                        {"bounds", String.format(Locale.ROOT, "%.4f,%.4f,%.4f,%.4f", lon - 0.05, lat - 0.05, lon + 0.05, lat + 0.05)},
                        {"center", lon + "," + lat + ",12"}};
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO metadata VALUES (?, ?)")) {
                    for (String[] m : meta) {
                        ps.setString(1, m[0]);
                        ps.setString(2, m[1]);
                        ps.executeUpdate();
                    }
                }
                // Every stored tile holds this same 256×256 image, so the offline map shows one
                // flat colour with tile borders and no real map imagery.
                byte[] tile = picture(256, 256, new Color(0xB5D29F), new Color(0x6F8F5A));
                try (PreparedStatement ps = c.prepareStatement("INSERT OR IGNORE INTO tiles VALUES (?, ?, ?, ?)")) {
                    for (int z = 0; z <= MAX_ZOOM; z++) {
                        int n = 1 << z;
                        int x = (int) Math.floor((lon + 180) / 360 * n);
                        double rad = Math.toRadians(lat);
                        int y = (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n);
                        // Each zoom level stores only the tile under the block's point and its
                        // neighbours, clamped at the edge of the world. At zoom 0, n is 1, so only
                        // tile 0,0 is stored. Panning away from the point therefore shows no
                        // tiles.
                        for (int tx = Math.max(0, x - 1); tx <= Math.min(n - 1, x + 1); tx++) {
                            for (int ty = Math.max(0, y - 1); ty <= Math.min(n - 1, y + 1); ty++) {
                                ps.setInt(1, z);
                                ps.setInt(2, tx);
                                ps.setInt(3, n - 1 - ty); // MBTiles rows count from the south (TMS)
                                ps.setBytes(4, tile);
                                ps.executeUpdate();
                            }
                        }
                    }
                }
            }
            // The file is built again on every request in a new temporary folder and read whole
            // into memory. The finally block then deletes the folder.
            return new StubServer.Resp(200, "application/vnd.sqlite3", Files.readAllBytes(file));
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("could not build the MBTiles file: " + e, e);
        } finally {
            StubServer.deleteFolder(dir);
        }
    }

    /** A one-page PDF 1.4 report whose outline has one bookmark to that page. */
    private static StubServer.Resp pdfFile(StubServer.Req r) {
        Map<String, Object> b = block(r.match.group(1));
        boolean pub = r.match.group(2).equals("pub");
        if (b == null || ((Number) b.get(pub ? "pdf_public" : "pdf_individual")).intValue() != 1) {
            return notFound(r);
        }
        String title = b.get("strBlock") + (pub ? " public works" : " individual assets");
        String text = "BT /F1 20 Tf 72 760 Td (" + pdfText(title) + ") Tj ET";
        // Whatever else the block has, the report holds only its title line on one A4 page.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R /Outlines 4 0 R /PageMode /UseOutlines >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 6 0 R"
                        + " /Resources << /Font << /F1 7 0 R >> >> >>",
                "<< /Type /Outlines /First 5 0 R /Last 5 0 R /Count 1 >>",
                "<< /Title (" + pdfText(title) + ") /Parent 4 0 R /Dest [3 0 R /Fit] >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(start).append("\n%%EOF\n");
        return new StubServer.Resp(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** image.ibb.co/gnMYNy/download.jpg: a small JPEG picture. */
    private static StubServer.Resp image() {
        // Every request gets this same drawn picture; nothing in the request changes it.
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xDCE6F0));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x3F6E9A));
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        return new StubServer.Resp(200, "image/jpeg", encode(img, "jpg"));
    }

    /** A plain tile: one colour with a thin border of another. */
    private static byte[] picture(int w, int h, Color fill, Color border) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(border);
        g.fillRect(0, 0, w, h);
        g.setColor(fill);
        g.fillRect(1, 1, w - 2, h - 2);
        g.dispose();
        return encode(img, "png");
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
