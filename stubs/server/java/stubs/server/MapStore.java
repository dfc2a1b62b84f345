/*
 * Stand-in for the product's backend (map storage part): not shipped with the SDK. It makes each
 * building's SQLite map database from stubs/server/data/buildings/<id>/building.sql in a work folder,
 * and answers the building list, the map file, the database download, the tile list and the tile
 * images (drawn from the database) for BackendServer.
 */
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class MapStore {
    /** Edge length of a tile in pixels (library.model.Tiles.DEFAULT_TILE_SIZE). */
    static final int TILE = 256;
    /** Zone colours by zone.zonetype (model Zone.ZoneType ordinal: POI, Inbound, DeadZone). */
    private static final Color[] ZONE_COLORS = {
            new Color(40, 110, 220, 90), new Color(40, 170, 70, 90), new Color(210, 50, 40, 90)};

    private final File dbDir;

    MapStore(File dataDir, File workDir) throws IOException, SQLException {
        System.setProperty("java.awt.headless", "true");
        dbDir = new File(workDir, "buildings");
        if (!dbDir.isDirectory() && !dbDir.mkdirs()) {
            throw new IOException("cannot create " + dbDir);
        }
        File[] sources = new File(dataDir, "buildings").listFiles();
        for (File dir : sources == null ? new File[0] : sources) {
            File sql = new File(dir, "building.sql");
            if (sql.isFile()) {
                create(Long.parseLong(dir.getName()), new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8));
            }
        }
    }

    private void create(long id, String script) throws SQLException {
        File db = database(id);
        db.delete();
        try (Connection c = open(db); Statement s = c.createStatement()) {
            c.setAutoCommit(false);
            for (String statement : statements(script)) {
                s.executeUpdate(statement);
            }
            c.commit();
        }
    }

    /** Splits a script at the semicolons outside quotes, dropping "--" comments. */
    private static List<String> statements(String script) {
        List<String> list = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < script.length(); i++) {
            char ch = script.charAt(i);
            if (!quoted && ch == '-' && script.startsWith("--", i)) {
                int end = script.indexOf('\n', i);
                i = end < 0 ? script.length() : end;
                current.append('\n');
            } else if (!quoted && ch == ';') {
                list.add(current.toString());
                current.setLength(0);
            } else {
                quoted ^= ch == '\'';
                current.append(ch);
            }
        }
        if (!current.toString().isBlank()) {
            list.add(current.toString());
        }
        list.removeIf(String::isBlank);
        return list;
    }

    /** The driver is used directly, so that it works under any class loader (e.g. Robolectric's). */
    private static Connection open(File db) throws SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getAbsolutePath(), new Properties());
    }

    private static List<Object[]> query(File db, String sql, Object... params) throws SQLException {
        try (Connection c = open(db); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setObject(i + 1, params[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet r = s.executeQuery()) {
                int n = r.getMetaData().getColumnCount();
                while (r.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = r.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    File database(long id) {
        return new File(dbDir, id + ".db");
    }

    boolean has(long id) {
        return database(id).isFile();
    }

    synchronized TreeSet<Long> ids() {
        TreeSet<Long> ids = new TreeSet<>();
        String[] names = dbDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.db")) {
                ids.add(Long.parseLong(name.substring(0, name.length() - 3)));
            }
        }
        return ids;
    }

    /** The bean properties of model.Building, from the database's building row. */
    Map<String, Object> building(long id) throws SQLException {
        Object[] row = query(database(id),
                "SELECT id, name, description, latorigin, lonorigin, rotation FROM building LIMIT 1").get(0);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", ((Number) row[0]).longValue());
        json.put("name", row[1]);
        json.put("description", row[2]);
        json.put("latOrigin", ((Number) row[3]).intValue());
        json.put("lonOrigin", ((Number) row[4]).intValue());
        json.put("rotation", row[5] == null ? 0f : ((Number) row[5]).floatValue());
        return json;
    }

    /** Version in the map file's name: the CRC-32 of the database, so it changes with its content. */
    String version(long id) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(database(id).toPath()));
        return Long.toHexString(crc.getValue());
    }

    /** The IDM map file: a zip whose root entry indoors.db is the database. */
    byte[] mapFile(long id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("indoors.db"));
            zip.write(Files.readAllBytes(database(id).toPath()));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Every tile of every floor: "<floorLevel>/default-map/<tileSize>/<row>_<col>.png". */
    List<String> tilePaths(long id) throws SQLException {
        List<String> paths = new ArrayList<>();
        for (Object[] t : query(database(id), "SELECT f.level, t.tileSize, t.countVerticalTiles, t.countHorizontalTiles"
                + " FROM floor f JOIN map m ON m.floor_id = f.id JOIN tiles t ON t.map_id = m.id ORDER BY f.level, t.tileSize")) {
            for (int row = 0; row < ((Number) t[2]).intValue(); row++) {
                for (int col = 0; col < ((Number) t[3]).intValue(); col++) {
                    paths.add(t[0] + "/default-map/" + t[1] + "/" + row + "_" + col + ".png");
                }
            }
        }
        return paths;
    }

    /**
     * Draws one tile at the scale of its tiles row (mmPerPixelBase x tileSize mm a pixel): floor
     * background, zones tinted by type, walls. Null when the floor or tile does not exist.
     */
    byte[] tile(long id, int level, int tileSize, int row, int col) throws SQLException, IOException {
        File db = database(id);
        List<Object[]> found = query(db, "SELECT f.id, f.mmwidth, f.mmheight, m.mmPerPixelBase, t.sumPixWidth, t.sumPixHeight,"
                + " t.countHorizontalTiles, t.countVerticalTiles FROM floor f JOIN map m ON m.floor_id = f.id"
                + " JOIN tiles t ON t.map_id = m.id WHERE f.level = ? AND t.tileSize = ?", level, tileSize);
        if (found.isEmpty()) {
            return null;
        }
        Object[] f = found.get(0);
        if (row < 0 || col < 0 || row >= ((Number) f[7]).intValue() || col >= ((Number) f[6]).intValue()) {
            return null;
        }
        long floorId = ((Number) f[0]).longValue();
        double mmPerPixel = ((Number) f[3]).doubleValue() * tileSize;
        int width = Math.min(TILE, ((Number) f[4]).intValue() - col * TILE);
        int height = Math.min(TILE, ((Number) f[5]).intValue() - row * TILE);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.translate(-col * TILE, -row * TILE);
        g.scale(1 / mmPerPixel, 1 / mmPerPixel);
        g.setColor(new Color(236, 231, 218));
        g.fill(new Rectangle2D.Double(0, 0, ((Number) f[1]).doubleValue(), ((Number) f[2]).doubleValue()));

        g.setStroke(new BasicStroke((float) mmPerPixel));
        Map<Long, Integer> zoneTypes = new LinkedHashMap<>();
        for (Object[] z : query(db, "SELECT id, zonetype FROM zone WHERE floor_id = ?", floorId)) {
            zoneTypes.put(((Number) z[0]).longValue(), z[1] == null ? -1 : ((Number) z[1]).intValue());
        }
        Map<Long, Path2D> zones = shapes(db, "SELECT p.zone_id, p.x, p.y FROM zone z JOIN zonepoint p ON p.zone_id = z.id"
                + " WHERE z.floor_id = ? ORDER BY p.zone_id, p.sortOrder", floorId);
        for (Map.Entry<Long, Path2D> zone : zones.entrySet()) {
            int type = zoneTypes.get(zone.getKey());
            Color color = type >= 0 && type < ZONE_COLORS.length ? ZONE_COLORS[type] : new Color(128, 128, 128, 90);
            zone.getValue().closePath();
            g.setColor(color);
            g.fill(zone.getValue());
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
            g.draw(zone.getValue());
        }

        g.setColor(new Color(60, 60, 60));
        g.setStroke(new BasicStroke((float) (3 * mmPerPixel), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        for (Path2D wall : shapes(db, "SELECT p.edge_id, p.x, p.y FROM edge e JOIN edgepoint p ON p.edge_id = e.id"
                + " WHERE e.floor_id = ? ORDER BY p.edge_id, p.sortOrder", floorId).values()) {
            g.draw(wall);
        }
        g.dispose();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Polylines from rows (owner id, x, y), in row order. */
    private static Map<Long, Path2D> shapes(File db, String sql, long floorId) throws SQLException {
        Map<Long, Path2D> shapes = new LinkedHashMap<>();
        for (Object[] p : query(db, sql, floorId)) {
            double x = ((Number) p[1]).doubleValue();
            double y = ((Number) p[2]).doubleValue();
            Path2D path = shapes.get(((Number) p[0]).longValue());
            if (path == null) {
                path = new Path2D.Double();
                path.moveTo(x, y);
                shapes.put(((Number) p[0]).longValue(), path);
            } else {
                path.lineTo(x, y);
            }
        }
        return shapes;
    }

    /** Copies a building's database under the next free id and gives its rows that id. */
    synchronized long copy(long id) throws IOException, SQLException {
        long newId = Math.max(ids().last(), id) + 1;
        File target = database(newId);
        Files.copy(database(id).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try (Connection c = open(target);
             PreparedStatement b = c.prepareStatement("UPDATE building SET id = ? WHERE id = ?");
             PreparedStatement f = c.prepareStatement("UPDATE floor SET building_id = ? WHERE building_id = ?")) {
            for (PreparedStatement s : new PreparedStatement[] {b, f}) {
                s.setLong(1, newId);
                s.setLong(2, id);
                s.executeUpdate();
            }
        }
        return newId;
    }
}
